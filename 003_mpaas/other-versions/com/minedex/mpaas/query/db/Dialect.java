/*
 * Vendor-specific SQL generation: turns one filter Clause into a SQL fragment, wraps a query for
 * paging and decides how a new row's key is produced. The op constants are the operator codes a
 * Clause carries, and DialectFactory matches the vendor names ignoring case.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.query.Clause;

public interface Dialect {
	
	public String LIKE = "like";
	public String GREATER_THAN = ">";
	public String GREATER_THAN_OR_EQUAL = ">=";
	public String LESS_THAN = "<";
	public String LESS_THAN_OR_EQUAL = "<=";
	public String EQUAL = "=";
	public String BETWEEN = "between";
	public String IN = "in";
	public String NOT_IN = "not in";
	public String START_WITH = "^";
	public String END_WITH = "$";
	
	public String NOT_EQUAL = "!=";
	public String IS_NULL = "is null";
	public String IS_NOT_NULL = "is not null";
	
	/**
	 * Tests the bound variable itself rather than a column.
	 */
	public String VAR_IS_NULL = "var is null";
	public String VAR_IS_NOT_NULL = "var is not null";
	
	public String NOT_LIKE = "not like";
	
	public static final String ORACLE = "Oracle";
	public static final String MYSQL = "MySql";
	public static final String MONGODB = "MongoDB";

	ClauseSQL handleClause(Clause clause);

	String buildPageQuery(String sql, Integer page, Integer pageSize);

	KeyValue generateKey(String tableName,String type,RowIDInfo info);

}
