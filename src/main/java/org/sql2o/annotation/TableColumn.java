/*
 * Field annotation, kept at runtime for reflection, whose required value names the column the
 * field maps to.
 */
package org.sql2o.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Indexed;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Indexed
public @interface TableColumn {

    /**
     * 映射字段名称
     */
    String value();
}
