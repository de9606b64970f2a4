/*
 * Plain bean for REGION rows, reached from Dept.area through its code field; unlike the keyed
 * models, its id carries no @RowID.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.Table;

/** A REGION row, linked from DEPT. */
@Table("REGION")
public class Region {
    private Long id;
    private String code;
    private String country;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
