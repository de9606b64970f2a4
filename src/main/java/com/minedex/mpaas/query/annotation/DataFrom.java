/*
 * Runtime field annotation naming a source table or an eo class, plus column and where text; every
 * member defaults to empty or Object.class.
 */
package com.minedex.mpaas.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 外链数据: 查询后从table(或eo的表)按where取column填充此字段, where中#field引用本对象的字段 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataFrom {
    String table() default "";

    Class eo() default Object.class;

    String column() default "";

    String where() default "";
}
