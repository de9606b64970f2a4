/*
 * Builds MySQL SQL for the query layer. handleClause turns one Clause into a ClauseSQL whose type
 * tells the caller whether the fragment binds a variable, is pure literal SQL, or is empty.
 * Several operators rewrite the clause value in place to add % wildcards, so the caller must bind
 * the value after this call. buildPageQuery wraps a finished query with limit, and generateKey
 * supports auto-increment and generated unique keys.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.db.key.KeyValue;

public class MySqlDialect implements Dialect {

	/**
	 * The %s is the wrapped query, and the two numbers are the zero-based offset and the row count
	 * for MySQL limit.
	 */
	public static final String PAGE_SQL_TEMPLATE = "select * from (%s)ya limit %d,%d";

	@Override
	public ClauseSQL handleClause(Clause clause) {
		ClauseSQL cl = new ClauseSQL(ClauseSQL.VARIABLE);
		// Every operator except the four null tests needs a first value. When that value is null,
		// the result is typed NONE with no SQL so the condition can be dropped.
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
		// The default bind style is a named parameter, so a variable called name becomes :name.
		if(fmt == null)fmt = ":%s";
		String var = String.format(fmt, clause.getVariable());
		if (LIKE.equals(op) || LIKE_NO_CASE.equals(op)) {//模糊查询对大小写敏感，不是用upper
			// The reverse form matches when the column text occurs inside the bound value, using
			// instr instead of a pattern.
			if(clause.isReverse()) {// 值在变量中: like::reverse，注意此处value可能为空！！！
				sql = String.format("instr(%s,%s)>0", var, clause.getField());
			} else {//变量在值中：like
				// This mutates the clause value, so abc becomes %abc% and the bound parameter
				// carries the wildcards. LIKE_NO_CASE takes this same path without any
				// upper-casing.
				clause.setValue("%" + clause.getValue() + "%");//模糊查询对大小写敏感，不是用upper
				sql = String.format("%s like %s", clause.getField(), var);
			}
		} else if (EQUAL.equals(op) || EQUAL_NO_CASE.equals(op)) {//开始处理等于操作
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
			// For start-with, abc becomes abc%. The end-with branch below prepends the wildcard
			// instead, giving %abc.
			clause.setValue(clause.getValue() + "%");
			sql = String.format("%s like %s", clause.getField(), var);
		} else if (END_WITH.equals(op)) {
			clause.setValue("%" + clause.getValue());
			sql = String.format("%s like %s", clause.getField(), var);
		} else if(IS_NULL.equals(op)) {//纯语句！！
			// PURE is set on the branches whose fragment contains no bind variable.
			cl.setType(ClauseSQL.PURE);
			sql = String.format("%s is null", clause.getField());
		} else if(IS_NOT_NULL.equals(op)) {//纯语句！！for Mysql
			cl.setType(ClauseSQL.PURE);
			sql = String.format("%s is not null", clause.getField());
		} else if(VAR_IS_NULL.equals(op)) {
			sql = String.format("%s is null", var);
		} else if(VAR_IS_NOT_NULL.equals(op)) {
			sql = String.format("%s is not null", var);
		} else if(NOT_LIKE.equals(op)) {// not like::not相当于!操作符
			if(clause.isReverse()) {// 值在变量中: like::reverse，注意此处value可能为空！！！
				sql = String.format("instr(%s,%s)=0", var, clause.getField());
			} else {//变量在值中：like
				clause.setValue("%" + clause.getValue() + "%");
				sql = String.format("%s not like %s", clause.getField(), var);
			}
		} else if(IN.equals(op) || NOT_IN.equals(op)) {//纯查询for MySqlDialect
			// Values are inlined as literals rather than bound. Numbers and booleans are written
			// bare, and everything else is quoted with backslashes and single quotes doubled, so
			// O'Brien becomes 'O''Brien'. Null entries are skipped.
			StringBuffer sb = new StringBuffer();
			cl.setType(ClauseSQL.PURE);
			for(Object v : clause.getValues()) {
				if(v != null) {
					if(sb.length() > 0) sb.append(",");
					if(v instanceof Number || v instanceof Boolean) {
						sb.append(v);
					}else {
						// 转义字符串常量中的反斜杠与单引号
						sb.append("'");sb.append(String.valueOf(v).replace("\\", "\\\\").replace("'", "''"));sb.append("'");
					}
				}
			}
			String s = IN.equals(op)?"in":"not in";
			// If every value was null, both in and not in collapse to 1=1.
			if(sb.length() == 0) {
				sql = "1=1";
			}else {
				sql = String.format("%s %s(%s)", clause.getField(), s, sb.toString());
			}
		} else if (BETWEEN.equals(op)) {// 查询条件为两个变量：开始于结束
			// This expects two parameters named from the variable with suffixes, so with the
			// default format, age gives :age_begin and :age_end.
			sql = String.format("%s between %s_begin and %s_end", clause.getField(), var, var);
		}
		cl.setSqlClause(sql);
		return cl;
	}

	@Override
	public String buildPageQuery(String sql, Integer page, Integer pageSize,Integer pageBegin) {
		if (page == null || pageSize == null) {
			return sql;
		}
		// Pages are one-based. Page 3 with size 10 gives offset 20, so limit 20,10 returns rows 21
		// to 30.
		int begin = (page - 1) * pageSize;
		if (pageBegin != null) {
			begin = pageBegin;
		}
		return String.format(PAGE_SQL_TEMPLATE, sql, begin, pageSize);
	}

	@Override
	public KeyValue generateKey(String tableName, String column,
			RowIDInfo rowID) {
		RowIDType rowIDType = rowID.getType();
		KeyValue key = new KeyValue();
		// Auto-increment keys carry no value and are left to the database. UUID keys get a
		// generated value, and any other type, such as SEQUENCE, throws.
		if (rowIDType == RowIDType.AUTO_INCREMENT || rowIDType == RowIDType.AUTO) {
			key.setStyle("AUTOINCREMENT");
		}  else if (rowIDType == RowIDType.UUID) {
			key.setStyle("VALUE");
			key.setValue(MpaasUtil.generateUniqueKey());
		} else {
			throw new MpaasRuntimeException("unsupport RowIDType:"+ rowID.getType());
		}
		return key;
	}

}
