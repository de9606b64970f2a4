/*
 * Immutable named bind value with an optional chineseOrder flag; the two-argument constructor
 * leaves that flag null rather than false.
 */
package com.minedex.mpaas.query.db;

public class Parameter {
    private String name;
    private Object value;
    /**
     * Boolean rather than boolean, so null can mean that no ordering choice was given.
     */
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
