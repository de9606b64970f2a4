/*
 * Formats a message with String.format and prints it, to standard output for log and to standard
 * error for error.
 */
package com.minedex.mpaas.swagger.util;

public class Log {

    public static void log(String format, Object... params) {
        System.out.println(String.format(format, params));
    }

    public static void error(String format, Object... params) {
        System.err.println(String.format(format, params));
    }
}
