/*
 * Runtime annotation for fields or types with naming and export options; Upper2Underline defaults
 * to true and the three text options to empty.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 命名转换与导出样式 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Style {
    boolean Upper2Underline() default true;

    String displayName() default "";

    String format() default "";

    String width() default "";
}
