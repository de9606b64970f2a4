/*
 * Mutable carrier of an SQL text, its named parameter map and a Long id slot; nothing is validated
 * or defaulted, so each field starts null.
 */
package com.minedex.mpaas.mybatis;

import java.util.Map;

/**
 * 交给SWordMybatisMapper的语句: sql中以#{params.x}引用参数, 插入后id为生成的主键
 */
public class QueryWrapper {
    private String sql;
    private Map<String, Object> params;
    private Long id;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
