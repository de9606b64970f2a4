/*
 * Runtime-retained field annotation giving a column name, a display name and a ColumnType that
 * defaults to DB; empty strings mean unset.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 数据库列: 列名、显示名、类型 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String value() default "";

    String display() default "";

    ColumnType type() default ColumnType.DB;
}
