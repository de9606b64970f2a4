/*
 * Runtime field annotation with two required names, from and to, pairing a field of this object
 * with a field of the linked table.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 钻取: 本对象from字段的值对应关联表的to字段 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Link {
    String from();

    String to();
}
