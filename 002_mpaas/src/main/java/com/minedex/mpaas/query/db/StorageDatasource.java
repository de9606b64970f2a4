package com.minedex.mpaas.query.db;

/**
 * 已建立的数据源: JDBC的DataSource或MongoDatabase
 */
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
