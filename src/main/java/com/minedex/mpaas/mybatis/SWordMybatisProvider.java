/*
 * Supplies the mapper's query, delete, update and insert statements, each simply the SQL text held
 * by the given QueryWrapper.
 */
package com.minedex.mpaas.mybatis;

public class SWordMybatisProvider {

    public String query(QueryWrapper wrapper){
        return wrapper.getSql();
    }

    public String delete(QueryWrapper wrapper){
        return wrapper.getSql();
    }

    public String update(QueryWrapper wrapper){
        return wrapper.getSql();
    }

    public String insert(QueryWrapper wrapper){
        return wrapper.getSql();
    }
}
