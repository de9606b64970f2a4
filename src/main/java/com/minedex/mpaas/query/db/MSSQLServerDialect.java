/*
 * Translates query clauses, page requests and row-ID settings into SQL Server SQL. handleClause
 * turns one Clause into a ClauseSQL of one of three kinds: a fragment with a bind placeholder
 * (VARIABLE), literal SQL with no placeholder (PURE), or NONE when a comparison has no value.
 * Several operators rewrite the clause's value in place, so the value must be bound after
 * handleClause runs. buildPageQuery wraps finished SQL with offset/fetch, and generateKey decides
 * how a new row's key is produced. The three methods share no state.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.db.key.KeyValue;
import com.minedex.mpaas.query.util.SnowFlake;

public class MSSQLServerDialect implements Dialect {

    /**
     * Filled with the query, the number of rows to skip and the page size, in that order.
     */
    public static final String PAGE_SQL_TEMPLATE = "%s offset %d rows fetch next %d rows only";

    @Override
    public ClauseSQL handleClause(Clause clause) {
        ClauseSQL cl = new ClauseSQL(ClauseSQL.VARIABLE);
        // Only the four null-check operators may run without a value; for any other operator, a
        // null value list or a null first value yields NONE with no SQL.
        if (!("is null".equals(clause.getOp()) || "is not null".equals(clause.getOp())
                || "var is null".equals(clause.getOp()) || "var is not null".equals(clause.getOp()))) {
            if (clause == null || clause.getValues() == null || clause.getValues().get(0) == null) {
                cl.setType(ClauseSQL.NONE);
                return cl;
            }
        }
        String sql = null;
        String op = clause.getOp();
        // The placeholder defaults to a named parameter, so variable "age" becomes ":age".
        String fmt = clause.getVariableFormat();
        if (fmt == null) {
            fmt = ":%s";
        }
        String var = String.format(fmt, clause.getVariable());
        // Both branches wrap the value as %v% for a contains match. With reverse, the bound value
        // sits on the left and the column's text acts as the pattern. The no-case variant builds
        // the same SQL as plain like, as "eq no case" does for "=" below.
        if ("like".equals(op) || "like no case".equals(op)) {
            if (clause.isReverse()) {
                clause.setValue("%" + clause.getValue() + "%");
                sql = String.format("%s like %s", var, clause.getField());
            } else {
                clause.setValue("%" + clause.getValue() + "%");
                sql = String.format("%s like %s", clause.getField(), var);
            }
        } else if ("=".equals(op) || "eq no case".equals(op)) {
            sql = String.format("%s = %s", clause.getField(), var);
        } else if ("!=".equals(op)) {
            sql = String.format("%s <> %s", clause.getField(), var);
        } else if (">".equals(op)) {
            sql = String.format("%s > %s", clause.getField(), var);
        } else if (">=".equals(op)) {
            sql = String.format("%s >= %s", clause.getField(), var);
        } else if ("<".equals(op)) {
            sql = String.format("%s < %s", clause.getField(), var);
        } else if ("<=".equals(op)) {
            sql = String.format("%s <= %s", clause.getField(), var);
        } else if ("^".equals(op)) {
            // Prefix match: value "ab" is rewritten to "ab%". The $ branch below builds the suffix
            // form "%ab".
            clause.setValue(clause.getValue() + "%");
            sql = String.format("%s like %s", clause.getField(), var);
        } else if ("$".equals(op)) {
            clause.setValue("%" + clause.getValue());
            sql = String.format("%s like %s", clause.getField(), var);
        } else if ("is null".equals(op)) {
            cl.setType(ClauseSQL.PURE);
            sql = String.format("%s is null", clause.getField());
        } else if ("is not null".equals(op)) {
            cl.setType(ClauseSQL.PURE);
            sql = String.format("%s is not null", clause.getField());
        } else if ("not like".equals(op)) {
            if (clause.isReverse()) {
                // Reverse form: true when the column's text does not occur inside the bound value.
                // The value is not wrapped with % here.
                sql = String.format("charindex(%s,%s)=0", clause.getField(), var);
            } else {
                clause.setValue("%" + clause.getValue() + "%");
                sql = String.format("%s not like %s", clause.getField(), var);
            }
        } else if ("in".equals(op) || "not in".equals(op)) {
            // Values are inlined as literals rather than bound, so the result is PURE. Strings get
            // single quotes with inner quotes doubled, and nulls are skipped: ["a", "O'Brien", 5]
            // gives 'a','O''Brien',5.
            StringBuffer sb = new StringBuffer();
            cl.setType(ClauseSQL.PURE);
            for (Object v : clause.getValues()) {
                if (v != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    if (v instanceof String) {
                        sb.append("'");
                        sb.append(((String) v).replace("'", "''"));
                        sb.append("'");
                    } else {
                        sb.append(v);
                    }
                }
            }
            String s = "in".equals(op) ? "in" : "not in";
            if (sb.length() == 0) {
                // Every value was null, so the clause becomes the always-true 1=1 and filters
                // nothing, for both in and not in.
                sql = "1=1";
            } else {
                sql = String.format("%s %s(%s)", clause.getField(), s, sb.toString());
            }
        } else if ("between".equals(op)) {
            // Expects two bound values named after the placeholder with _begin and _end suffixes,
            // e.g. :age_begin and :age_end.
            sql = String.format("%s between %s_begin and %s_end", clause.getField(), var, var);
        } else if ("rlike".equals(op)) {
            sql = String.format("%s rlike %s", clause.getField(), var);
        }
        cl.setSqlClause(sql);
        return cl;
    }

    @Override
    public String buildPageQuery(String sql, Integer page, Integer pageSize) {
        if (page != null && pageSize != null) {
            // Pages are 1-based: page 3 of size 10 gives begin 20 and "... offset 20 rows fetch
            // next 10 rows only". If either argument is null, the SQL is returned unchanged.
            int begin = (page - 1) * pageSize;
            //offset/fetch需要order by
            if (!sql.toLowerCase().contains("order by")) {
                sql += " order by (select null)";
            }
            return String.format(PAGE_SQL_TEMPLATE, sql, begin, pageSize);
        }
        return sql;
    }

    @Override
    public KeyValue generateKey(String tableName, String column, RowIDInfo rowID) {
        // AUTO and AUTO_INCREMENT leave the key to the database's identity column, while UUID and
        // SNOW produce the value here. Any other type, such as SEQUENCE, raises
        // MpaasRuntimeException.
        RowIDType rowIDType = rowID.getType();
        KeyValue key = new KeyValue();
        if (rowIDType == RowIDType.AUTO_INCREMENT || rowIDType == RowIDType.AUTO) {
            key.setStyle("AUTOINCREMENT");
        } else if (rowIDType == RowIDType.UUID) {
            key.setStyle("VALUE");
            key.setValue(MpaasUtil.generateUniqueKey());
        } else if (rowIDType == RowIDType.SNOW) {
            key.setStyle("VALUE");
            key.setValue(SnowFlake.instance().nextId());
        } else {
            throw new MpaasRuntimeException("unsupport RowIDType:" + rowID.getType());
        }
        return key;
    }

}
