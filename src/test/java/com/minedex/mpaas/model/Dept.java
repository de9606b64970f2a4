/*
 * Plain bean whose fields map DEPT columns, plus three fields that hold related rows instead of
 * columns. The getters and setters are its only code.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.query.annotation.DataFrom;
import com.minedex.mpaas.query.annotation.Link;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.Table;

import java.util.List;

/** DEPT: its MEMBER rows both as @DataFrom list and as @Link drill; its REGION row as a second @Link. */
@Table("DEPT")
public class Dept {
    @RowID(RowIDType.AUTO_INCREMENT)
    private Long id;
    private String code;
    private String name;
    private String manager;
    private String region;
    @DataFrom(table = "MEMBER", where = "dept_code=#code")
    private List<Member> members;
    /**
     * The annotation pairs Dept.code with Member.deptCode, giving a list of members for this
     * department.
     */
    @Link(from = "code", to = "deptCode")
    private List<Member> staff;
    /**
     * A single Region rather than a list, paired from this row's region with Region.code.
     */
    @Link(from = "region", to = "code")
    private Region area;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getManager() { return manager; }
    public void setManager(String manager) { this.manager = manager; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public List<Member> getMembers() { return members; }
    public void setMembers(List<Member> members) { this.members = members; }
    public List<Member> getStaff() { return staff; }
    public void setStaff(List<Member> staff) { this.staff = staff; }
    public Region getArea() { return area; }
    public void setArea(Region area) { this.area = area; }
}
