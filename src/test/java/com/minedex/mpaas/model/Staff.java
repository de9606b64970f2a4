/*
 * Maps STAFF on MpaasBasePojo. name, dept and age are ordinary columns, and id is auto-increment.
 * Seven @SystemColumn fields hold values the query layer fills in itself, such as the creating
 * user that Probe reads back after an insert. The older view is fixed SQL with #minAge as its
 * placeholder.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.SQL;
import com.minedex.mpaas.query.annotation.SQLQuery;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumn;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.model.MpaasBasePojo;

import java.util.Date;

/** STAFF: auto-increment key, system columns, soft delete (STATE A/D), tenant, views. */
@Table(value = "STAFF", stateEnable = "A", stateDisable = "D")
@SQLQuery({@SQL(view = "older", sql = "select * from STAFF where age > #minAge")})
public class Staff extends MpaasBasePojo {
    @RowID(RowIDType.AUTO_INCREMENT)
    private Long id;
    @Style(displayName = "Staff name", width = "30")
    private String name;
    private String dept;
    private Integer age;
    // Callers never set this; Probe's insert leaves it null, and SecurityFilterTest expects the
    // uid header user here afterwards.
    @SystemColumn(SystemColumnType.CREATE_BY)
    private String createBy;
    @SystemColumn(SystemColumnType.CREATE_ON)
    private Date createOn;
    @SystemColumn(SystemColumnType.LASTUPDATE_BY)
    private String lastupdateBy;
    @SystemColumn(SystemColumnType.LASTUPDATE_ON)
    private Date lastupdateOn;
    @SystemColumn(SystemColumnType.OBJECT_VERSION)
    private Integer version;
    // Holds the A or D named on @Table, so a soft delete is expected to change this field instead
    // of removing the row.
    @SystemColumn(SystemColumnType.STATE)
    private String state;
    @SystemColumn(SystemColumnType.TENANT)
    private String tenant;

    public Staff() {
    }

    // Sets only the three ordinary columns; id and every system column stay null until an insert
    // or a read fills them.
    public Staff(String name, String dept, Integer age) {
        this.name = name;
        this.dept = dept;
        this.age = age;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDept() { return dept; }
    public void setDept(String dept) { this.dept = dept; }
    public Integer getAge() { return age; }
    public void setAge(Integer age) { this.age = age; }
    public String getCreateBy() { return createBy; }
    public void setCreateBy(String createBy) { this.createBy = createBy; }
    public Date getCreateOn() { return createOn; }
    public void setCreateOn(Date createOn) { this.createOn = createOn; }
    public String getLastupdateBy() { return lastupdateBy; }
    public void setLastupdateBy(String lastupdateBy) { this.lastupdateBy = lastupdateBy; }
    public Date getLastupdateOn() { return lastupdateOn; }
    public void setLastupdateOn(Date lastupdateOn) { this.lastupdateOn = lastupdateOn; }
    public Integer getVersion() { return version; }
    public void setVersion(Integer version) { this.version = version; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTenant() { return tenant; }
    public void setTenant(String tenant) { this.tenant = tenant; }
}
