/*
 * Chooses the DatabaseAdapter the query engine runs on. The default adapter is a Spring bean
 * picked by the configured adapter name, while each extra datasource gets a fresh adapter built by
 * hand.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.mybatis.MybatisDatabaseAdapter;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseAdapterFactory {

	/**
	 * 有可能根本没有sql2o,这个可以为空
	 */
	@Autowired(required = false)
	private Sql2ODatabaseAdapter sql2ODatabaseAdapter;

	/**
	 * 有可能根本没有mybatis，这个可以为空
	 */
	@Autowired(required = false)
	private MybatisDatabaseAdapter mybatisDatabaseAdapter;

	
	@Autowired
	private SWordLogger logger;
	@Autowired
	private MpaasQueryConfig config;

	/**
	 * sql2o and mybatis return the matching injected bean, which is null when that bean is absent.
	 * Any other name, nosql included, falls back to the sql2o bean.
	 */
	public DatabaseAdapter buildDatabaseAdapter() {
		if ("sql2o".equalsIgnoreCase(config.DB_ADAPTER)) {
			return sql2ODatabaseAdapter;
		}
		if ("mybatis".equalsIgnoreCase(config.DB_ADAPTER)) {
			return mybatisDatabaseAdapter;
		}
		if ("nosql".equalsIgnoreCase(config.DB_ADAPTER)) {
		}
		
		return sql2ODatabaseAdapter;
	}
	
	/**
	 * Every type, known or not, yields a new Sql2ODatabaseAdapter created with new, so its logger
	 * has to be set here by hand.
	 */
	public DatabaseAdapter buildMultiDatasourceAdapter(String type) {		
		if ("sql2o".equalsIgnoreCase(type) ||
				"sql".equalsIgnoreCase(type) ||
				"oracle".equalsIgnoreCase(type) ||
				"mysql".equalsIgnoreCase(type)) {
			return new Sql2ODatabaseAdapter().logger(logger);
		}

		if ("mongodb".equalsIgnoreCase(type) || "nosql".equalsIgnoreCase(type)) {
		}

		return new Sql2ODatabaseAdapter().logger(logger);
	}
}
