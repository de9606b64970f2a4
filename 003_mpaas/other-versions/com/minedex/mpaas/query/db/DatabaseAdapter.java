/*
 * Contract the query engine uses to run SQL against a store: query, insert, update and delete take
 * the built SQL with its parameter list, while the remaining methods bind a datasource and report
 * the placeholder format and SQL capability.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.query.model.QueryInfo;

import java.util.List;
import java.util.Map;

public interface DatabaseAdapter {
	/**
	 * 查询
	 */
	<T> List<T> executeQuery(QueryInfo queryInfo, String sql, List<Parameter> params, Class<T> resultType);

	List<Map<String, Object>> executeQueryAsList(QueryInfo queryInfo, String sql, List<Parameter> params);

	int executeDelete(QueryInfo queryInfo, String sql, List<Parameter> params);

	int executeUpdate(QueryInfo queryInfo, String sql, List<Parameter> params);


	Object executeInsert(QueryInfo queryInfo, String sql,
			List<Parameter> params,String... keyColumns);

	/**
	 * Values for the funOrProc argument of executeProcedure.
	 */
	static final String FUNCTION="FUNCTION";
	static final String PROCEDURE="PROCEDURE";

	List<Object> executeProcedure(String funOrProc, String name, Object[] paramAndResult);

	void dataSource(StorageDatasource dataSource);

	Boolean isSqlDatabase();

	String varformat();
}
