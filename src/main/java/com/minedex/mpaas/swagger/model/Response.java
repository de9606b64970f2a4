/*
 * Describes one operation response: its type, its description text and the schema of its body,
 * each set separately after construction.
 */
package com.minedex.mpaas.swagger.model;

public class Response {
    private String type;
    private String description;
    private Parameter schema;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public Parameter getSchema() {
        return schema;
    }
    public void setSchema(Parameter schema) {
        this.schema = schema;
    }
}
