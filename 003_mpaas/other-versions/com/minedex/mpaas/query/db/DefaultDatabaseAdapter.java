/*
 * Shared base for SQL adapters. It answers the capability and placeholder questions from
 * MpaasQueryConfig and runs stored procedures and functions through ProcedureExecutor on the
 * injected DataSource.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.oracle.ProcedureExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class DefaultDatabaseAdapter implements DatabaseAdapter {

	@Autowired
	private MpaasQueryConfig config;

	@Autowired(required = false)
	private DataSource dataSource;

	/**
	 * 目前只有Oracle支持procedure
	 */
	@Override
	public List<Object> executeProcedure(String funOrProc, String name, Object[] paramAndResult) {
		// The vendor comes from config.getDBVendor, so a blank vendor with a non-oracle URL
		// resolves to mysql and is rejected here.
		if (!"oracle".equalsIgnoreCase(config.getDBVendor()))
			throw new UnsupportedOperationException("procedure only oracle database support");
		List<Object> result = null;
		ProcedureExecutor executor = null;
		try {
			Connection con = dataSource.getConnection();
			executor = new ProcedureExecutor(con);
			result = executor.call(funOrProc, name, paramAndResult);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MpaasRuntimeException("executeProcedure error:" + e.getMessage());
		} finally {
			try {
				// Close errors are only printed, so they never replace the returned result or the
				// exception thrown above.
				if (executor != null) executor.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Ignores the given datasource unless a subclass overrides this method.
	 */
	@Override
	public void dataSource(StorageDatasource dataSource) {
	}

	@Override
	public Boolean isSqlDatabase() {
		return config.isSqlDatabase();
	}

	@Override
	public String varformat() {
		return config.getVariableFormat();
	}
}
