/*
 * Describes one persistent property: either a POJO field read through its reflected getter and
 * setter, or a bare column name used for RowData rows. The field constructor reads the field's
 * annotations once in init. That fixes the SQL column name, system column kind, display name,
 * column type, style, JSON deserializer and lookup, and later calls only read them. getValue,
 * getFormatValue and setValue route RowData objects by column name and all other objects through
 * the getter or setter. PojoMeta builds these objects and asks them for column names, key status
 * and system column kinds.
 */
package com.minedex.mpaas.cache;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumn;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Tag;
import com.minedex.mpaas.query.db.RowIDInfo;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.util.MpaasQueryUtil;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.springframework.core.annotation.AliasFor;

public class PojoField {
    private Field field;//原始POJO属性
    private Boolean isRowId = false;//是否主键
    /**
     * Explicit column name; stays null for a field without a non-empty Column value, and
     * getSqlColumnName then derives the name from the Java field name.
     */
    private String sqlColumnName;
    private SystemColumnType systemColumnType;
    private Method getter;
    private Method setter;
    private String displayName;
    /**
     * Defaults to DB and only Column.type changes it; isDBColumn and isQueryColumn read it.
     */
    private ColumnType columnType = ColumnType.DB;
    private Style style;
    private JsonDeserialize deserialize;
    private Lookup lookup;
    private RowIDInfo rowIDInfo;

    /**
     * Either method may be null when PojoMeta found no matching name; value access then returns
     * null or does nothing.
     */
    public PojoField(Field f, Method getter, Method setter) {
        this.field = f;
        this.getter = getter;
        this.setter = setter;
        init();
    }

    /**
     * Name-only field for RowData: field, getter and setter stay null and init is not run, so
     * columnType stays DB and every value access uses this column name.
     */
    public PojoField(String sqlColumnName) {
        this.sqlColumnName = sqlColumnName;
    }

    /**
     * Display name precedence is Style.displayName, then Column.display, then the field name,
     * because the Style check runs last; e.g. a field amount with Column display "Total" and Style
     * displayName "Sum" shows "Sum".
     */
    private void init() {
        RowID rowID = field.getAnnotation(RowID.class);
        if (rowID != null) {
            isRowId = true;
            rowIDInfo = new RowIDInfo(rowID);
        }
        if (field.getAnnotation(Column.class) != null) {
            String s = field.getAnnotation(Column.class).value();
            if (!MpaasUtil.strEmpty(s)) {
                this.sqlColumnName = s;
            }
        }
        if (field.getAnnotation(SystemColumn.class) != null) {
            this.systemColumnType = field.getAnnotation(SystemColumn.class).value();
        }
        displayName = field.getName();
        Column c = field.getAnnotation(Column.class);
        style = field.getAnnotation(Style.class);
        deserialize = field.getAnnotation(JsonDeserialize.class);
        parseLookup();
        if (c != null) {
            if (c.display() != null && c.display().trim().length() > 0) {
                displayName = c.display();
            }
            if (c.type() != null) {
                columnType = c.type();
            }
        }
        if (style != null) if (!MpaasUtil.strEmpty(style.displayName())) displayName = style.displayName();
    }

    /**
     * Uses a Lookup placed directly on the field, else the first field annotation whose type is
     * itself annotated with Lookup; the result is stored in the lookup field as well as returned.
     */
    private Lookup parseLookup() {
        lookup = field.getAnnotation(Lookup.class);
        if (lookup == null) {
            Annotation[] annotations = field.getAnnotations();
            for (Annotation annotation : annotations) {
                lookup = annotation.annotationType().getAnnotation(Lookup.class);
                if (lookup != null) {
                    Method[] methods = annotation.annotationType().getDeclaredMethods();
                    // copy @AliasFor values of the meta-annotated annotation into the Lookup proxy's member values
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(lookup);
                    Map memberValues = null;
                    try {
                        // Reads the annotation handler's private memberValues map by reflection;
                        // if that fails, building the whole PojoField aborts with
                        // MpaasRuntimeException.
                        Field declaredField = invocationHandler.getClass().getDeclaredField("memberValues");
                        declaredField.setAccessible(true);
                        memberValues = (Map) declaredField.get(invocationHandler);
                    } catch (Exception e) {
                        throw new MpaasRuntimeException(e);
                    }
                    // Values are stored under the AliasFor value as key, so getLookup reports the
                    // meta-annotated annotation's settings; an attribute whose read fails is
                    // printed and skipped.
                    for (Method m : methods) {
                        AliasFor al = m.getAnnotation(AliasFor.class);
                        if (al != null) {
                            String v = (String) al.value();
                            try {
                                memberValues.put(v, m.invoke(annotation));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (lookup != null) {
                        break;
                    }
                }
            }
        }
        return lookup;
    }

    public Object getTagValue() {
        Tag tag = field.getAnnotation(Tag.class);
        return tag == null ? null : tag.value();
    }

    /**
     * Exceptions thrown inside the getter are unwrapped to their cause and rethrown as
     * MpaasRuntimeException; with no getter the result is null.
     */
    public Object getValue(Object pojo) {
        if (pojo instanceof RowData) {
            return ((RowData) pojo).getValue(sqlColumnName);
        }
        if (getter != null) try {
            return getter.invoke(pojo);
        } catch (IllegalAccessException e) {
            throw new MpaasRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new MpaasRuntimeException(e.getTargetException());
        }
        return null;
    }

    /**
     * Only Date values are reformatted. The pattern is Style.format if non-empty, else yyyy/MM/dd
     * HH:mm:ss when JsonDeserialize names a class with simple name MpaasDateTimeDeserializer, else
     * yyyy/MM/dd; other values come back exactly as getValue returned them.
     */
    public Object getFormatValue(Object pojo) {
        if (pojo == null) {
            return null;
        }
        Object value = getValue(pojo);
        String format = "yyyy/MM/dd";
        Object result = value;
        if (value instanceof Date) {
            if (style != null && !MpaasUtil.strEmpty(style.format())) {
                format = style.format();
            } else if (deserialize != null && "MpaasDateTimeDeserializer".equals(deserialize.using().getSimpleName())) {
                format = "yyyy/MM/dd HH:mm:ss";
            }
            result = new SimpleDateFormat(format).format((Date) value);
        }
        return result;
    }

    /**
     * Mirrors getValue: RowData by column name, otherwise the setter, and nothing at all when no
     * setter was found.
     */
    public void setValue(Object pojo, Object value) {
        if (pojo instanceof RowData) {
            ((RowData) pojo).setValue(sqlColumnName, value);
            return;
        }
        if (setter != null) try {
            setter.invoke(pojo, value);
        } catch (IllegalAccessException e) {
            throw new MpaasRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new MpaasRuntimeException(e.getTargetException());
        }
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Boolean isKeyField() {
        return isRowId;
    }

    /**
     * An explicit column name always wins; otherwise the Java field name is used, passed through
     * MpaasQueryUtil.upper2Underline when the flag is true, which PojoMeta supplies from its
     * class-level Style.
     */
    public String getSqlColumnName(Boolean upper2Underline) {
        if (sqlColumnName != null) {
            return sqlColumnName;
        }
        return upper2Underline ? MpaasQueryUtil.upper2Underline(field.getName()) : field.getName();
    }

    public void setSqlColumnName(String sqlColumnName) {
        this.sqlColumnName = sqlColumnName;
    }

    public SystemColumnType getSystemColumnType() {
        return systemColumnType;
    }

    public void setSystemColumnType(SystemColumnType systemColumnType) {
        this.systemColumnType = systemColumnType;
    }

    public Method getter() {
        return getter;
    }

    public Method setter() {
        return setter;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Boolean isRowId() {
        return isRowId;
    }

    /**
     * True only for DB, while isQueryColumn also accepts CALCULATE, so calculated columns can be
     * queried but PojoMeta leaves them out of updates.
     */
    public Boolean isDBColumn() {
        return columnType == ColumnType.DB;
    }

    public Boolean isQueryColumn() {
        return columnType == ColumnType.DB || columnType == ColumnType.CALCULATE;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Lookup getLookup() {
        return lookup;
    }

    public void setRowId(Boolean rowId) {
        isRowId = rowId;
    }

    public RowIDInfo getRowIDInfo() {
        return rowIDInfo;
    }

    /**
     * A non-null RowIDInfo marks the field as a key; passing null clears the info but leaves
     * isRowId as it was.
     */
    public void setRowIDInfo(RowIDInfo rowIDInfo) {
        if (rowIDInfo != null) {
            this.isRowId = true;
        }
        this.rowIDInfo = rowIDInfo;
    }

    /**
     * Name-only fields have no Field, so their column name serves as the field name.
     */
    public String getFieldName() {
        if (field != null) {
            return field.getName();
        }
        return this.sqlColumnName;
    }
}
