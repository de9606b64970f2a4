/*
 * Keeps one lazily created Cache instance, built under a lock on first access; on a lookup miss,
 * sql2o's AbstractCache calls evaluate, which builds a PojoMeta from the class key and ignores the
 * String parameter.
 */
package com.minedex.mpaas.cache;

import org.sql2o.tools.AbstractCache;

/**
 * PojoMeta单例缓存
 */
public class Cache extends AbstractCache<Class, PojoMeta, String> {

    private static Cache cache ;

    @Override
    protected PojoMeta evaluate(Class key, String param) {
        return new PojoMeta(key);
    }

    public static synchronized Cache cache(){
        if (cache == null){
            cache = new Cache();
        }
        return cache ;
    }
}
