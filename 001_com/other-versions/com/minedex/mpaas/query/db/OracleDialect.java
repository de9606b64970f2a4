/*
 * Builds Oracle SQL for the query layer, following the same ClauseSQL contract as the other
 * dialects: the type is VARIABLE, PURE or NONE, and the fragment is written against a formatted
 * bind variable. Substring matching uses instr, so the bound value is treated as plain text.
 * Case-insensitive operators upper-case a String value in place before binding. buildPageQuery
 * pages with nested rownum queries, and generateKey derives keys from a sequence or a generated
 * unique value.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.db.key.KeyValue;

public class OracleDialect implements Dialect  {
	
	/**
	 * This keeps rows 1 to end-1 with a single upper bound.
	 */
	public static final String FIRST_PAGE_SQL_TEMPLATE = "select t.* from(%s)t where rownum<%d";
	
	/**
	 * The inner rownum caps the top, and it is exposed as rn so the outer query can apply the
	 * lower bound.
	 */
	public static final String PAGE_SQL_TEMPLATE = "select * from(select t.*,rownum rn from(%s)t where rownum<%d) where rn>=%d";
	
	@Override
	public ClauseSQL handleClause(Clause clause) {
		ClauseSQL cl = new ClauseSQL(ClauseSQL.VARIABLE);
		// Non-null-test operators without a first value yield a NONE result with no SQL.
		if(!IS_NULL.equals(clause.getOp()) 
				&& !IS_NOT_NULL.equals(clause.getOp()) 
				&& !VAR_IS_NULL.equals(clause.getOp())
				&& !VAR_IS_NOT_NULL.equals(clause.getOp())
				&& (clause == null || clause.getValues() == null || clause.getValues().get(0) == null)){
			cl.setType(ClauseSQL.NONE);
			return cl;
		}
		String sql = null;
		String op = clause.getOp();
		String fmt = clause.getVariableFormat();
		if(fmt == null)fmt = ":%s";
		String var = String.format(fmt, clause.getVariable());
		String field = clause.getField();
		// LIKE uses instr rather than a pattern, so % or _ in the value are not wildcards, and the
		// match is case-sensitive. The reverse form tests whether the column text lies inside the
		// bound value.
		if (LIKE.equals(op)) {
			if(clause.isReverse()) {// 值在变量中: like::reverse
				sql = String.format("instr(%s,%s)>0", var, field);
			} else {// 变量在值中：like
				sql = String.format("instr(%s,%s)>0", field, var);
			}
		} else if (LIKE_NO_CASE.equals(op)) {
			// Both the bound String and the column are upper-cased so the match ignores case.
			// Non-string values are left unchanged.
			if(clause.getValue() instanceof String) {
				clause.setValue(((String)clause.getValue()).toUpperCase());
			}
			if(clause.isReverse()) {// 值在变量中: like::reverse
				sql = String.format("instr(%s,UPPER(%s))>0", var, field);
			} else {// 变量在值中：like
				sql = String.format("instr(UPPER(%s),%s)>0", field, var);
			}
		} else if (EQUAL.equals(op)) {
			//开始处理等于操作
			sql = String.format("%s = %s", field, var);
		} else if (EQUAL_NO_CASE.equals(op)) {
			if(clause.getValue() instanceof String) {
				clause.setValue(((String)clause.getValue()).toUpperCase());
			}
			sql = String.format("UPPER(%s) = %s", field, var);
		} else if (NOT_EQUAL.equals(op)) {
			sql = String.format("%s <> %s", field, var);
		} else if (GREATER_THAN.equals(op)) {
			sql = String.format("%s > %s", field, var);
		} else if (GREATER_THAN_OR_EQUAL.equals(op)) {
			sql = String.format("%s >= %s", field, var);
		} else if (LESS_THAN.equals(op)) {
			sql = String.format("%s < %s", field, var);
		} else if (LESS_THAN_OR_EQUAL.equals(op)) {
			sql = String.format("%s <= %s", field, var);
		} else if (START_WITH.equals(op)) {
			// After String.format, %% becomes a literal %, so this yields field like
			// concat(:v,'%'). The clause value itself is not modified here.
			sql = String.format("%s like CONCAT('',concat(%s,'%%'))", field, var);
		} else if (END_WITH.equals(op)) {
			sql = String.format("%s like CONCAT('%%',concat(%s,''))", field, var);
		} else if(IS_NULL.equals(op)) {//纯语句！！
			cl.setType(ClauseSQL.PURE);
			sql = String.format("%s is null", field);
		} else if(IS_NOT_NULL.equals(op)) {//纯语句！！
			cl.setType(ClauseSQL.PURE);
			sql = String.format("%s is not null", field);
		} else if(VAR_IS_NULL.equals(op)) {
			sql = String.format("%s is null", var);
		} else if(VAR_IS_NOT_NULL.equals(op)) {
			sql = String.format("%s is not null", var);
		} else if(NOT_LIKE.equals(op)) {// not like::not相当于!操作符
			if(clause.isReverse()) {// 值在变量中: like::reverse
				sql = String.format("instr(%s,%s)=0", var, field);
			} else {//变量在值中：like
				sql = String.format("instr(%s,%s)=0", field, var);
			}
		} else if(IN.equals(op) || NOT_IN.equals(op)) {//纯查询
			// Values are inlined as literals. Elements that are Iterables are flattened one level
			// and nulls are skipped, so values [1, [2, null, 'x']] give in(1,2,'x'). If nothing
			// remains, the fragment is 1=1.
			StringBuffer sb = new StringBuffer();
			cl.setType(ClauseSQL.PURE);

			for(Object v : clause.getValues()) {
				if (v instanceof Iterable) {
					for (Object v1: (Iterable)v) {
						if (v1 == null) continue;
						append(sb,v1);
					}
				} else {
					if (v == null) continue;
					append(sb,v);
				}
			}
			String s = IN.equals(op)?"in":"not in";
			if(sb.length() == 0) {
				sql = "1=1";
			}else {
				sql = String.format("%s %s(%s)", clause.getField(), s, sb.toString());
			}
		} else if (BETWEEN.equals(op)) {// 查询条件为两个变量：开始于结束
			// Unlike the other operators, this ignores the variable format and always writes
			// :var_begin and :var_end.
			sql = String.format("%s between :%s_begin and :%s_end", clause.getField(), clause.getVariable(), clause.getVariable());
		}
		cl.setSqlClause(sql);
		return cl;
	}

	/**
	 * Puts a comma before every entry but the first. Numbers and booleans are written bare, and
	 * other values are single-quoted with embedded quotes doubled.
	 */
	private void append(StringBuffer sb, Object v1) {
		if(sb.length() > 0) sb.append(",");
		if(v1 instanceof Number || v1 instanceof Boolean) {
			sb.append(v1);
		}else {
			// 转义字符串常量中的单引号
			sb.append("'");sb.append(String.valueOf(v1).replace("'", "''"));sb.append("'");
		}
	}

	@Override
	public String buildPageQuery(String sql, Integer page, Integer pageSize,Integer pageBegin) {
		if(page == null || pageSize == null){
			return sql;
		}		
		// Rownum is one-based, so page 3 with size 10 gives begin 21 and end 31, which selects
		// rows 21 to 30.
		int begin = (page - 1) * pageSize + 1;
		if (pageBegin != null) {
			begin = pageBegin;
		}
		int end = begin + pageSize;
		// Page 1 uses only the upper bound, computed from begin. With pageBegin 5 and size 10,
		// this returns rows below rownum 15.
		if(page == 1){
			return String.format(FIRST_PAGE_SQL_TEMPLATE, sql,end);
		}else{
			return String.format(PAGE_SQL_TEMPLATE, sql,end,begin);
		}
	}

	@Override
	public KeyValue generateKey(String tableName, String column,
			RowIDInfo rowID) {
		RowIDType rowIDType = rowID.getType();
		KeyValue key = new KeyValue();
		// AUTO maps to a sequence here. With no configured sequence, the name defaults to the
		// table name plus _s, so orders gives select orders_s.nextval from dual. The key ends with
		// style SQL holding that query and tag Long.class.
		if (rowIDType == RowIDType.SEQUENCE || rowIDType == RowIDType.AUTO) {
			String seq = rowID.getSequence();
			if(MpaasUtil.strEmpty(seq)){
				seq = tableName+"_s.nextval";
			}else{
				seq = seq+".nextval";
			}
			key.setStyle("SEQUENCE");
			key.setValue(seq);
			String sql = String.format("select %s from dual",seq);
			key.setStyle("SQL");
			key.setValue(sql);
			key.setTag(Long.class);
		}else if (rowIDType == RowIDType.UUID) {
			key.setStyle("VALUE");
			key.setValue(MpaasUtil.generateUniqueKey());
		} else {
			throw new MpaasRuntimeException("unsupport RowIDType:"+ rowID.getType());
		}
		return key;
	}

}
