/*
 * Plain bean for one configured database connection: name, URL, credentials, type, JNDI name and
 * pool settings. Every field starts null and is filled only through setters, so any entry left out
 * of configuration stays null for whoever reads it.
 */
package com.minedex.mpaas.query.db;

/**
 * mpaas.datasource[i].* 配置的数据库连接信息
 */
public class DatabaseDatasource {
    private String name;
    private String url;
    private String username;
    private String password;
    private String type;
    /**
     * JNDI name held alongside URL and credentials; nothing in this bean decides which of them a
     * consumer uses.
     */
    private String jndi;
    /**
     * Pool sizes and timeout are boxed Integers, so an omitted setting stays null instead of
     * becoming 0, which lets a consumer tell unset from zero.
     */
    private Integer minPoolSize;
    private Integer maxPoolSize;
    private Integer connectionTimeout;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJndi() {
        return jndi;
    }

    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    public Integer getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(Integer minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public Integer getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(Integer maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
