/*
 * Static helpers: a blank-string test, full stack trace text and random 32-character keys.
 */
package com.minedex.mpaas.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class MpaasUtil {

    /**
     * True for null, empty and whitespace-only input, so "  " counts as empty.
     */
    public static boolean strEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 异常的完整堆栈文本
     */
    public static String getThrowableDetail(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String generateUniqueKey() {
        // A random UUID string is 36 characters including 4 hyphens; removing them leaves 32
        // lowercase hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
