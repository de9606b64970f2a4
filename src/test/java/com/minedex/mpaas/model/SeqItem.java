/*
 * Bean for SEQ_ITEM whose Long key comes from a database sequence; PostgreSqlDialectTest expects
 * 100 for the first insert. name is its only other column.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.Table;

/** Key from the dialect's default sequence (PostgreSQL SEQ_ITEM_id_seq, Oracle SEQ_ITEM_s). */
@Table("SEQ_ITEM")
public class SeqItem {
    @RowID(RowIDType.SEQUENCE)
    private Long id;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
