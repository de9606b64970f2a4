/*
 * Runtime-retained field annotation carrying one required SystemColumnType, with no default.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 系统字段, 插入或更新时自动赋值 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemColumn {
    SystemColumnType value();
}
