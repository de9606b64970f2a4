/*
 * Keeps one PojoMeta per class, keyed by class name; on a miss evaluate builds it from the class
 * passed as the parameter.
 */
package com.minedex.mpaas.pojo;

import org.sql2o.tools.AbstractCache;

public class PojoCache extends AbstractCache<String, PojoMeta, Object> {

    @Override
    protected PojoMeta evaluate(String key, Object param) {
        return new PojoMeta(param);
    }

    private static PojoCache pojoCache;

    public static PojoCache cache(){
        // The shared instance is created on first use.
        if(pojoCache == null){
            pojoCache = new PojoCache();
        }
        return pojoCache;
    }

    public static PojoMeta get(Class clazz){

        return cache().get(clazz.getName(),clazz);
    }
}
