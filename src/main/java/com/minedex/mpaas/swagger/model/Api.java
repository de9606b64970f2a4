/*
 * Describes one API group in the generated document: its identity, name, description and
 * controller, plus its list of operations.
 */
package com.minedex.mpaas.swagger.model;

import java.util.ArrayList;
import java.util.List;

public class Api {
    private String id;
    private String name;
    private String desc;
    private String controller;
    /**
     * Starts as an empty list so addApiOperator can append without a null check; getApiOperators
     * returns this same list, so changes made through it show here.
     */
    private List<ApiOperator> apiOperators = new ArrayList<>();

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getController() {
        return controller;
    }
    public void setController(String controller) {
        this.controller = controller;
    }
    public List<ApiOperator> getApiOperators() {
        return apiOperators;
    }
    public void addApiOperator(ApiOperator op) {
        apiOperators.add(op);
    }
}
