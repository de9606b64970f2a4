/*
 * Wraps one reflected pojo field with its getter and setter, reading the field's annotations once
 * at construction to fix key status, column name, system-column role, display name, column type,
 * style and JSON deserializer. Callers then read and write the field through these accessors, with
 * reflection errors rethrown as MpaasRuntimeException. They also ask which SQL column name and
 * which kind of column the field maps to.
 */
package com.minedex.mpaas.cache;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumn;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Tag;
import com.minedex.mpaas.query.util.MpaasQueryUtil;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * mpaas java框架对象pojo属性的描述抽象
 * 包含了field对象以及get、set方法
 * 提供了字段属性反射赋值管理接口
 */
public class PojoField {


    private Field field;
    private Boolean isRowId;
    /**
     * Set only from a non-empty Column value; stays null otherwise, so getSqlColumnName derives
     * the name from the field name.
     */
    private String sqlColumnName;
    /**
     * Null when the field has no SystemColumn annotation; PojoMeta uses a non-null value to fill
     * audit and version columns.
     */
    private SystemColumnType systemColumnType;
    /**
     * Either accessor may be null when no matching method was found; getValue and setValue then do
     * nothing.
     */
    private Method getter;
    private Method setter;
    private String displayName;
    private ColumnType columnType;
    private Style style ;
    private JsonDeserialize deserialize ;

    /**
     * All annotation-derived state is computed here once, so a later setField does not refresh
     * isRowId, column name, style or the other derived values.
     */
    public PojoField(Field f, Method getter, Method setter) {
        this.field = f;
        this.getter = getter;
        this.setter = setter;
        init();
    }



    private void init() {
        isRowId = field.getAnnotation(RowID.class) != null ? true : false;
        if (field.getAnnotation(Column.class) != null) {
            String s = field.getAnnotation(Column.class).value();
            if (!MpaasUtil.strEmpty(s)) {
                sqlColumnName = s;
            }
        }

        if (field.getAnnotation(SystemColumn.class) != null) {
            systemColumnType = field.getAnnotation(SystemColumn.class).value();
        }

        // Display name precedence is the field name, then a non-blank Column.display, then a
        // non-empty Style.displayName, which wins when both are given.
        displayName = field.getName() ;
        // Fields without a Column annotation, or whose Column.type is null, count as DB columns.
        columnType = ColumnType.DB ;
        Column c = field.getAnnotation(Column.class) ;
        style = field.getAnnotation(Style.class) ;
        deserialize = field.getAnnotation(JsonDeserialize.class) ;
        if (c != null){
            if (c.display() != null && c.display().trim().length() > 0)displayName = c.display() ;
            if (c.type() != null )columnType = c.type() ;
        }

        if (style != null && !MpaasUtil.strEmpty(style.displayName()))displayName = style.displayName() ;

    }


    /**
     * 返回字段上Tag注解的值，没有注解时返回null
     * @return
     */
    public Object getTagValue(){
        Tag tag = field.getAnnotation(Tag.class) ;
        return tag == null ?  null : tag.value() ;
    }

    /**
     * 根据指定对象和方法自动返回被调用方法的值
     * @param pojo
     * @return
     */
    public Object getValue(Object pojo){
        // With no getter the result is null, the same as a property whose value is null.
        if (this.getter != null){
            try {
                return this.getter.invoke(pojo) ;
            } catch (IllegalAccessException e) {
                throw new MpaasRuntimeException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the exception thrown by the getter itself, so callers see the real cause
                // rather than the reflection wrapper.
                throw new MpaasRuntimeException(e.getTargetException());
            }
        }
       return null ;
    }



    /**
     * 返回指定对象中该字段的值，日期类型按格式转换为字符串
     * @param pojo
     * @return
     */
    public Object getFormatValue(Object pojo){
        // A null pojo short-circuits to null before any reflection.
        if (pojo == null)return null ;
        Object  value = getValue(pojo) ;
        // Date pattern precedence is a non-empty Style.format, then the date-time pattern when the
        // field's Jackson deserializer class is named MpaasDateTimeDeserializer, then this
        // date-only default; non-Date values are returned unchanged.
        String value_pattern = "yyyy/MM/dd";

        if (value instanceof Date){
            if (style != null && !MpaasUtil.strEmpty(style.format())){
                value_pattern = style.format();
            }else if (deserialize != null && "MpaasDateTimeDeserializer".equals(deserialize.using().getSimpleName())){
                value_pattern = "yyyy/MM/dd HH:mm:ss";
            }
            // A new SimpleDateFormat is made on each call, and the result is a String, so callers
            // get a different type back for Date fields.
            value = new SimpleDateFormat(value_pattern).format((Date)value) ;
        }
        return value  ;
    }

    /**
     * 根据指定对象、已知方法、需要赋值的参数来执行
     * @param pojo
     */
    public void setValue(Object pojo,Object value){
        // With no setter the assignment is silently skipped; a value that does not match the
        // setter parameter makes invoke throw IllegalArgumentException, which is not caught here.
        if (this.setter != null){
            try {
                this.setter.invoke(pojo,value) ;
            } catch (IllegalAccessException e) {
                throw new MpaasRuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new MpaasRuntimeException(e.getTargetException());
            }
        }
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * Returns the same value as isRowId: true when the field carries RowID.
     */
    public Boolean isKeyField() {
        return isRowId;
    }

    /**
     * An explicit Column value always wins; otherwise the field name is returned unchanged, or
     * converted by upper2Underline when the flag is true.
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

    public Boolean isDBColumn() {
        return columnType == ColumnType.DB;
    }

    /**
     * Calculated columns can be queried but fail isDBColumn, so PojoMeta leaves them out of
     * updates and out of getDatabaseFields.
     */
    public Boolean isQueryColumn(){
        return columnType == ColumnType.DB || columnType == ColumnType.CALCULATE ;
    }


    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
