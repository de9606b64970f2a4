/*
 * Lets code outside Spring injection reach the application context, query configuration, adapter
 * factory and query factory through static getters. Spring builds the bean through the
 * constructor, which copies the injected objects into static fields. Until that happens, every
 * getter returns null.
 */
package com.minedex.mpaas.query.util;

import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.DatabaseAdapterFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class ContextWrapper {

    /**
     * Static so any caller can read it; each construction overwrites these values.
     */
    private static ApplicationContext context;
    private static Environment environment;
    private static MpaasQueryConfig mpaasConfig;
    private static DatabaseAdapterFactory adapterFactory;
    private static MpaasQueryFactory mpaasQueryFactory;


    @Autowired
    public ContextWrapper(ApplicationContext ac, Environment env, MpaasQueryConfig config, DatabaseAdapterFactory factory, MpaasQueryFactory mpaasQueryFactory) {
        context = ac;
        environment = env;
        mpaasConfig = config;
        adapterFactory = factory;
        ContextWrapper.mpaasQueryFactory = mpaasQueryFactory;
    }

    public static ApplicationContext getContext() {
        return ContextWrapper.context;
    }

    public static MpaasQueryConfig getMpaasConfig() {
        return ContextWrapper.mpaasConfig;
    }

    public static DatabaseAdapterFactory getAdapterFactory() {
        return ContextWrapper.adapterFactory;
    }

    public static MpaasQueryFactory getMpaasQueryFactory() {
        return mpaasQueryFactory;
    }
}
