/*
 * Maps a document of the person collection through MongodbPojo. It stores name, dept and age, and
 * deptTitle, a ColumnType.JAVA field, takes the title of the dept document whose code equals this
 * person's dept.
 */
package com.minedex.mpaas.model;

import com.minedex.mpaas.mongodb.MongodbPojo;
import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.Table;

/** A document of the "person" collection; deptTitle looked up from "dept". */
@Table("person")
public class Person extends MongodbPojo {
    private String name;
    private String dept;
    private Integer age;
    @Column(type = ColumnType.JAVA)
    @Lookup(table = "dept", tableField = "code", pojoField = "dept", valueField = "title")
    private String deptTitle;

    public Person() {
    }

    /**
     * Leaves deptTitle unset; it comes from the lookup, not from the caller.
     */
    public Person(String name, String dept, Integer age) {
        this.name = name;
        this.dept = dept;
        this.age = age;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDept() { return dept; }
    public void setDept(String dept) { this.dept = dept; }
    public Integer getAge() { return age; }
    public void setAge(Integer age) { this.age = age; }
    public String getDeptTitle() { return deptTitle; }
    public void setDeptTitle(String deptTitle) { this.deptTitle = deptTitle; }
}
