/*
 * Runs SQL built elsewhere against a relational database through sql2o, binding named parameters
 * and mapping result columns onto POJO fields. Each public operation opens its own connection from
 * getConnection, which uses an assigned DataSource when one was set and the injected Sql2o
 * otherwise, and closes it in a finally block. Reads register column mappings, bind parameters and
 * fetch, and typed reads also pass their rows to LookupHandler. Writes switch off auto-commit and
 * commit only after the statement succeeds, while the insert paths roll back on failure and return
 * generated keys.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.log.messages.MessageKeys;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.lookup.LookupHandler;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;

@Component
public class Sql2ODatabaseAdapter extends DefaultDatabaseAdapter {

    /**
     * Optional injection; while no DataSource has been assigned, every connection is opened from
     * this instance.
     */
    @Autowired(required = false)
    private Sql2o sql2o;

    /**
     * Optional injection; logger() sets it for instances built outside Spring.
     */
    @Autowired(required = false)
    private SWordLogger logger;

    /**
     * Set through dataSource(); once non-null it takes precedence over sql2o on every later call.
     */
    private DataSource dataSource;

    @Override
    public <T> List<T> executeQuery(QueryInfo queryInfo, String sql, List<Parameter> params, Class<T> result) {
        Connection conn = getConnection();
        try {
            logger.debug("executeQuery sql==>%s", sql);
            Query query = conn.createQuery(sql, false);
            query = columnMap(query, queryInfo);
            query.throwOnMappingFailure(false);//分页等附加的列(如oracle的rn)不对应属性

            // A Style annotation with Upper2Underline true makes setCaseSensitive receive false.
            // Without the annotation, or with the flag false, the query keeps sql2o's default.
            if (queryInfo.getPojoMeta() != null && queryInfo.getPojoMeta().getPojo() != null) {
                Style style = queryInfo.getPojoMeta().getPojo().getAnnotation(Style.class);
                if (style != null && style.Upper2Underline()) {
                    query.setCaseSensitive(!style.Upper2Underline());
                }
            }
            // Null params means nothing is bound, which is how KeyHandler runs its key-generating
            // SQL.
            if (params != null) {
                for (Parameter p : params) {
                    query.addParameter(p.getName(), p.getValue());
                }
            }
            List<T> rows = query.executeAndFetch(result);
            // A null result class or java.lang.Long skips lookup handling, so a scalar key query
            // returns the raw fetched values.
            if (result != null && !"java.lang.Long".equals(result.getName())) {
                rows = lookupHandle(queryInfo, rows);
            }
            return rows;
        } catch (Exception e) {
            throw new MpaasRuntimeException(e);
        } finally {
            conn.close();
        }

    }

    /**
     * LookupHandler receives the pojo meta, the rows and the adapter from QueryInfo, and execute()
     * runs on those rows; the same list object that was passed in is returned.
     */
    private <T> List<T> lookupHandle(QueryInfo info, List<T> data) {
        LookupHandler handler = new LookupHandler<>(info.getPojoMeta(), data, info.getDbAdapter());
        handler.execute();
        return data;
    }

    @Override
    public List<Map<String, Object>> executeQueryAsList(QueryInfo queryInfo, String sql, List<Parameter> params) {
        Connection conn = getConnection();
        try {
            logger.debug("executeQueryAsList sql==>%s", sql);
            Query query = conn.createQuery(sql, false);
            query = columnMap(query, queryInfo);
            for (Parameter p : params) {
                query.addParameter(p.getName(), p.getValue());
            }
            // executeAndFetchTable().asList() yields one map per row keyed by column name, so no
            // POJO binding is needed.
            return query.executeAndFetchTable().asList();
        } catch (Exception e) {
            throw new MpaasRuntimeException(e);
        } finally {
            conn.close();
        }
    }

    @Override
    public int executeDelete(QueryInfo queryInfo, String sql, List<Parameter> params) {
        logger.debug("executeDelete sql==>%s", sql);
        //检查是否有where条件语句，如果没有，禁止操作。
        if (params == null || params.size() == 0) {
            queryInfo.getClauses();
            // Without parameters the statement runs only if its text contains the lowercase
            // substring where. The test is case-sensitive, so DELETE FROM t WHERE id = 1 with no
            // params reaches the exception, while a delete with parameters is never checked.
            if (sql.contains("where"))
                return executeUpdate(queryInfo, sql, params);
            throw MpaasRuntimeException.fromCode(MessageKeys.DELETE_NO_WHERE);
        } else {
            return executeUpdate(queryInfo, sql, params);
        }
    }

    @Override
    public int executeUpdate(QueryInfo queryInfo, String sql, List<Parameter> params) {
        logger.debug("executeUpdate sql==>%s", sql);
        Connection conn = getConnection();
        try {
            logger.info(sql);
            // With auto-commit off, the change is committed only after executeUpdate returns; on
            // an exception no commit runs and the connection is closed in finally.
            conn.getJdbcConnection().setAutoCommit(false);
            Query query = conn.createQuery(sql, false);
            query = columnMap(query, queryInfo);
            if (params != null) {
                for (Parameter p : params) {
                    query.addParameter(p.getName(), p.getValue());
                }
            }
            // getResult() is the affected-row count reported by the driver.
            int result = query.executeUpdate().getResult();
            conn.commit();
            return result;
        } catch (Exception e) {
            throw new MpaasRuntimeException(e);
        } finally {
            conn.close();
        }
    }

    @Override
    public Object executeInsert(QueryInfo queryInfo, String sql, List<Parameter> params, String... keyColumns) {
        logger.debug("executeInsert sql==>%s", sql);
        Connection conn = getConnection();
        // Null or all-null key columns collapse to an empty array; for example {null, null}
        // becomes String[0].
        if (keyColumns == null || Arrays.stream(keyColumns).noneMatch(Objects::nonNull)) keyColumns = new String[0];
        Object key = null;
        try {
            logger.info(sql);
            conn.getJdbcConnection().setAutoCommit(false);
            // The true flag asks sql2o to return generated keys, which getKey() reads after the
            // update.
            Query query = conn.createQuery(sql, true);
            query = columnMap(query, queryInfo);
            for (Parameter p : params) {
                query.addParameter(p.getName(), p.getValue());
            }
            if (keyColumns != null) {
                key = query.executeUpdate().getKey();
            }
            conn.commit();
            return key;
        } catch (Exception e) {
            // Rollback undoes the uncommitted insert before the failure is wrapped and rethrown.
            conn.rollback();
            throw new MpaasRuntimeException(e);
        } finally {
            conn.close();
        }
    }

    @Override
    public List<Object> executeBatchInsert(QueryInfo queryInfo, String sql, List<List<Parameter>> paramsList, String... keyColumns) {
        logger.debug("executeBatchInsert sql==>%s", sql);
        Connection conn = getConnection();
        if (keyColumns == null) keyColumns = new String[0];
        List<Object> keys = new ArrayList<>();
        try {
            logger.info(sql);
            conn.getJdbcConnection().setAutoCommit(false);
            Query query = conn.createQuery(sql, true);
            query = columnMap(query, queryInfo);
            // Each inner list binds one row's values and addToBatch records it, so N parameter
            // lists give N batched statements sent by one executeBatch.
            for (List<Parameter> params : paramsList) {
                for (Parameter p : params) {
                    query.addParameter(p.getName(), p.getValue());
                }
                query.addToBatch();
            }
            query.executeBatch();
            conn.commit();
            // Generated keys are read from the connection after the commit and appended to the
            // returned list; on failure the exception is rethrown and no list is returned.
            Object[] ks = conn.getKeys();
            if (keys != null) {
                keys.addAll(Arrays.asList(ks));
            }
        } catch (Exception e) {
            conn.rollback();
            throw new MpaasRuntimeException(e);
        } finally {
            conn.close();
        }
        return keys;
    }

    /**
     * Builds a new Sql2o around the assigned DataSource on every call; with no DataSource the
     * injected Sql2o opens the connection.
     */
    private Connection getConnection() {
        if (dataSource == null) {
            return sql2o.open();
        }
        return new Sql2o(dataSource).open();
    }

    @Override
    public void dataSource(StorageDatasource dataSource) {
        // The stored object must be a javax.sql.DataSource, otherwise the cast throws
        // ClassCastException.
        this.dataSource = (DataSource) dataSource.getDatasource();
    }

    public Sql2ODatabaseAdapter logger(SWordLogger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * Fluent setter for instances created outside Spring; config is the field inherited from
     * DefaultDatabaseAdapter.
     */
    public Sql2ODatabaseAdapter config(MpaasQueryConfig config) {
        this.config = config;
        return this;
    }


    @Override
    public Boolean isSqlDatabase() {
        return true;
    }

    @Override
    public String varformat() {
        // Placeholder pattern for named parameters: formatting the name id gives :id, the form
        // addParameter binds by name.
        return ":%s";
    }

    /**
     * Registers one column-to-field mapping per POJO field, always with the column name produced
     * by getSqlColumnName(true); without pojo meta or fields the query is returned unchanged.
     */
    private Query columnMap(Query query, QueryInfo info) {
        if (info.getPojoMeta() != null && info.getPojoMeta().getPojoFields() != null) {
            List<PojoField> fields = info.getPojoMeta().getPojoFields();
            for (PojoField f : fields) {
                query.addColumnMapping(f.getSqlColumnName(true), f.getFieldName());
            }
        } else {
            return query;
        }
        return query;
    }

}
