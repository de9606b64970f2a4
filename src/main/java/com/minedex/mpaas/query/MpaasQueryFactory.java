/*
 * Spring component that hands out a new MpaasQuery on every buildQuery call, passing it the
 * injected dialect factory, adapter factory, config and logger.
 */
package com.minedex.mpaas.query;

import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.DatabaseAdapterFactory;
import com.minedex.mpaas.query.db.DialectFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 每次查询取一个新的MpaasQuery
 */
@Component
public class MpaasQueryFactory {
    @Autowired
    private DialectFactory dialectFactory;
    @Autowired
    private DatabaseAdapterFactory databaseAdapterFactory;
    @Autowired
    private MpaasQueryConfig config;
    @Autowired
    private SWordLogger logger;

    /**
     * Each call constructs a new instance; callers chain their settings on it and run one
     * operation, as MpaasUserDAO does.
     */
    public MpaasQuery buildQuery() {
        return new MpaasQuery(dialectFactory, databaseAdapterFactory, config, logger);
    }
}
