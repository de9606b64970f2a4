/*
 * Immutable pair of a column name and a field name, both set once in the constructor and never
 * validated.
 */
package com.minedex.mpaas.query.link;

/**
 * @DataFrom where中的 column=#field: 外链表的列与本对象的字段
 */
public class WhereClause {
	private String column;
	private String field;

	public WhereClause(String column, String field) {
		this.column = column;
		this.field = field;
	}

	public String getColumn() {
		return column;
	}

	public String getField() {
		return field;
	}
}
