/*
 * Contract for pojos that can report a row key through pojoId().
 */
package com.minedex.mpaas.query.model;

public interface BasePojo {
    /**
     * 加密后的主键, 没有时为null
     */
    Object pojoId();
}
