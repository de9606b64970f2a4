/*
 * Runtime field annotation marking the row key; the generation type defaults to AUTO and the
 * sequence name to empty, and RowIDInfo copies both.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 主键及其生成方式 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RowID {
    RowIDType value() default RowIDType.AUTO;

    String sequence() default "";
}
