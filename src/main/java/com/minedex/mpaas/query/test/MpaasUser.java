/*
 * Sample entity mapped to MPAAS_USER, with a Long key plus name and code fields, used by
 * MpaasUserDAO.
 */
package com.minedex.mpaas.query.test;

import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.model.MpaasBasePojo;

@Table("MPAAS_USER")
public class MpaasUser extends MpaasBasePojo {
    /**
     * Marks id as the row key with the AUTO_INCREMENT strategy instead of the default AUTO.
     */
    @RowID(RowIDType.AUTO_INCREMENT)
    private Long id;
    private String name;
    private String code;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
