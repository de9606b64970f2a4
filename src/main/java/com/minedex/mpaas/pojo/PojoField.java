/*
 * Describes one column of a mapped entity and reads or writes its value. Built from a Java field
 * and its accessors, init reads the field's annotations once to settle the column name, display
 * name, column type and row-id, tenant or other system role. Built from a bare name, it stands for
 * one key of a RowData row. PojoMeta builds these and asks them which columns to query, update or
 * key on.
 */
package com.minedex.mpaas.pojo;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.DataFrom;
import com.minedex.mpaas.query.annotation.Link;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumn;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Tag;
import com.minedex.mpaas.query.db.RowIDInfo;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.util.MpaasQueryUtil;
import com.minedex.mpaas.query.util.TypeUtil;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PojoField {
     private Field field;
    /**
     * True when the field carries RowID or a non-null RowIDInfo is set later; isKeyField and
     * isRowId both return it.
     */
    private Boolean isRowId = false;
    private String sqlColumnName;
    private SystemColumnType systemColumnType;
    private Method getter;
    private Method setter;
    private String displayName;
    /**
     * Defaults to DB; Column.type may change it, and a DataFrom annotation always forces JAVA.
     */
    private ColumnType columnType = ColumnType.DB;
    private Style style;
    private JsonDeserialize deserialize;
    private Lookup lookup;
    private Link link;
    private RowIDInfo rowIDInfo;
    private Boolean isTenant = false;
    private DataFrom dataFrom;

    private Tag tag;
    /**
     * Picks how init derives a missing column name; PojoMeta passes its class-level
     * upper2Underline flag here.
     */
    private Boolean camelConvert;



    public PojoField(Field f, Method getter, Method setter,Boolean camelConvert){
        this.field = f;
        this.getter = getter;
        this.setter = setter;
        this.camelConvert = camelConvert;
        init();
    }
    /**
     * Name-only form used for RowData keys: field, getter and setter stay null, so getValue and
     * setValue work only on RowData objects and getFieldName returns this name.
     */
    public PojoField(String name){
        this.sqlColumnName = name;
    }
    /**
     * Annotation order sets precedence: a non-empty Column value fixes the column name, otherwise
     * one is derived from the field name; the display name starts as the field name, is replaced
     * by a non-blank Column.display and then by a non-empty Style.displayName, so Style wins.
     */
    private void init(){
        RowID rowID = field.getAnnotation(RowID.class);

        if(rowID!=null){
            isRowId = true;
            rowIDInfo = new RowIDInfo(rowID);
        }
        if(field.getAnnotation(Column.class)!=null){
            String s = field.getAnnotation(Column.class).value();
            if(!MpaasUtil.strEmpty(s))
                sqlColumnName = s;
        }
        if(field.getAnnotation(SystemColumn.class)!=null) {
            systemColumnType = field.getAnnotation(SystemColumn.class).value();
            if(systemColumnType == SystemColumnType.TENANT)
                isTenant = true;
        }
        displayName = field.getName();
        Column c = field.getAnnotation(Column.class);
        style = field.getAnnotation(Style.class);
        deserialize = field.getAnnotation(JsonDeserialize.class);
        if(sqlColumnName == null){
            // Example: field userName becomes username when camelConvert is false; when true the
            // name goes through MpaasQueryUtil.camelConvert instead.
            sqlColumnName = camelConvert? MpaasQueryUtil.camelConvert(field.getName()):field.getName().toLowerCase();
        }
        if(c!=null){
            if(c.display() != null && c.display().trim().length()>0){
                displayName = c.display();
            }
            if(c.type()!=null){
                columnType = c.type();
            }
        }
        if(style != null && !MpaasUtil.strEmpty(style.displayName())){
            displayName = style.displayName();
        }

        lookup = field.getAnnotation(Lookup.class);
        link = field.getAnnotation(Link.class);
        tag = field.getAnnotation(Tag.class);
        dataFrom = field.getAnnotation(DataFrom.class);
        // Checked last so that DataFrom overrides any type given by Column.
        if(dataFrom != null){
            columnType = ColumnType.JAVA;
        }
    }

    public Object getTagValue(){
        Tag tag = field.getAnnotation(Tag.class);
        return tag == null?null:tag.value();
    }

    /**
     * RowData is read by column name, anything else through the getter; a field without a getter
     * yields null. The getter's own exception is unwrapped from InvocationTargetException before
     * being wrapped in MpaasRuntimeException.
     */
    public Object getValue(Object pojo){
        if(pojo instanceof RowData){
            return ((RowData) pojo).getValue(sqlColumnName);
        }else if(getter != null){
            try {
                return getter.invoke(pojo);
            } catch (IllegalAccessException e) {
                throw new MpaasRuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new MpaasRuntimeException(e.getTargetException());
            }
        }
        return null;
    }

    /**
     * Only Date values are formatted. The pattern is Style.format when non-empty, else a date-time
     * pattern when JsonDeserialize uses a class named MpaasDateTimeDeserializer, else date only; a
     * Date field with neither annotation yields year/month/day with no time.
     */
    public Object getFormatValue(Object pojo){
        if(pojo == null) return null;
        Object value = getValue(pojo);
        String format = "yyyy/MM/dd";
        Object result = value;
        if(value instanceof Date){
            if(style != null && !MpaasUtil.strEmpty(style.format())){
                format = style.format();
            }else if(deserialize != null && "MpaasDateTimeDeserializer".equals(deserialize.using().getSimpleName())){
                format = "yyyy/MM/dd HH:mm:ss";
            }
            result = new SimpleDateFormat(format).format((Date)value);
        }
        return result;
    }

    /**
     * A field without a setter is silently left unchanged; failures are wrapped as in getValue.
     */
    public void setValue(Object pojo,Object value){
        if(pojo instanceof RowData){
            ((RowData) pojo).setValue(sqlColumnName,value);
            return;
        }
        if(setter != null){
            try {
               setter.invoke(pojo,value);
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

    public Boolean isKeyField() {
        return isRowId;
    }

    /**
     * The flag matters only when no column name is stored, since init always stores one for
     * reflected fields; then the Java field name is returned, converted by upper2Underline if
     * asked.
     */
    public String getSqlColumnName(Boolean upper2Underline) {
        if(sqlColumnName != null) return sqlColumnName;
        return upper2Underline?MpaasQueryUtil.upper2Underline(field.getName()):field.getName();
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
     * A DB column that carries Link is left out, so it is neither updated nor listed by
     * PojoMeta.getDatabaseFields.
     */
    public Boolean isDBColumn() {
        return columnType == ColumnType.DB && link == null;
    }

    /**
     * Unlike isDBColumn this ignores Link and also accepts CALCULATE columns.
     */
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
     * A non-null value marks the field as a row id; null clears the info but leaves isRowId as it
     * was.
     */
    public void setRowIDInfo(RowIDInfo rowIDInfo) {
        if(rowIDInfo != null){
            isRowId = true;
        }
        this.rowIDInfo = rowIDInfo;
    }

    /**
     * Name-only fields answer with their column name.
     */
    public String getFieldName() {
        if(field != null){
            return field.getName();
        }
        return sqlColumnName;
    }

    public Link getLink() {
        return link;
    }

    public Boolean isTenant() {
        return isTenant;
    }

    public Boolean isStateField() {
        return systemColumnType == SystemColumnType.STATE;
    }

    public Tag getTag() {
        return tag;
    }

    public DataFrom getDataFrom() {
        return dataFrom;
    }

    public Boolean isBasicType(){
        return TypeUtil.isBasicType(field.getType());
    }

    public Boolean isListType(){
        return field != null && List.class.isAssignableFrom(field.getType());
    }
    public Boolean isObjectType(){
        return !isBasicType() && !isListType();
    }
    public String getColumnName() {
        return sqlColumnName;
    }

    public boolean isCamel() {
        return camelConvert;
    }
}
