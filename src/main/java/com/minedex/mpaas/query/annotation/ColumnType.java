/*
 * Kinds of column a @Column field can declare; DB is the default.
 */
package com.minedex.mpaas.query.annotation;

public enum ColumnType {
    DB, JAVA, CALCULATE
}
