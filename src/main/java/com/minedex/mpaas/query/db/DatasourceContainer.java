/*
 * Keeps named storage datasources, built from indexed mpaas.datasource[n] properties or added at
 * run time. The map is created lazily on first access. At that point each consecutive entry with a
 * url is read, turned into a JDBC datasource through JNDI or DataSourceBuilder, and stored under
 * its name. toStorageDatasource returns an existing entry for a name instead of building a second
 * pool.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasBusinessException;
import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.zaxxer.hikari.HikariDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.jdbc.DatabaseDriver;
import org.springframework.core.env.Environment;
import org.springframework.jndi.JndiObjectFactoryBean;
import org.springframework.stereotype.Component;

@Component
public class DatasourceContainer {
    /**
     * Property prefix; entries are read as mpaas.datasource[0].url, mpaas.datasource[0].name and
     * so on.
     */
    public static final String LABEL="mpaas.datasource";
    @Autowired
    private Environment env;
    /**
     * Maps name or id to datasource; it is null until the first access or setStorageDatasourceMap.
     */
    private Map<String,StorageDatasource> storageDatasourceMap;

    public StorageDatasource findDatasource(String datasource) {
        return getStorageDatasourceMap().get(datasource);
    }

    /**
     * Builds the datasource for this name, or reuses an existing one, then stores it under the
     * name.
     */
    public void addDatasource(DatabaseDatasource datasource){
       getStorageDatasourceMap().put(datasource.getName(),toStorageDatasource(datasource));
    }

    /**
     * Stores a ready datasource under any id, replacing an entry with that id, without building
     * anything.
     */
    public void addDatasource(String id,StorageDatasource datasource){
        getStorageDatasourceMap().put(id,datasource);
    }

    /**
     * Synchronized so that concurrent first calls create and fill the map once; the lock covers
     * only this step, and the returned HashMap is then used directly.
     */
    private synchronized Map<String,StorageDatasource> getStorageDatasourceMap(){
        if (storageDatasourceMap==null){
            storageDatasourceMap=new HashMap<String,StorageDatasource>();
            // Runs while the lock is held; nested calls back into this method see the new non-null
            // map and do not parse again.
            parseDatasource();
        }
        return storageDatasourceMap;
    }


    /**
     * A map set here skips property parsing, since parsing runs only when the field is null.
     */
    public void setStorageDatasourceMap(Map<String, StorageDatasource> storageDatasourceMap) {
        this.storageDatasourceMap = storageDatasourceMap;
    }

    /**
     * Walks indexes 0, 1, 2 and so on, stopping at the first missing url. With entries 0 and 2
     * only, just entry 0 is loaded.
     */
    private void parseDatasource(  ) {
        int index=0;
        while (true){
            String url=env.getProperty(String.format("%s[%d].url",LABEL,index));
            if (url!=null){
                DatabaseDatasource ds=new DatabaseDatasource();
                ds.setUrl(url);
                ds.setName(envValue(index, "name"));
                ds.setPassword(envValue(index, "password"));
                ds.setType(envValue(index, "type"));
                ds.setUsername(envValue(index, "username"));
                ds.setJndi(envValue(index, "jndi"));
                // Typed lookups return null for absent keys, which leaves the pool's own default
                // in place later.
                ds.setMinPoolSize(envValue(index, "minPoolSize", Integer.class));
                ds.setMaxPoolSize(envValue(index, "maxPoolSize", Integer.class));
                ds.setConnectionTimeout(envValue(index, "connectionTimeout", Integer.class));
                // An unsupported type throws here and stops parsing of the remaining entries.
                getStorageDatasourceMap().put(ds.getName(),toStorageDatasource(ds));
                index++;
            }else{
                break;
            }
        }
    }

    private String envValue(int index, String key) {
        return env.getProperty(String.format("%s[%d].%s",LABEL,index,key));
    }

    private <T> T envValue(int index, String key, Class<T> type) {
        return env.getProperty(String.format("%s[%d].%s",LABEL,index,key), type);
    }

    /**
     * Reuses the entry for the name if one exists. Otherwise only sql (matched case-sensitively),
     * oracle or mysql types are built, and any other type throws MpaasBusinessException.
     */
    public StorageDatasource toStorageDatasource(DatabaseDatasource ds){
        if (storageDatasourceMap==null){
            storageDatasourceMap=new HashMap<String,StorageDatasource>();
        }
          StorageDatasource  sds = storageDatasourceMap.get(ds.getName());
        if (sds==null){
            if ("sql".equals(ds.getType())||"oracle".equalsIgnoreCase(ds.getType())||"mysql".equalsIgnoreCase(ds.getType())){
                sds=createJDBCDatasource(ds);
            }else{
               throw new MpaasBusinessException("type "+ds.getType()+" not support!!!");

            }
            sds.setType(ds.getType());
            // Stored under the id, which createJDBCDatasource sets to the name, so a later call
            // with the same name returns this instance.
            storageDatasourceMap.put(sds.getId(),sds);
        }
        return sds;
    }
    public StorageDatasource createJDBCDatasource(DatabaseDatasource ds) {
        StorageDatasource sds = new StorageDatasource();
        sds.setId(ds.getName());
        // A jndi value wins over url and credentials. Since lookupOnStartup is false and a
        // DataSource proxy interface is set, the lookup is deferred until the proxy is first used.
        if (ds.getJndi() != null) {

            JndiObjectFactoryBean bean = new JndiObjectFactoryBean();
            bean.setJndiName(ds.getJndi());
            bean.setProxyInterface(DataSource.class);
            bean.setLookupOnStartup(false);
            try {
                bean.afterPropertiesSet();
                sds.setDatasource((DataSource)bean.getObject());
            } catch (NamingException e) {
                e.printStackTrace();
                throw new MpaasRuntimeException(e);
            }
        }
        else {

            // Picks the driver by type: oracle and mysql use fixed class names, sql derives it
            // from the URL (e.g. a jdbc:postgresql: URL gives the PostgreSQL driver), and other
            // types throw.
            String driver="oracle.jdbc.driver.OracleDriver";
            if ("oracle".equalsIgnoreCase(ds.getType())){
                driver="oracle.jdbc.driver.OracleDriver";
            }else if ("mysql".equalsIgnoreCase(ds.getType())){
                driver="com.mysql.jdbc.Driver";
            }else if ("sql".equals(ds.getType())){
                driver=DatabaseDriver.fromJdbcUrl(ds.getUrl()).getDriverClassName();
            }else{
                throw new MpaasRuntimeException("not suuport type:"+ds.getType());
            }

            DataSource datasource=DataSourceBuilder.create()
                    .url(ds.getUrl())
                    .username(ds.getUsername())
                    .password(ds.getPassword())
                    .driverClassName(driver)
                    .build();

            // Pool sizes and timeout apply only when the built pool is Hikari and are ignored
            // otherwise; Hikari reads the timeout in milliseconds.
            if (datasource instanceof HikariDataSource){
                if (ds.getMinPoolSize()!=null){
                   ((HikariDataSource) datasource).setMinimumIdle(ds.getMinPoolSize());
                }
                if (ds.getMaxPoolSize()!=null){
                    ((HikariDataSource) datasource).setMaximumPoolSize(ds.getMaxPoolSize());
                }
                if (ds.getConnectionTimeout()!=null){
                    ((HikariDataSource) datasource).setConnectionTimeout(ds.getConnectionTimeout());
                }
            }
            sds.setDatasource(datasource);
        }
        return sds;
    }


}
