/*
 * Runtime annotation for fields or types with four required names; LookupInfo wraps it and
 * LookupHandler uses it to build its select and match rows.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 值列表: 以pojoField的值匹配table的tableField, 取valueField填充 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Lookup {
    String table();

    String tableField();

    String pojoField();

    String valueField();
}
