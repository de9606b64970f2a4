/*
 * Holds the mapping of one entity type to its table: table name, column fields, view SQL, lookups,
 * tenant, soft-delete and state settings, and join fields. From a Class it reflects declared
 * methods and fields up the class chain, pairs fields with accessors by lowercase name, then reads
 * class annotations; from a RowData it makes one name-only field per row key. Callers use it to
 * turn a pojo into update clauses, resolve names to columns and copy generated keys back into
 * pojos.
 */
package com.minedex.mpaas.pojo;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.Lookups;
import com.minedex.mpaas.query.annotation.SQL;
import com.minedex.mpaas.query.annotation.SQLQuery;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.annotation.TenantEnable;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.lookup.LookupInfo;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.model.RowValue;
import com.minedex.mpaas.query.session.MpaasSession;
import com.minedex.mpaas.query.util.MpaasQueryUtil;
import com.minedex.mpaas.query.util.TypeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class PojoMeta {
    private String tableName;
    /**
     * Defaults to true and is replaced by Style.Upper2Underline; it drives the table-name
     * conversion and is passed to every PojoField as its camelConvert flag.
     */
    private Boolean upper2Underline = true;
    private List<PojoField> pojoFields = new ArrayList<>();
    /**
     * Keyed by lowercased view name so findViewSQL matches regardless of case; null when the class
     * has no SQLQuery.
     */
    private Map<String, SQL> sqlQuerys;
    private Class pojo;
    private List<LookupInfo> lookups;
    private String tenantField;
    private Boolean tenantEnable = false;
    private Boolean haveLink = false;
    private Boolean softDeleteEnable = false;
    /**
     * If several fields are STATE columns, the last one collected is kept.
     */
    private PojoField stateField = null;
    private String stateEnableString = null;
    private String stateDisableString = null;

    private Boolean haveJoin = false;
    private List<PojoField> joinFields;

    /**
     * Any other argument leaves the field list empty and pojo null.
     */
    public PojoMeta(Object param) {
        if(param instanceof Class){
            pojo = (Class) param;
            init((Class)param);
        }else if(param instanceof RowData){
            pojo = param.getClass();
            initMap((RowData) param);
        }
    }

    public void init(Class clazz){
        Hashtable<String,Method> getter = new Hashtable<>();
        Hashtable<String,Method> setter = new Hashtable<>();
        List<Method> methods = new ArrayList<>();
        Class tmp = clazz;
        // The loop ends only when getSuperclass returns null, so methods declared by Object itself
        // are collected too.
        while(tmp!=null && !tmp.getClass().getName().equals(Object.class.getName())){
            methods.addAll(Arrays.asList(tmp.getDeclaredMethods()));
            tmp = tmp.getSuperclass();
        }
        // Keys are lowercased full method names, e.g. getUserName becomes getusername, so field
        // userName matches it regardless of case. Superclass methods come later in the list and
        // replace same-named entries; invoking them still dispatches to an override.
        for(Method m : methods){
            if(m.getName().startsWith("get") || m.getName().startsWith("is")){
                getter.put(m.getName().toLowerCase(),m);
            }else if(m.getName().startsWith("set")){
                setter.put(m.getName().toLowerCase(),m);
            }
        }
        List<Field> fields = new ArrayList<>();
        tmp = clazz;
        while(tmp!=null && !tmp.getClass().getName().equals(Object.class.getName())){
            fields.addAll(Arrays.asList(tmp.getDeclaredFields()));
            tmp = tmp.getSuperclass();
        }
        // Read before the field loop because each PojoField takes this flag at construction.
        Style style = (Style)clazz.getAnnotation(Style.class);
        if(style != null)
            upper2Underline = style.Upper2Underline();
        for(Field f : fields){
            Method m = getter.get("get"+f.getName().toLowerCase());
            // Boolean fields fall back to an is-accessor, e.g. field active uses isActive when no
            // getActive exists.
            if(m == null && (f.getType() == Boolean.class || f.getType() == boolean.class)){
                m = getter.get("is"+f.getName().toLowerCase());
            }
            PojoField pj = new PojoField(f, m,setter.get("set"+f.getName().toLowerCase()),upper2Underline);
            pojoFields.add(pj);

            if(pj.getDataFrom() != null){
                if(joinFields == null){
                    joinFields = new ArrayList<>();
                }
                haveJoin = true;
                joinFields.add(pj);
            }
            if(pj.isStateField()){
                this.stateField = pj;
            }
            if(pj.getLink() != null){
                haveLink = true;
            }
        }
        // The default table name is the simple class name, converted by upper2Underline when the
        // flag is on; a Table annotation replaces it, supplies the state strings and turns soft
        // delete on, which isSoftDeleteEnable still ties to having a STATE field.
        tableName = clazz.getSimpleName();
        tableName = upper2Underline?MpaasQueryUtil.upper2Underline(tableName):tableName;
        Table t = (Table)clazz.getAnnotation(Table.class);
        if(t != null && t.value() != null){
            tableName = t.value();
            stateEnableString = t.stateEnable();
            stateDisableString = t.stateDisable();
            softDeleteEnable = true;
        }

        SQLQuery sqlQuery = (SQLQuery) clazz.getAnnotation(SQLQuery.class);
        if(sqlQuery != null){
            sqlQuerys = new HashMap<>();
            SQL[] sqls = sqlQuery.value();
            for(SQL sql : sqls){
                sqlQuerys.put(sql.view().toLowerCase(),sql);
            }
        }

        // Runs after the field loop because it reads each PojoField's Lookup.
        lookup(clazz);
        if(clazz.getAnnotation(TenantEnable.class) != null){
            tenantEnable = true;
        }
    }

    /**
     * Builds the lookup list in a fixed order: class-level Lookups first, then the single class
     * Lookup, then one entry per annotated field with its target set to that field's name. The
     * list is never null afterwards.
     */
    private void lookup(Class clazz){
        Lookup lov = (Lookup)clazz.getAnnotation(Lookup.class);
        Lookups lovs = (Lookups)clazz.getAnnotation(Lookups.class);
        if(lovs != null){
            lookups = LookupInfo.lookups(lovs);
        }
        if(lookups == null){
            lookups = new ArrayList<>();
        }

        if(lov != null){
            lookups.add(LookupInfo.lookup(lov));
        }
        for(PojoField f : pojoFields){
            if(f.getLookup() == null) continue;
            LookupInfo lookupInfo = LookupInfo.lookup(f.getLookup());
            lookupInfo.setTo(f.getFieldName());
            lookups.add(lookupInfo);
        }
    }

    /**
     * Each row key becomes a name-only field, and keys must be Strings. When the row is camel, the
     * column name is the key passed through upper2Underline; a non-null RowIDInfo on the row value
     * marks that field as the key.
     */
    private void initMap(RowData clazz){
        Map<String,RowValue> row = clazz.getRow();
        for(Object key : row.keySet()){
             RowValue rv  = row.get(key);
             PojoField f = new PojoField((String)key);

             if(clazz.getCamel()){
                 f.setSqlColumnName(MpaasQueryUtil.upper2Underline((String) key));
             }
             f.setRowIDInfo(rv.getRowIDInfo());
            pojoFields.add(f);
        }
    }

    /**
     * With no names every field is a candidate, otherwise each name is resolved through
     * findPojoField and an unknown one throws. Key fields, non-DB columns and system columns are
     * skipped. Audit clauses from updateSystemField are appended for all fields regardless of the
     * names given.
     */
    public List<Clause> updateActionInit(Object pojo, String[] fields){

        List<Clause> clauses  = new ArrayList<>();
        //更新所有
        List<PojoField> updateFields = pojoFields;
        //更新提供的字段
        if(fields != null && fields.length>0){
            updateFields = new ArrayList<>();
            for(String v : fields){
                PojoField f = findPojoField(v);
                if(f == null)
                    throw new MpaasRuntimeException("field:"+v+" not found");
                updateFields.add(f);
            }
        }
        try{
            for(PojoField f : updateFields){
                if(f.isKeyField() || !f.isDBColumn()) continue;
                SystemColumnType st = f.getSystemColumnType();
                String columnName = f.getSqlColumnName(upper2Underline);
                if(st != null) continue;
                Object value = f.getValue(pojo);
                if(value == null || (value instanceof String && ((String) value).length() == 0)){
                    //空值或空字符串更新为null
                    Clause c = new Clause(columnName,null);
                    c.setTag(String.format("%s = null",columnName));
                    clauses.add(c);
                    continue;
                }
                clauses.add(new Clause(columnName,value));

            }

        }catch(Exception ex){
            throw new MpaasRuntimeException(ex);
        }
        clauses.addAll(updateSystemField(pojo));
        return clauses;
    }

    /**
     * For each system column that has a setter, writes the value into the pojo and returns its
     * clause: the session user for LASTUPDATE_BY, the current date for LASTUPDATE_ON.
     * OBJECT_VERSION only adds the tag col = col+1, so the increment happens in SQL and the pojo
     * keeps its old version. Other system types add nothing.
     */
    private List<Clause> updateSystemField(Object pojo){
        String user = MpaasSession.getCurrentUser();
        List<Clause> clauses  = new ArrayList<>();
        for(PojoField f : pojoFields){
            SystemColumnType st = f.getSystemColumnType();
            String columnName = f.getSqlColumnName(upper2Underline);

            if(st == null) continue;
             Method setMethod = f.setter();
            if(setMethod == null) continue;
            try {
                if(SystemColumnType.LASTUPDATE_BY == st){
                    setMethod.invoke(pojo,user);
                    clauses.add(new Clause(columnName,user));
                }else if(SystemColumnType.LASTUPDATE_ON == st){
                    setMethod.invoke(pojo,MpaasQueryUtil.currentDate());
                    clauses.add(new Clause(columnName,MpaasQueryUtil.currentDate()));
                }else if(SystemColumnType.OBJECT_VERSION == st){
                    Clause c = new Clause(columnName,null);
                    c.setTag(String.format("%s = %s+1",columnName,columnName));
                    clauses.add(c);
                }
            } catch (Exception ex) {
                // A failing setter is only printed, and the clause for that column is not added.
                ex.printStackTrace();
            }
        }
        return clauses;
    }

    private String getterName(Field f){
        String name = f.getName().toLowerCase();
        if(f.getType() == Boolean.class){
            return "is" + name.substring(0, 1) + name.substring(1);
        }
        return "get" + name.substring(0, 1) + name.substring(1);
    }

    private String setterName(Field f){
        String name = f.getName().toLowerCase();
        return "set"+name.substring(0, 1) + name.substring(1);
    }


    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getUpper2Underline() {
        return upper2Underline;
    }

    public void setUpper2Underline(Boolean upper2Underline) {
        this.upper2Underline = upper2Underline;
    }

    public List<PojoField> getPojoFields() {
        return pojoFields;
    }

    public List<PojoField> getDatabaseFields(){
        List<PojoField> fs = new ArrayList<>();
        for(PojoField f : pojoFields){
            if(f.isDBColumn()){
                fs.add(f);
            }
        }
        return fs;
    }

    public void setPojoFields(List<PojoField> pojoFields) {
        this.pojoFields = pojoFields;
    }

    /**
     * Returns the first field whose column name or Java field name equals the given name ignoring
     * case, or null; e.g. USERNAME finds a field named userName.
     */
    public PojoField findPojoField(String name){
        for(PojoField f : pojoFields){
            if(f.getSqlColumnName(upper2Underline).equalsIgnoreCase(name)){
                return f;
            }else if(f.getField() != null && f.getField().getName().equalsIgnoreCase(name)){
                return f;
            }
        }
        return null;
    }

    public PojoField getRowIdField(){
        List<PojoField> fields = getPojoFields();
        for(PojoField f : fields){
            if(f.isRowId()){
                return f;
            }
        }
        return null;
    }

    public String getFieldDBName(String name){
        PojoField p = findPojoField(name);
        if(p == null)  throw new MpaasRuntimeException("can not find field " + name);
        return p.getSqlColumnName(upper2Underline);
    }

    public Map<String, SQL> getSqlQuerys() {
        return sqlQuerys;
    }

    /**
     * Returns null when the class has no SQLQuery or the view is not declared; view must not be
     * null.
     */
    public String findViewSQL(String view){
        if(sqlQuerys == null) return null;
        SQL sql = sqlQuerys.get(view.toLowerCase());
        if(sql!=null) return sql.sql();
        return null;
    }

    /**
     * When a key is given and the pojo's row-id is still null, the key is converted to the field's
     * declared type and set, with conversion or setter failures only logged. Returns the given
     * key, or when none is given, the pojo's current row-id value, or null without a row-id field.
     */
    public Object keyAssign(Object key,Object pojo){
        PojoField rowIdField = getRowIdField();
        if(key != null && rowIdField != null && rowIdField.getValue(pojo)==null){
            try{
                rowIdField.setValue(pojo, TypeUtil.convert(key,rowIdField.getField().getType()));
            }catch(Throwable ex){
                LoggerFactory.getLogger("keyassign").warn(ex.getMessage());
            }
        }

        if(key == null && rowIdField != null){
            key = rowIdField.getValue(pojo);
        }

        return key;
    }

    /**
     * Pairs keys with collection items by position; items beyond the key list get null, so
     * keyAssign returns their own id. Example: with three items and two keys, the keys are offered
     * to the first two items and the third item's existing id is returned.
     */
    public List<Object> keysAssign(List<Object> keys,Object pojo){
        if(pojo == null) return keys;
        if(!(pojo instanceof Collection)) throw new MpaasRuntimeException("pojo must be instance of collection");
        List<Object> rs = new ArrayList<>();
        Collection list = (Collection)pojo;
        Iterator it = list.iterator();
        int index = 0;
        while(it.hasNext()){
            Object item = it.next();
            Object k = keys!=null&&keys.size()>index?keys.get(index):null;
            k = keyAssign(k,item);
            rs.add(k);
            index++;
        }
        return rs;
    }

    public Class<?> getPojo() {
        return pojo;
    }

    public void setSqlQuerys(Map<String, SQL> sqlQuerys) {
        this.sqlQuerys = sqlQuerys;
    }

    public void setPojo(Class pojo) {
        this.pojo = pojo;
    }

    public List<LookupInfo> getLookups() {
        return lookups;
    }

    /**
     * Checks field-level Lookup only; class-level lookups are not counted here.
     */
    public Boolean haveLookupField() {
        for(PojoField f : pojoFields){
            if(f.getLookup() != null) return true;
        }
        return false;
    }

    public Boolean haveLink() {
        return haveLink;
    }

    /**
     * Returns the column of the first tenant field; when none exists the result stays null and the
     * scan repeats on each call.
     */
    public String getTenantField(){
        if(tenantField != null) return tenantField;
        for(PojoField f : pojoFields){
            if(f.isTenant()){
                tenantField = f.getSqlColumnName(upper2Underline);
                break;
            }
        }
        return tenantField;
    }

    public Boolean isTenantEnable() {
        return tenantEnable;
    }

    public Boolean isSoftDeleteEnable() {
        return softDeleteEnable && stateField != null;
    }

    public PojoField getStateField() {
        return stateField;
    }

    public String getStateEnableString() {
        return stateEnableString;
    }

    public String getStateDisableString() {
        return stateDisableString;
    }

    public Boolean haveJoin(){
        return haveJoin;
    }

    public List<PojoField> getJoinFields() {
        return joinFields;
    }
}
