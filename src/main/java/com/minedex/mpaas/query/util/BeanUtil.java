/*
 * Copies data between objects by matching property names through reflection. convert and
 * convertMap create the target with its no-argument constructor and pass each source field name or
 * map key to setValue. setValue reads the target's metadata from a shared MetaCache, converts the
 * value with TypeUtil to the field type, and writes it by setter or field. getValue reads by
 * getter or field, and getAllDeclaredFields supplies the names by walking the class hierarchy.
 */
package com.minedex.mpaas.query.util;

import com.minedex.mpaas.common.base.BaseEO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * bean 对象转换
 */
public class BeanUtil {


    /**
     * Looked up by class and field name from both getValue and setValue.
     */
    private static final MetaCache cache = new MetaCache();


    /**
     * Null or empty input returns the shared immutable empty list, so callers must not add to it;
     * an item whose conversion fails can appear as null.
     */
    public static <T> List<T> convertArray(Collection items, Class<T> clazz) {
        if (null == items || items.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        List<T> result = new ArrayList<T>();
        for (Object item : items) {
            result.add(BeanUtil.convert(item, clazz));
        }
        return result;
    }


    /**
     * 转换对象类型,属性一致
     */
    public static <T> T convert(Object src, Class<T> clazz) {
        // On failure the error is printed and the result is null if construction failed, or an
        // object with only some fields set if copying failed.
        T item = null;
        try {
            item = (T) Class.forName(clazz.getName()).newInstance();
            // Source field names with no matching target field are skipped by setValue.
            List<Field> fs = getAllDeclaredFields(src.getClass());
            for (Field f : fs) {
                BeanUtil.setValue(item, f.getName(), BeanUtil.getValue(src, f.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * Map 转换为对象,键名与属性一致
     */
    public static <T> T convertMap(Map<String, Object> src, Class<T> clazz) {
        T item = null;
        try {
            // Keys without a matching target field are ignored by setValue.
            item = (T) Class.forName(clazz.getName()).newInstance();
            for (String key : src.keySet()) {
                BeanUtil.setValue(item, key, src.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * 获取所有成员属性
     */
    public static List<Field> getAllDeclaredFields(Class clazz) {
        // Recursion stops at Object; a class's own fields, static ones included, come before its
        // superclasses' fields.
        if (clazz == Object.class) {
            return Collections.EMPTY_LIST;
        }
        List<Field> all = new ArrayList<>();
        all.addAll(Arrays.asList(clazz.getDeclaredFields()));
        all.addAll(getAllDeclaredFields(clazz.getSuperclass()));
        return all;
    }


    /**
     * 取getter 值
     */
    public static Object getValue(Object src, String fieldName) {
        // Returns null for a null source, a missing field or any reflection failure; a getter wins
        // over direct field access.
        if (null == src) {
            return null;
        }
        MetaInfo meta = cache.get(src.getClass(), fieldName);
        Object value = null;
        try {
            if (meta.getGetter() != null) {
                value = meta.getGetter().invoke(src);
            } else {
                Field field = meta.getField();
                value = field == null ? null : field.get(src);
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 通过 setter 设值
     */
    public static void setValue(Object src, String fieldName, Object value) {
        if (null == src) {
            return;
        }
        MetaInfo meta = cache.get(src.getClass(), fieldName);
        // Names with no field are skipped silently, even when a setter exists.
        if (meta.getField() == null) {
            return;
        }
        try {
            // Both paths convert the value to the declared field type with TypeUtil before
            // writing.
            if (meta.getSetter() != null) {
                meta.getSetter().setAccessible(true);
                meta.getSetter().invoke(src, TypeUtil.convert(value, meta.getField().getType()));
            } else {
                meta.getField().setAccessible(true);
                meta.getField().set(src, TypeUtil.convert(value, meta.getField().getType()));
            }
            // Each written field name is recorded on BaseEO targets through addTransformField;
            // this is skipped when the write throws.
            if (src instanceof BaseEO) {
                ((BaseEO) src).addTransformField(meta.getFieldName());
            }
        } catch (Exception ex) {
            // A failed write only logs a warning with value, target and reason, and the caller is
            // not told.
            Logger.getLogger(BeanUtil.class.getName()).warning(String.format("无法实现 %s 到 %s 的值转换，原因:%s", value, src.getClass() + "." + fieldName, ex.getMessage()));
        }
    }


}
