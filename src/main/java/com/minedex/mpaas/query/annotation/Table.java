/*
 * Runtime type annotation with a required table name; the two state values default to the strings
 * "1" and "0".
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 表名; stateEnable/stateDisable为软删除STATE字段的有效、无效值 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String value();

    String stateEnable() default "1";

    String stateDisable() default "0";
}
