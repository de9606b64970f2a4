/*
 * Immutable holder pairing one reflected field with its getter and setter methods; all three
 * references are fixed at construction and returned unchanged.
 */
package com.minedex.mpaas.query.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 一个类的一个属性: 字段与其getter/setter
 */
public class MetaInfo {
    private final Field field;
    private final Method getter;
    private final Method setter;

    public MetaInfo(Field field, Method getter, Method setter) {
        this.field = field;
        this.getter = getter;
        this.setter = setter;
    }

    public Field getField() {
        return field;
    }

    public Method getGetter() {
        return getter;
    }

    public Method getSetter() {
        return setter;
    }

    /**
     * Returns null instead of throwing when the holder was built without a field.
     */
    public String getFieldName() {
        return field == null ? null : field.getName();
    }
}
