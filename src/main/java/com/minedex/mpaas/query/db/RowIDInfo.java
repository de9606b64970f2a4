/*
 * Copies the generation type and sequence name out of a @RowID at construction, giving a read-only
 * value that no longer needs the annotation; sequence is empty when the annotation left it unset.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;

public class RowIDInfo {
    private RowIDType type;
    private String sequence;

    public RowIDInfo(RowID rowID) {
        this.type = rowID.value();
        this.sequence = rowID.sequence();
    }

    public RowIDType getType() {
        return type;
    }

    public String getSequence() {
        return sequence;
    }
}
