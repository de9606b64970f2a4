/*
 * Resolves a property name to its field, getter and setter for a class, and memoizes each result
 * per class name and requested name; field names match with underscores removed and case ignored.
 */
package com.minedex.mpaas.query.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BeanUtil的属性缓存; 属性名不分大小写与下划线(user_name对应userName)
 */
public class MetaCache {

    private final Map<String, MetaInfo> cache = new ConcurrentHashMap<>();

    public MetaInfo get(Class clazz, String name) {
        // The requested name is part of the key, so "user_name" and "userName" get separate
        // entries even though both resolve to the same field.
        return cache.computeIfAbsent(clazz.getName() + "#" + name, k -> build(clazz, name));
    }

    private MetaInfo build(Class clazz, String name) {
        String key = normalize(name);
        for (Field f : BeanUtil.getAllDeclaredFields(clazz)) {
            if (normalize(f.getName()).equals(key)) {
                return new MetaInfo(f, method(clazz, f, "get", "is"), method(clazz, f, "set"));
            }
        }
        // A miss is cached too, as an all-null MetaInfo, so an unknown name is searched for only
        // once.
        return new MetaInfo(null, null, null);
    }

    private Method method(Class clazz, Field f, String... prefixes) {
        for (Method m : clazz.getMethods()) {
            for (String prefix : prefixes) {
                // Compares the prefix plus the field's own name, ignoring case, so a field named
                // user_name needs getUser_name rather than getUserName.
                if (m.getName().equalsIgnoreCase(prefix + f.getName())
                        && m.getParameterCount() == (prefix.equals("set") ? 1 : 0)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static String normalize(String name) {
        return name.replace("_", "").toLowerCase();
    }
}
