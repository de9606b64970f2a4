/*
 * Keeps named extra datasources read from indexed properties such as mpaas.datasource[0].url and
 * mpaas.datasource[0].name. The map is built lazily on first access by scanning those properties,
 * and addDatasource can register more entries later. Each entry wraps a JDBC DataSource obtained
 * by JNDI lookup or built with DataSourceBuilder.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasBusinessException;
import com.minedex.mpaas.common.exception.MpaasRuntimeException;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.core.env.Environment;
import org.springframework.jndi.JndiObjectFactoryBean;
import org.springframework.stereotype.Component;

@Component
public class DatasourceContainer {
	
	public static final String LABEL = "mpaas.datasource";
	@Autowired
	private Environment env;
	private Map<String, StorageDatasource> storageDatasourceMap;
	
	public StorageDatasource findDatasource(String name) {
		return getStorageDatasourceMap().get(name);
	}
	
	public void addDatasource(DatabaseDatasource dds) {
		getStorageDatasourceMap().put(dds.getName(), toStorageDatasource(dds));
	}
	
	/**
	 * Synchronized so only one caller creates and fills the map. parseDatasource calls back in
	 * here, which works because the lock is reentrant and the field is already set.
	 */
	private synchronized Map<String, StorageDatasource> getStorageDatasourceMap(){
		if(storageDatasourceMap == null) {
			storageDatasourceMap = new HashMap<String, StorageDatasource>();
			parseDatasource();
		}
		return storageDatasourceMap;
	}
	
	/**
	 * A map set here skips the property scan, because the scan only runs while the field is null.
	 */
	public void setStorageDatasourceMap(Map<String, StorageDatasource> storageDatasourceMap) {
		this.storageDatasourceMap = storageDatasourceMap;
	}

	private void parseDatasource() {
		// Indices are read from 0 upward and stop at the first missing url, so with [0] and [2]
		// defined and [1] absent, [2] is ignored.
		for(int i = 0;;i++) {
			String url = env.getProperty(String.format("%s[%d].url", LABEL,i));
			if(url == null) {
				break;
			}
			DatabaseDatasource dds = new DatabaseDatasource();
			dds.setUrl(url);
			dds.setName(envValue(i, "name"));
			dds.setPassword(envValue(i, "password"));
			dds.setType(envValue(i, "type"));
			dds.setUsername(envValue(i, "username"));
			getStorageDatasourceMap().put(dds.getName(), toStorageDatasource(dds));
		}
	}

	private String envValue(int i,String key) {
		String label = String.format("%s[%d].%s", LABEL	,i,key);
		return env.getProperty(label);
	}

	/**
	 * Returns the cached entry for the name if one exists, otherwise builds one. Only sql (exact
	 * case), oracle and mysql (any case) are accepted; any other type, null included, throws.
	 */
	public StorageDatasource toStorageDatasource(DatabaseDatasource dds) {
		if(storageDatasourceMap == null) {
			storageDatasourceMap = new HashMap<>();
		}
		StorageDatasource pojo = storageDatasourceMap.get(dds.getName());
		if(pojo == null) {
			if ("sql".equals(dds.getType()) || 
					"oracle".equalsIgnoreCase(dds.getType()) ||
					"mysql".equalsIgnoreCase(dds.getType()) ) {
				pojo = createJDBCDatasource(dds);				
				pojo.setType(dds.getType());
			}else {
				throw new MpaasBusinessException("type " + dds.getType() + " not support!!!");
			}
			// Keyed by the id, which createJDBCDatasource sets to the name, so later lookups by
			// name find this entry.
			storageDatasourceMap.put(pojo.getId(), pojo);
		}
		return pojo;
	}

	private StorageDatasource createJDBCDatasource(DatabaseDatasource dds) {
		StorageDatasource datasource = new StorageDatasource();
		datasource.setId(dds.getName());
		// A non-null JNDI name takes precedence over the url, username and password.
		if(dds.getJndi() != null) {
			JndiObjectFactoryBean factoryBean = new JndiObjectFactoryBean();
			factoryBean.setJndiName(dds.getJndi());
			factoryBean.setProxyInterface(DataSource.class);
			// Lookup is deferred, so the JNDI name is resolved when the returned proxy is first
			// used rather than here.
			factoryBean.setLookupOnStartup(false);
			try {
				factoryBean.afterPropertiesSet();
				datasource.setDatasource((DataSource) factoryBean.getObject());
			} catch (NamingException e) {
				e.printStackTrace();
				throw new MpaasRuntimeException(e);
			}
		}else {
			datasource.setDatasource(DataSourceBuilder.create().url(dds.getUrl())
					.username(dds.getUsername()).password(dds.getPassword()).build());
		}
		return datasource;
	}

}
