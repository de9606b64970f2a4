/*
 * Defines the operations a storage backend offers the query layer: typed and map-based queries,
 * delete, update, single and batch insert with key columns, and procedure or function calls. It
 * also has hooks to bind a datasource, report whether the store is SQL, give the placeholder
 * format, and create a fresh configured instance.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.List;
import java.util.Map;

public interface DatabaseAdapter {

    public   final String FUNCTION="FUNCTION";
    public   final String PROCEDURE ="PROCEDURE";

    public <T> List<T> executeQuery(QueryInfo tmpQuery, String sql, List<Parameter> parameter, Class<T> itemType);
    public      List<Map<String,Object>> executeQueryAsList(QueryInfo tmpQuery, String sql, List<Parameter> parameter);
    public   int executeDelete(QueryInfo tmpQuery,String sql,List<Parameter> parameter);

    public   int executeUpdate(QueryInfo tmpQuery,String sql,List<Parameter> parameter);

    public  Object executeInsert(QueryInfo tmpQuery,String sql,List<Parameter> parameter,String... keyColumns);

    public List<Object> executeBatchInsert(QueryInfo tmpQuery,String sql,List<List<Parameter>> parameter,String... keyColumns);

    List<Object> executeProcedure(String type, String funOrProcName, Object[] paramsAndResult);

    void dataSource(StorageDatasource datasource);


    Boolean isSqlDatabase();
    String varformat();

    DatabaseAdapter createInstance(MpaasQueryConfig config, SWordLogger logger);

}
