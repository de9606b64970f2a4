/*
 * Keeps one lazily created shared cache whose evaluate builds a PojoMeta from the parameter
 * supplied with each string key.
 */
package com.minedex.mpaas.cache;

import org.sql2o.tools.AbstractCache;

public class Cache extends AbstractCache<String, PojoMeta, Object> {
    private static Cache cache;

    @Override
    protected PojoMeta evaluate(String key, Object param) {
        return new PojoMeta(param);
    }

    public static Cache cache() {
        if (cache == null) {
            cache = new Cache();
        }
        return cache;
    }
}
