/*
 * Maps MEMBER with an auto-increment key, plus fields filled from DEPT through this row's deptCode
 * and, for one of them, its region as well. deptName and regionalDept take single column values,
 * while dept takes a whole DeptInfo bean. The two @Lookup settings both match DEPT.code to
 * deptCode: the one on deptLabel takes name, and the one on the class takes manager. Both targets
 * are ColumnType.JAVA fields.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.DataFrom;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.Lookups;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.Table;

/** MEMBER: @DataFrom a value, a bean and a two-key value from DEPT; @Lookup on a field and on the class. */
@Table("MEMBER")
@Lookups({@Lookup(table = "DEPT", tableField = "code", pojoField = "deptCode", valueField = "manager")})
public class Member {
    @RowID(RowIDType.AUTO_INCREMENT)
    private Long id;
    private String name;
    private String deptCode;
    private String region;
    @DataFrom(table = "DEPT", column = "name", where = "code=#deptCode")
    private String deptName;
    // No column is given, so the matching DEPT row is expected to fill DeptInfo's code and name.
    @DataFrom(table = "DEPT", where = "code=#deptCode")
    private DeptInfo dept;
    // Both conditions must hold, so a member whose region differs from its dept's region is
    // expected to get no regionalDept.
    @DataFrom(table = "DEPT", column = "name", where = "code=#deptCode and region=#region")
    private String regionalDept;
    // Marked ColumnType.JAVA, like manager below; both get their values from a @Lookup, not from
    // MEMBER columns.
    @Column(type = ColumnType.JAVA)
    @Lookup(table = "DEPT", tableField = "code", pojoField = "deptCode", valueField = "name")
    private String deptLabel;
    // Its name matches the valueField of the class-level @Lookup, which names no target field of
    // its own.
    @Column(type = ColumnType.JAVA)
    private String manager;

    public Member() {
    }

    public Member(String name) {
        this.name = name;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDeptCode() { return deptCode; }
    public void setDeptCode(String deptCode) { this.deptCode = deptCode; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getDeptName() { return deptName; }
    public void setDeptName(String deptName) { this.deptName = deptName; }
    public DeptInfo getDept() { return dept; }
    public void setDept(DeptInfo dept) { this.dept = dept; }
    public String getRegionalDept() { return regionalDept; }
    public void setRegionalDept(String regionalDept) { this.regionalDept = regionalDept; }
    public String getDeptLabel() { return deptLabel; }
    public void setDeptLabel(String deptLabel) { this.deptLabel = deptLabel; }
    public String getManager() { return manager; }
    public void setManager(String manager) { this.manager = manager; }
}
