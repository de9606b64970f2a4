/*
 * Bean for SNOW_ITEM with a Long key of RowIDType.SNOW and one name column, for checking that key
 * type on insert.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.Table;

@Table("SNOW_ITEM")
public class SnowItem {
    @RowID(RowIDType.SNOW)
    private Long id;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
