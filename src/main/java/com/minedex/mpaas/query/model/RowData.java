/*
 * Ordered column-to-value map for rows that have no POJO class; each value is wrapped in a
 * RowValue so key metadata can sit beside it.
 */
package com.minedex.mpaas.query.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 不定义POJO时以列名->值的方式绑定一行数据; camel为true时列名由驼峰转为下划线
 */
public class RowData {
    private Map<String, RowValue> row = new LinkedHashMap<>();
    private Boolean camel = false;

    public Map<String, RowValue> getRow() {
        return row;
    }

    public Object getValue(String name) {
        RowValue v = row.get(name);
        // Null both for an absent column and for a stored null.
        return v == null ? null : v.getValue();
    }

    public RowData setValue(String name, Object value) {
        RowValue v = row.get(name);
        // An existing RowValue is updated in place, which keeps any RowIDInfo already attached;
        // returning this allows chained calls.
        if (v == null) {
            row.put(name, new RowValue(value));
        } else {
            v.setValue(value);
        }
        return this;
    }

    public Boolean getCamel() {
        return camel;
    }

    public void setCamel(Boolean camel) {
        this.camel = camel;
    }
}
