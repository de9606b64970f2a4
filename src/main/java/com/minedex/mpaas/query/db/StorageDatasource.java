/*
 * Mutable triple of id, type string and a datasource held as Object, so any kind of connection
 * object fits and readers must cast it themselves.
 */
package com.minedex.mpaas.query.db;

public class StorageDatasource {
    private String id;
    private String type;
    private Object datasource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getDatasource() {
        return datasource;
    }

    public void setDatasource(Object datasource) {
        this.datasource = datasource;
    }
}
