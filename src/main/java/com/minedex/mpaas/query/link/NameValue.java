/*
 * Name and value pair for a variable; the name can be reset later, the value is fixed at
 * construction, and neither is checked for null.
 */
package com.minedex.mpaas.query.link;

/**
 * 外链查询的变量名与值
 */
public class NameValue {
	private String name;
	private Object value;

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}
}
