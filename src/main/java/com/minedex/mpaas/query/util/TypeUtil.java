/*
 * Classifies simple value types and converts a value to a requested type. convert first wraps
 * primitives and returns values that already have the target type. It then tries string, date,
 * boolean and number conversion in that order and throws for anything else.
 */
package com.minedex.mpaas.query.util;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class TypeUtil {

    /**
     * 基本类型: 原始类型及其包装类、字符串、数值、日期
     */
    public static boolean isBasicType(Class clazz) {
        // Any Number or Date subclass counts, so BigDecimal and java.sql.Timestamp are basic; null
        // is not.
        return clazz != null && (clazz.isPrimitive() || clazz == String.class || clazz == Boolean.class
                || clazz == Character.class || Number.class.isAssignableFrom(clazz)
                || Date.class.isAssignableFrom(clazz) || clazz == LocalDate.class || clazz == LocalDateTime.class);
    }

    /**
     * 将值转换为目标类型
     */
    public static Object convert(Object value, Class type) {
        // A null value, a null target or an Object target passes the value through untouched.
        if (value == null || type == null || type == Object.class) {
            return value;
        }
        // Class.isInstance is always false for a primitive class, so int must become Integer
        // before the check.
        type = wrap(type);
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        // LocalDateTime is read in the system default time zone and turned into a Date, so the
        // Date branch below can rebuild it as any Date type.
        if (value instanceof LocalDateTime) {
            value = Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (Date.class.isAssignableFrom(type) && value instanceof Date) {
            long t = ((Date) value).getTime();
            // Date targets are rebuilt from the epoch milliseconds: Timestamp and java.sql.Date
            // get their own class, and any other Date target gets a plain java.util.Date.
            return type == java.sql.Timestamp.class ? new java.sql.Timestamp(t)
                    : type == java.sql.Date.class ? new java.sql.Date(t) : new Date(t);
        }
        if (type == Boolean.class) {
            if (value instanceof Number) {
                // Numbers give true when their int value is nonzero, so 0.5 gives false because
                // intValue truncates it to 0.
                return ((Number) value).intValue() != 0;
            }
            String s = value.toString().trim();
            // Only 1, true or Y (ignoring case) give true; any other text, such as yes, gives
            // false.
            return "1".equals(s) || "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s);
        }
        if (Number.class.isAssignableFrom(type)) {
            String s = value.toString().trim();
            if (value instanceof Boolean) {
                s = ((Boolean) value) ? "1" : "0";
            }
            // Blank text yields null instead of a parse error; other non-numeric text makes the
            // BigDecimal constructor throw NumberFormatException.
            if (s.length() == 0) {
                return null;
            }
            BigDecimal n = new BigDecimal(s);
            // Narrowing goes through BigDecimal, so 3.9 to Integer gives 3 and 300 to Byte wraps
            // to 44.
            if (type == Long.class) return n.longValue();
            if (type == Integer.class) return n.intValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Float.class) return n.floatValue();
            if (type == Short.class) return n.shortValue();
            if (type == Byte.class) return n.byteValue();
            if (type == BigInteger.class) return n.toBigInteger();
            // Any other Number target, BigDecimal included, receives the BigDecimal itself.
            return n;
        }
        // Reached for targets such as LocalDate or Character, which no branch above handles.
        throw new MpaasRuntimeException("can not convert %s to %s", value.getClass().getName(), type.getName());
    }

    /**
     * Maps a primitive class to its wrapper; reference types pass through, and char falls to the
     * final Character return.
     */
    private static Class wrap(Class type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
