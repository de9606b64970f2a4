/*
 * Mutable wrapper around one column value plus optional key metadata; rowIDInfo starts null,
 * meaning not a key, until setRowIDInfo is called.
 */
package com.minedex.mpaas.query.model;

import com.minedex.mpaas.query.db.RowIDInfo;

/**
 * RowData中的一个值, rowIDInfo不为空时此列为主键
 */
public class RowValue {
    private Object value;
    private RowIDInfo rowIDInfo;

    public RowValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public RowIDInfo getRowIDInfo() {
        return rowIDInfo;
    }

    public void setRowIDInfo(RowIDInfo rowIDInfo) {
        this.rowIDInfo = rowIDInfo;
    }
}
