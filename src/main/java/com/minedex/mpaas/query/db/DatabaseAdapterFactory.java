/*
 * Picks a database adapter either from the shared injected beans or by building a new one for an
 * extra datasource. The shared path keys on the adapter name in MpaasQueryConfig. The
 * multi-datasource path keys on the datasource type and gives each new SQL adapter the same config
 * and logger.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.mybatis.MybatisDatabaseAdapter;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DatabaseAdapterFactory {

    /**
     * Optional beans; a missing one leaves its field null, and the matching name then yields null.
     */
    @Autowired(required = false)
    private Sql2ODatabaseAdapter sql2ODatabaseAdapter;
    @Autowired(required = false)
    private MybatisDatabaseAdapter mybatisDatabaseAdapter;
    @Autowired(required = false)
    @Qualifier("NOSQL_ADAPTER")
    private DatabaseAdapter nosqlAdapter;

    @Autowired
    private SWordLogger logger;
    @Autowired
    private MpaasQueryConfig config;


    public DatabaseAdapter buildDatabaseAdapter(){
        return buildDatabaseAdapter(config.DB_ADAPTER);
    }

    /**
     * Unrecognised or null names fall back to the sql2o bean; for example, jdbc returns
     * sql2ODatabaseAdapter.
     */
    public DatabaseAdapter buildDatabaseAdapter(String type){
        if ("sql2o".equalsIgnoreCase(type)){
            return sql2ODatabaseAdapter;
        }else if ("mybatis".equalsIgnoreCase(type)){
             return mybatisDatabaseAdapter;
        }
        else if ("nosql".equalsIgnoreCase(type)){
            return nosqlAdapter;
        }
        return sql2ODatabaseAdapter;
    }

    /**
     * Builds a new adapter per call rather than returning a shared bean. Oracle, mysql, sql, sql2o
     * or any unknown type get a new Sql2O adapter, while mongodb and nosql ask the NOSQL_ADAPTER
     * bean to create one.
     */
    public DatabaseAdapter buildMultiDatasourceAdapter(String type){
        if ("sql2o".equalsIgnoreCase(type)||"sql".equalsIgnoreCase(type)  ||"oracle".equalsIgnoreCase(type)||"mysql".equalsIgnoreCase(type)){
            return new Sql2ODatabaseAdapter().config(config).logger(logger);
       }
       else if ("mongodb".equalsIgnoreCase(type)){
           return nosqlAdapter.createInstance(config,logger);
        }
        else if ("nosql".equalsIgnoreCase(type)){
            return nosqlAdapter.createInstance(config,logger);
        }
        return new Sql2ODatabaseAdapter().config(config).logger(logger);
    }


}
