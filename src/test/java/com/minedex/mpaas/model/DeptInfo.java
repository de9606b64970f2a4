package com.minedex.mpaas.model;

/** A DEPT row as a bean filled by @DataFrom. */
public class DeptInfo {
    /**
     * Only code and name of the DEPT row have a field here.
     */
    private String code;
    private String name;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
