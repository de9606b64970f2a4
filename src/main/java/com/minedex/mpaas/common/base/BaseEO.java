/*
 * Base for entities that keeps a set of field names passed to addTransformField; a repeated name
 * is stored once.
 */
package com.minedex.mpaas.common.base;

import java.util.HashSet;
import java.util.Set;

/**
 * 实体基类，记录经BeanUtil转换赋值的字段
 */
public class BaseEO {

    private Set<String> transformFields = new HashSet<>();

    public void addTransformField(String field) {
        transformFields.add(field);
    }
}
