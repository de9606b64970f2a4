/*
 * Bean for UUID_ITEM whose key is a String of RowIDType.UUID, unlike the Long keys of the other
 * generated-key models; name is its only other column.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.Table;

@Table("UUID_ITEM")
public class UuidItem {
    @RowID(RowIDType.UUID)
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
