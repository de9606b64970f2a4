/*
 * Declares how a database flavour turns one Clause into SQL, wraps a query for paging, and
 * generates row keys. It also lists operator strings usable as a Clause op and the vendor names
 * that DialectFactory compares case-insensitively.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.query.db.key.KeyValue;

public interface Dialect {
    String LIKE="like";
    String  RLIKE="rlike";
    String LIKE_NO_CASE="like no case";
    String GREATER_THAN=">";
    String GREATER_THAN_OR_EQUAL =">=";
    String LESS_THAN="<";
    String LESS_THAN_OR_EQUAL="<=";
    String EQUAL="=";
    String EQUAL_NO_CASE="eq no case";
    String BETWEEN="between";
    String IN="in";
    String NOT_IN ="not in";
    String START_WITH="^";
    String END_WITH="$";
    String NOT_EQUAL="!=";
    String IS_NULL="is null";
    String IS_NOT_NULL="is not null";
    String VAR_IS_NULL="var is null";
    String VAR_IS_NOT_NULL="var is not null";
    String NOT_LIKE="not like";

    String ORACLE="Oracle";
    String MYSQL="MySql";
    String MONGODB="MongoDB";
    String POSTGRESQL="PostgreSql";
    String MSSQL="MSSQL";
    public ClauseSQL handleClause(Clause item);
    /**
     * pageNo and pageSize are boxed, so callers can pass null.
     */
    String buildPageQuery(String sql, Integer pageNo, Integer pageSize);
    KeyValue generateKey(String mainTable, String tenantId, RowIDInfo rowIDInfo);
}
