/*
 * Creates the dialect matching a vendor name, with a new instance on each call except MongoDB,
 * which returns the injected NOSQL_DIALECT bean.
 */
package com.minedex.mpaas.query.db;

import com.minedex.mpaas.query.conf.MpaasQueryConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DialectFactory {
    @Autowired
    private MpaasQueryConfig config;
    @Autowired(required = false)
    @Qualifier("NOSQL_DIALECT")
    private Dialect nosqlDialect;
    public DialectFactory() {
    }

    /**
     * Uses the configured or URL-guessed vendor. A URL containing oracle yields OracleDialect, and
     * an empty vendor with any other URL gives mysql, which matches MySql case-insensitively.
     */
    public Dialect buildDatabaseDialect() {
        String  dbVendor=config.getDBVendor();
        return buildDatabaseDialect(dbVendor);
    }

    public  Dialect  buildMultiDatabaseDialect(String type) {
            return buildDatabaseDialect(type);
    }


    /**
     * Unknown or null names fall back to OracleDialect; MongoDB yields null when no NOSQL_DIALECT
     * bean exists.
     */
    private Dialect buildDatabaseDialect(String type) {
        if (Dialect.ORACLE.equalsIgnoreCase(type)) {
            return new OracleDialect();
        } else if (Dialect.MYSQL.equalsIgnoreCase(type)) {
            return new MySqlDialect();
        } else if (Dialect.MONGODB.equalsIgnoreCase(type)) {
            return nosqlDialect;
        } else if (Dialect.POSTGRESQL.equalsIgnoreCase(type)) {
            return new PostgreSqlDialect();
        } else if (Dialect.MSSQL.equalsIgnoreCase(type)) {
            return new MSSQLServerDialect();
        }
        return new OracleDialect();
    }
}
