/*
 * Generates Oracle SQL using the same VARIABLE, PURE and NONE result types as the MySQL dialect,
 * but in Oracle forms: instr for substring matches, CONCAT for prefix and suffix matches, a rownum
 * wrapper for paging and sequences for numeric keys.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.Clause;
import com.minedex.mpaas.query.annotation.RowIDType;

public class OracleDialect implements Dialect {
	public static final String PAGE_SQL_TEMPLATE ="select * from(select t.*,rownum rn from(%s)t where rownum<%d) where rn>=%d";

	@Override
	public ClauseSQL handleClause(Clause clause) {
		ClauseSQL cl = new ClauseSQL(ClauseSQL.VARIABLE);
		if (!IS_NULL.equals(clause.getOp()) && !IS_NOT_NULL.equals(clause.getOp())
				&& !VAR_IS_NULL.equals(clause.getOp()) && !VAR_IS_NOT_NULL.equals(clause.getOp())) {
			if (clause == null || clause.getValues() == null || clause.getValues().get(0) == null) {
				cl.setType(ClauseSQL.NONE);
				return cl;
			}
		}
		String sql = null;
		String op = clause.getOp();
		String fmt = clause.getVariableFormat();
		if(fmt == null) {
			fmt = ":%s";
		}
		String var = String.format(fmt, clause.getVariable());
		if (LIKE.equals(op)) {
			// instr compares the value as plain text, so % and _ in it act as no wildcards, and
			// the clause value is left unchanged.
			sql = String.format("instr(%s,%s)>0", clause.getField(), var);
		} else if (EQUAL.equals(op)) {
			sql = String.format("%s = %s", clause.getField(), var);
		} else if (NOT_EQUAL.equals(op)) {
			sql = String.format("%s <> %s", clause.getField(), var);
		} else if (GREATER_THAN.equals(op)) {
			sql = String.format("%s > %s", clause.getField(), var);
		} else if (GREATER_THAN_OR_EQUAL.equals(op)) {
			sql = String.format("%s >= %s", clause.getField(), var);
		} else if (LESS_THAN.equals(op)) {
			sql = String.format("%s < %s", clause.getField(), var);
		} else if (LESS_THAN_OR_EQUAL.equals(op)) {
			sql = String.format("%s <= %s", clause.getField(), var);
		} else if (START_WITH.equals(op)) {
			// %% in the format emits a literal %, so field name with variable :n gives name like
			// CONCAT('',concat(:n,'%')).
			sql = String.format("%s like CONCAT('',concat(%s,'%%'))", clause.getField(), var);
		} else if (END_WITH.equals(op)) {
			sql = String.format("%s like CONCAT('%%',concat(%s,''))", clause.getField(), var);
		} else if (IS_NULL.equals(op)) {
			cl.setType(ClauseSQL.PURE);
			sql = String.format("%s is null",clause.getField());
		} else if (IS_NOT_NULL.equals(op)) {
			cl.setType(ClauseSQL.PURE);
			sql = String.format("%s is not null",clause.getField());
		}else if (VAR_IS_NULL.equals(op)) {
			// These two print the raw variable name, without the variable format applied.
			sql = String.format("%s is null",clause.getVariable());
		}else if (VAR_IS_NOT_NULL.equals(op)) {
			sql = String.format("%s is not null",clause.getVariable());
		}else if (NOT_LIKE.equals(op)) {
			sql = String.format("instr(%s,%s)=0",clause.getField(),var);
		}else if(IN.equals(op) || NOT_IN.equals(op)) {
			StringBuffer sb = new StringBuffer();
			cl.setType(ClauseSQL.PURE);
			// Iterable values are flattened one level deep and null elements are skipped before
			// append inlines them.
			for(Object v:clause.getValues()) {
				if(v instanceof Iterable) {
					Iterable<?> vs = (Iterable<?>)v;
					for(Object v1:vs) {
						if(v1 != null) {	
							append(sb,v1);
						}
					}
				}else {	
					if(v != null) {
						append(sb,v);
					}
				}
			}
			String s = IN.equals(op) ? "in" :"not in";
			// An empty list after skipping nulls yields 1=1, which matches every row for not in as
			// well.
			if(sb.length() == 0) {
				sql = "1=1";
			}else {				
				sql = String.format("%s %s(%s)",clause.getField(),s,sb.toString());
			}
		}else if(BETWEEN.equals(op)) {
			// Always uses the colon form, such as :age_begin and :age_end, whatever variable
			// format the clause carries.
			sql = String.format("%s between :%s_begin and :%s_end", clause.getField(),clause.getVariable(),clause.getVariable());
		}
		cl.setSqlClause(sql);
		return cl;
	}

	/**
	 * Puts a comma before every value except the first. A string such as it's is inlined as
	 * 'it''s', and other values use toString.
	 */
	private void append(StringBuffer sb,Object v) {
		if(sb.length() > 0) {
			sb.append(",");
		}
		if(v instanceof String) {
			sb.append("'");
			// escape quotes inside the string literal
			sb.append(v.toString().replace("'", "''"));
			sb.append("'");
		}else {
			sb.append(v);
		}		
	}


	@Override
	public String buildPageQuery(String sql,Integer page,Integer pageSize) {
		if (page == null || pageSize == null) {
			return sql;
		}
		// rownum counts from 1: page 3 with size 20 gives begin 41 and end 61. The inner query
		// keeps rownum<61 and the outer one keeps rn>=41, which returns rows 41 to 60. A null page
		// or size returns the query unpaged.
		int begin = (page - 1) * pageSize + 1;	
		int end = begin + pageSize;
		return String.format(PAGE_SQL_TEMPLATE, sql,end,begin);
	}

	@Override
	public KeyValue generateKey(String tableName,String column,RowIDInfo rowID) {
		RowIDType rowIDType = rowID.getType();
		KeyValue key = new KeyValue();
		// AUTO is handled like SEQUENCE. With no sequence name set, table ORDERS uses
		// ORDERS_s.nextval.
		if(rowIDType == RowIDType.SEQUENCE || rowIDType == RowIDType.AUTO) {
			String seq = rowID.getSequence();
			if(MpaasUtil.strEmpty(seq)) {
				seq = tableName +"_s.nextval";
			}else {
				seq = seq+".nextval";
			}
			key.setStyle("SEQUENCE");
			key.setValue(seq);
			// The returned key has style SQL, holds a select from dual that fetches the next
			// sequence number, and is tagged Long.class.
			String sql = String.format("select %s from dual",seq);
			key.setStyle("SQL");
			key.setValue(sql);
			key.setTag(Long.class );
		}else if(rowIDType == RowIDType.UUID) {
			key.setStyle("VALUE");
			key.setValue(MpaasUtil.generateUniqueKey());
		}else {
			throw new MpaasRuntimeException("unsupport RowIDType:"+rowID.getType());
		}
		return key;
	}


}
