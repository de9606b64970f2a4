/*
 * Produces Oracle SQL for query clauses, row-number paging and key generation. handleClause maps
 * each operator to a fragment typed VARIABLE (uses a bind placeholder), PURE (values inlined or
 * none needed) or NONE (comparison without a value). Matching is done with instr, UPPER and concat
 * in SQL, so only the case-insensitive operators change the clause's value, and only by
 * upper-casing it. The private append helper serves the in-list branch. buildPageQuery wraps the
 * query in nested rownum selects, and generateKey returns either a value or a SQL statement that
 * fetches the next sequence number.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.db.key.KeyValue;
import com.minedex.mpaas.query.util.SnowFlake;

public class OracleDialect implements Dialect {

    /**
     * rownum is numbered in the middle query, which keeps rows below the end bound; the outer
     * query then drops those numbered below begin. Arguments are the query, end and begin.
     */
    public static final String PAGE_SQL_TEMPLATE = "select * from(select t.*,rownum rn from(%s)t where rownum<%d) where rn>=%d";

    @Override
    public ClauseSQL handleClause(Clause clause) {
        ClauseSQL cl = new ClauseSQL(ClauseSQL.VARIABLE);
        // Besides the four null-check operators, a clause needs a non-null value list whose first
        // entry is non-null; otherwise NONE is returned.
        if (!("is null".equals(clause.getOp()) || "is not null".equals(clause.getOp())
                || "var is null".equals(clause.getOp()) || "var is not null".equals(clause.getOp()))) {
            if (clause == null || clause.getValues() == null || clause.getValues().get(0) == null) {
                cl.setType(ClauseSQL.NONE);
                return cl;
            }
        }
        String sql = null;
        String op = clause.getOp();
        String fmt = clause.getVariableFormat();
        if (fmt == null) {
            fmt = ":%s";
        }
        // Defaults to a named parameter: variable "code" becomes ":code".
        String var = String.format(fmt, clause.getVariable());
        String field = clause.getField();
        // instr tests containment directly, so the value needs no % wrapping and stays unchanged.
        // Reverse looks for the column's text inside the bound value.
        if ("like".equals(op)) {
            if (clause.isReverse()) {
                sql = String.format("instr(%s,%s)>0", var, field);
            } else {
                sql = String.format("instr(%s,%s)>0", field, var);
            }
        } else if ("like no case".equals(op)) {
            // Only String values are upper-cased. With the column wrapped in UPPER, both sides
            // compare in upper case: value "ab" becomes "AB" and matches a column holding "aB".
            if (clause.getValue() instanceof String) {
                clause.setValue(((String) clause.getValue()).toUpperCase());
            }
            if (clause.isReverse()) {
                sql = String.format("instr(%s,UPPER(%s))>0", var, field);
            } else {
                sql = String.format("instr(UPPER(%s),%s)>0", field, var);
            }
        } else if ("=".equals(op)) {
            sql = String.format("%s = %s", field, var);
        } else if ("eq no case".equals(op)) {
            if (clause.getValue() instanceof String) {
                clause.setValue(((String) clause.getValue()).toUpperCase());
            }
            sql = String.format("UPPER(%s) = %s", field, var);
        } else if ("!=".equals(op)) {
            sql = String.format("%s <> %s", field, var);
        } else if (">".equals(op)) {
            sql = String.format("%s > %s", field, var);
        } else if (">=".equals(op)) {
            sql = String.format("%s >= %s", field, var);
        } else if ("<".equals(op)) {
            sql = String.format("%s < %s", field, var);
        } else if ("<=".equals(op)) {
            sql = String.format("%s <= %s", field, var);
        } else if ("^".equals(op)) {
            // The pattern is built in SQL rather than on the value; %% renders as one %, giving
            // field like CONCAT('',concat(:v,'%')) for a prefix match. The $ branch puts the % in
            // front for a suffix match.
            sql = String.format("%s like CONCAT('',concat(%s,'%%'))", field, var);
        } else if ("$".equals(op)) {
            sql = String.format("%s like CONCAT('%%',concat(%s,''))", field, var);
        } else if ("is null".equals(op)) {
            cl.setType(ClauseSQL.PURE);
            sql = String.format("%s is null", field);
        } else if ("is not null".equals(op)) {
            cl.setType(ClauseSQL.PURE);
            sql = String.format("%s is not null", field);
        } else if ("var is null".equals(op)) {
            // These test the bound parameter rather than a column and need no value.
            sql = String.format("%s is null", var);
        } else if ("var is not null".equals(op)) {
            sql = String.format("%s is not null", var);
        } else if ("not like".equals(op)) {
            // 0 means not found: reverse checks the column's text inside the bound value, and the
            // plain form checks the bound value inside the column.
            if (clause.isReverse()) {
                sql = String.format("instr(%s,%s)=0", var, field);
            } else {
                sql = String.format("instr(%s,%s)=0", field, var);
            }
        } else if ("in".equals(op) || "not in".equals(op)) {
            StringBuffer sb = new StringBuffer();
            cl.setType(ClauseSQL.PURE);
            for (Object v : clause.getValues()) {
                // Values that are themselves Iterable are flattened one level, so [[1,2],3] gives
                // 1,2,3. Nulls at either level are skipped, and the result is PURE because
                // everything is inlined.
                if (v instanceof Iterable) {
                    Iterable<?> it = (Iterable<?>) v;
                    for (Object v1 : it) {
                        if (v1 != null) {
                            append(sb, v1);
                        }
                    }
                } else if (v != null) {
                    append(sb, v);
                }
            }
            String s = "in".equals(op) ? "in" : "not in";
            if (sb.length() == 0) {
                // Nothing to list, so the always-true 1=1 is used and the clause filters nothing.
                sql = "1=1";
            } else {
                sql = String.format("%s %s(%s)", clause.getField(), s, sb.toString());
            }
        } else if ("between".equals(op)) {
            // Placeholders here use a fixed ':' prefix with the raw variable name, giving
            // :age_begin and :age_end.
            sql = String.format("%s between :%s_begin and :%s_end", clause.getField(), clause.getVariable(), clause.getVariable());
        } else if ("rlike".equals(op)) {
            // Oracle's regular-expression test, with the pattern taken from the bound value.
            sql = String.format("regexp_like(%s,%s)", field, var);
        }
        cl.setSqlClause(sql);
        return cl;
    }

    /**
     * Adds one literal to the list, with a comma before every entry but the first. Strings are
     * single-quoted with inner quotes doubled; other objects use their toString.
     */
    private void append(StringBuffer sb, Object v) {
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

    @Override
    public String buildPageQuery(String sql, Integer page, Integer pageSize) {
        if (page != null && pageSize != null) {
            // rownum starts at 1. Page 3 of size 10 gives begin 21 and end 31, so rownum<31 and
            // rn>=21 keep rows 21 to 30.
            int begin = (page - 1) * pageSize + 1;
            int end = begin + pageSize;
            return String.format(PAGE_SQL_TEMPLATE, sql, end, begin);
        }
        return sql;
    }

    @Override
    public KeyValue generateKey(String tableName, String column, RowIDInfo rowID) {
        RowIDType rowIDType = rowID.getType();
        KeyValue key = new KeyValue();
        // AUTO and SEQUENCE use a sequence: an explicit name gets ".nextval" appended, otherwise
        // the default is table name plus "_s". Table "orders" yields "select orders_s.nextval from
        // dual". The final style is SQL, with a Long tag. AUTO_INCREMENT and any other unlisted
        // type throw.
        if (rowIDType == RowIDType.SEQUENCE || rowIDType == RowIDType.AUTO) {
            String seq = rowID.getSequence();
            if (MpaasUtil.strEmpty(seq)) {
                seq = tableName + "_s.nextval";
            } else {
                seq = seq + ".nextval";
            }
            key.setStyle("SEQUENCE");
            key.setValue(seq);
            String sql = String.format("select %s from dual", seq);
            key.setStyle("SQL");
            key.setValue(sql);
            key.setTag(Long.class);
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
