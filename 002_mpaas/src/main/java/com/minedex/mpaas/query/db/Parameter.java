package com.minedex.mpaas.query.db;

/**
 * 命名参数; 作排序字段时value为排序方式
 */
public class Parameter {
    private String name;
    private Object value;
    private Boolean chineseOrder;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Parameter(String name, Object value, Boolean chineseOrder) {
        this(name, value);
        this.chineseOrder = chineseOrder;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Boolean getChineseOrder() {
        return chineseOrder;
    }
}
