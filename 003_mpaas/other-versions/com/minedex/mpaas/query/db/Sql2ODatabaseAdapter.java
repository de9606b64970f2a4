/*
 * Runs SQL through the sql2o library for the query layer. Each execute method opens its own
 * connection through getConnection, binds every Parameter by name onto a sql2o Query, runs it, and
 * closes the connection in a finally block. Reads return either mapped objects or a list of column
 * maps. Update and insert turn off auto-commit and commit explicitly, and insert also requests
 * generated keys. Connections come from the injected Sql2o unless dataSource(...) has supplied a
 * DataSource, and every failure is rethrown as MpaasRuntimeException.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.query.Clause;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;

@Component
public class Sql2ODatabaseAdapter extends DefaultDatabaseAdapter {
	
	@Autowired(required = false)
	private Sql2o sql2o; 
	
	@Autowired(required = false)
	private SWordLogger logger; 
	
	/**
	 * Stays null until dataSource(...) is called; while null, getConnection falls back to the
	 * injected sql2o bean.
	 */
	private DataSource dataSource;
	
	@Override
	public <T> List<T> executeQuery(QueryInfo queryInfo, String sql,
			List<Parameter> params, Class<T> result) {
		Connection conn=getConnection();
		try{
			logger.debug("executeQuery sql==>%s", sql);
			// The false argument asks sql2o not to return generated keys, which a plain read has
			// no use for.
			Query query=conn.createQuery(sql,false);
			if(params!=null){
		        for (Parameter p:params) {
					query.addParameter(p.getName(), p.getValue());
				}
			}
			// sql2o maps each result row onto the given class by matching column names to
			// properties.
			return query.executeAndFetch(result);
		}catch (Exception e) {
			throw new MpaasRuntimeException(e);
		}finally{
			conn.close();
		}
	}

	@Override
	public List<Map<String, Object>> executeQueryAsList(QueryInfo queryInfo,
			String sql, List<Parameter> params) {
		Connection conn=getConnection();
		try{
			logger.debug("executeQueryAsList sql==>%s", sql);
			Query query=conn.createQuery(sql,false);
	        for (Parameter p:params) {
				query.addParameter(p.getName(), p.getValue());
			}
			// The table form gives one map per row, keyed by column name, so callers need no
			// result class.
			return query.executeAndFetchTable().asList();
		}catch (Exception e) {
			throw new MpaasRuntimeException(e);
		}finally{
			conn.close();
		}
	}

	@Override
	public int executeDelete(QueryInfo queryInfo, String sql,
			List<Parameter> params) {
		logger.debug("executeDelete sql==>%s", sql);
		// A delete with no bound parameters is refused with code SW-180229 unless the first
		// clause's operator is exactly "in". For example, empty params with clauses [x in (...)]
		// passes, while empty params with no clauses throws.
		if(params==null||params.size()==0) {
	    	List<Clause> clauses=queryInfo.getClauses();
	    	if (clauses==null||clauses.size()==0||!"in".equals(clauses.get(0).getOp())) {
	    		throw MpaasRuntimeException.fromCode("SW-180229");
			}
		}
		return executeUpdate(queryInfo, sql, params);
	}

	@Override
	public int executeUpdate(QueryInfo queryInfo, String sql,
			List<Parameter> params) {
		logger.debug("executeUpdate sql==>%s", sql);
		Connection conn=getConnection();
		try{
			logger.info(sql);
			// With auto-commit off, the statement's change only becomes durable at the explicit
			// commit, after the row count has been read.
			conn.getJdbcConnection().setAutoCommit(false);
			Query query=conn.createQuery(sql,false);
			if (params != null) {
				for (Parameter p:params) {
					query.addParameter(p.getName(), p.getValue());
				}
			}
			// getResult is the affected-row count reported by the driver.
			int result=query.executeUpdate().getResult();
			conn.commit();
			return result;
		}catch (Exception e) {
			throw new MpaasRuntimeException(e);
		}finally{
			conn.close();
		}
	}

	@Override
	public Object executeInsert(QueryInfo queryInfo, String sql,
			List<Parameter> params,String ... keyColumns) {
		logger.debug("executeInsert sql==>%s", sql);
		Connection conn=getConnection();
		// A null varargs array is replaced with an empty one, so createQuery always receives an
		// array.
		if (keyColumns==null) {
			keyColumns=new String[]{};
		}
		Object key=null;
		try{
			logger.info(sql);
			conn.getJdbcConnection().setAutoCommit(false);
			// Passing the key column names makes sql2o request generated values for those columns.
			Query query=conn.createQuery(sql,keyColumns);
			for (Parameter p:params) {
				query.addParameter(p.getName(), p.getValue());
			}
			if (keyColumns!=null) {
				key=query.executeUpdate().getKey();
			}
			conn.commit();
			return key;
		}catch (Exception e) {
			// Rolls back the uncommitted insert before rethrowing; close still runs afterwards in
			// finally.
			conn.rollback();
			throw new MpaasRuntimeException(e);
		}finally{
			conn.close();
		}
	}

	private Connection getConnection(){
		if (dataSource==null) {
			return sql2o.open();
		}
		// With an explicit DataSource, a new Sql2o wrapper is built on every call and then opened.
		return new Sql2o(dataSource).open();
	}
	
	@Override
	public void dataSource(StorageDatasource dataSource) {
		// The cast requires getDatasource to return a javax.sql.DataSource; any other type fails
		// here with ClassCastException.
		this.dataSource=(DataSource)dataSource.getDatasource();
	}

	/**
	 * Returns this so the call can be chained during setup.
	 */
	public DatabaseAdapter logger(SWordLogger logger) {
		this.logger=logger;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.minedex.mpaas.query.db.DatabaseAdapter#isSqlDatabase()
	 */
	@Override
	public Boolean isSqlDatabase() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.minedex.mpaas.query.db.DatabaseAdapter#varformat()
	 */
	@Override
	public String varformat() {
		// Placeholder pattern for named parameters, e.g. String.format(":%s", "name") gives
		// ":name", the same name later bound with addParameter.
		return ":%s";
	}

}
