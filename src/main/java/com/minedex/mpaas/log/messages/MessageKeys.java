/*
 * Codes used as keys in the Messages resource bundles; they are passed to SWordLogger.exception
 * and MpaasRuntimeException.fromCode.
 */
package com.minedex.mpaas.log.messages;

public class MessageKeys {
    public static final String NO_TABLE_NAME = "SW-180226";
    public static final String UPDATE_NO_WHERE = "SW-180227";
    public static final String NO_POJO = "SW-180228";
    public static final String DELETE_NO_WHERE = "SW-180229";
}
