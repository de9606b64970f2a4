/*
 * Pairs a view name with SQL text; several are grouped on one type through @SQLQuery.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 视图查询的SQL */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SQL {
    String view();

    String sql();
}
