/*
 * Supplies shared behaviour for concrete adapters. It runs Oracle procedure calls through the
 * injected DataSource and hands batch inserts to the sql2o adapter. It also answers SQL-or-not and
 * placeholder questions from MpaasQueryConfig. Subclasses still implement the query, update,
 * delete and single insert methods.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.oracle.ProcedureExecutor;
import com.minedex.mpaas.query.util.ContextWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class DefaultDatabaseAdapter implements DatabaseAdapter {

    @Autowired
    protected MpaasQueryConfig config;
    /**
     * Optional bean; executeProcedure takes its connection from it.
     */
    @Autowired(required = false)
    private DataSource dataSource;

    @Override
    public List<Object> executeProcedure(String procOrFun, String nameWithparam, Object[] paramsOrResultType ) {
        if (! "oracle".equalsIgnoreCase(config.getDBVendor())){
             throw new UnsupportedOperationException("procedure only oracle database support");
        }
        ProcedureExecutor executor = null;
        try {
            Connection connection = dataSource.getConnection();
            executor = new ProcedureExecutor(connection);
            return executor.call(procOrFun, nameWithparam, paramsOrResultType);
        } catch (SQLException e) {
            e.printStackTrace();
             // The SQLException is rethrown unchecked with its message only, not as a cause.
             throw new MpaasRuntimeException("executeProcedure error:"+e.getMessage());
        } finally {
            try {
                if (executor != null) executor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Object> executeBatchInsert(QueryInfo tmpQuery, String sql, List<List<Parameter>> parameters, String... keyColumns) {
         if (isSqlDatabase()){
             DatabaseAdapterFactory factory=ContextWrapper.getAdapterFactory();
             DatabaseAdapter sql2o = factory.buildDatabaseAdapter("sql2o");
             return sql2o.executeBatchInsert(tmpQuery,sql,parameters,keyColumns);
         }
        return null;
    }

    @Override
    public void dataSource(StorageDatasource datasource) {

    }

    @Override
    public Boolean isSqlDatabase() {
       return config.isSqlDatabase();
    }

    @Override
    public String varformat() {
        return config.getVariableFormat();
    }

    @Override
    public DatabaseAdapter createInstance(MpaasQueryConfig config, SWordLogger logger) {
        throw new MpaasRuntimeException("createInstance no implement");
    }
}
