/*
 * Holds reflected table and column metadata for one POJO class or one RowData row, and uses it to
 * prepare inserts and updates. Scanning a Class collects fields with their getters and setters,
 * the table name, the naming flag and named SQL views, while a RowData yields one name-only
 * PojoField per row key. insertActionInit fills audit and version columns on the object itself;
 * updateActionInit turns the object's values into Clause objects and then appends
 * updateSystemField's audit and version clauses. The upper2Underline flag settled in init is
 * passed to every column name lookup.
 */
package com.minedex.mpaas.cache;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.query.Clause;
import com.minedex.mpaas.query.annotation.SQL;
import com.minedex.mpaas.query.annotation.SQLQuery;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.model.RowValue;
import com.minedex.mpaas.query.session.MpaasSession;
import com.minedex.mpaas.query.util.MpaasQueryUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PojoMeta {
    private String tableName;
    /**
     * Default true; a class-level Style replaces it in init, and it governs both the table name
     * and derived column names.
     */
    private Boolean upper2Underline = true;
    private List<PojoField> pojoFields = new ArrayList<>();
    private Map<String, SQL> sqlQuerys;
    /**
     * Becomes true once any scanned field has a Lookup and never goes back to false.
     */
    private Boolean haveLookupField = false;

    /**
     * Any other argument leaves the meta empty, with no fields and a null table name.
     */
    public PojoMeta(Object param) {
        if (param instanceof Class) {
            init((Class) param);
        } else if (param instanceof RowData) {
            initMap((RowData) param);
        }
    }

    /**
     * Methods are collected subclass first, then up the superclass chain, and indexed by lowercase
     * name; on a case-insensitive collision the method seen later, from the more distant
     * superclass, replaces the earlier one in the Hashtable.
     */
    public void init(Class clazz) {
        Hashtable<String, Method> getter = new Hashtable<>();
        Hashtable<String, Method> setter = new Hashtable<>();
        List<Method> methods = new ArrayList<>();
        Class tmp = clazz;
        while (tmp != null && !tmp.getClass().getName().equals(Object.class.getName())) {
            methods.addAll(Arrays.asList(tmp.getDeclaredMethods()));
            tmp = tmp.getSuperclass();
        }
        // Names starting with get or is count as getters and names starting with set as setters,
        // whatever their parameter count.
        for (Method m : methods) {
            if (m.getName().startsWith("get") || m.getName().startsWith("is")) {
                getter.put(m.getName().toLowerCase(), m);
            } else if (m.getName().startsWith("set")) {
                setter.put(m.getName().toLowerCase(), m);
            }
        }

        List<Field> fields = new ArrayList<>();
        tmp = clazz;
        while (tmp != null && !tmp.getClass().getName().equals(Object.class.getName())) {
            fields.addAll(Arrays.asList(tmp.getDeclaredFields()));
            tmp = tmp.getSuperclass();
        }

        Style style = (Style) clazz.getAnnotation(Style.class);
        if (style != null) {
            upper2Underline = style.Upper2Underline();
        }
        // Matching ignores case: a field userName pairs with getUserName through the key
        // getusername; the is prefix is tried only for boxed Boolean fields, not primitive
        // boolean.
        for (Field f : fields) {
            Method m1 = getter.get("get" + f.getName().toLowerCase());
            if (m1 == null && f.getType() == Boolean.class) m1 = getter.get("is" + f.getName().toLowerCase());

            PojoField f1 = new PojoField(f, m1, setter.get("set" + f.getName().toLowerCase()));
            if (!haveLookupField) {
                haveLookupField = f1.getLookup() != null;
            }
            pojoFields.add(f1);
        }

        // Table name precedence: Table value first, else the simple class name, converted by
        // upper2Underline when the flag is on.
        tableName = clazz.getSimpleName();
        if (upper2Underline) {
            tableName = MpaasQueryUtil.upper2Underline(tableName);
        }
        Table t = (Table) clazz.getAnnotation(Table.class);
        if (t != null && t.value() != null) tableName = t.value();
        SQLQuery sqlQuery = (SQLQuery) clazz.getAnnotation(SQLQuery.class);
        // Views are keyed by lowercase view name, so lookups must lowercase too; a repeated view
        // name keeps the last SQL.
        if (sqlQuery != null) {
            sqlQuerys = new HashMap<>();
            SQL[] sqls = sqlQuery.value();
            for (SQL sql : sqls) {
                sqlQuerys.put(sql.view().toLowerCase(), sql);
            }
        }
    }

    /**
     * Each row key becomes a column-named field, and copying its RowIDInfo flags key columns so
     * updates skip them.
     */
    private void initMap(RowData rowData) {
        Map<String, RowValue> row = rowData.getRow();
        for (Object key : row.keySet()) {
            RowValue rv = row.get(key);
            PojoField f = new PojoField((String) key);
            f.setRowIDInfo(rv.getRowIDInfo());
            pojoFields.add(f);
        }
    }

    /**
     * Only fields with both a SystemColumn kind and a setter are touched, so name-only RowData
     * fields are never filled. Creation and last-update columns get the current user or
     * MpaasQueryUtil.currentDate(), and a version column starts at 1 in its boxed Long, Integer,
     * Double or Float type. Other reflection failures are wrapped, and the same object is
     * returned.
     */
    public Object insertActionInit(Object pojo) {
        String user = MpaasSession.getCurrentUser();
        try {
            for (PojoField f : pojoFields) {
                SystemColumnType st = f.getSystemColumnType();
                if (st == null) {
                    continue;
                }
                Method setMethod = f.setter();
                if (setMethod == null) {
                    continue;
                }
                if (SystemColumnType.CREATE_BY == st) {
                    setMethod.invoke(pojo, user);
                } else if (SystemColumnType.CREATE_ON == st) {
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                } else if (SystemColumnType.LASTUPDATE_BY == st) {
                    setMethod.invoke(pojo, user);
                } else if (SystemColumnType.LASTUPDATE_ON == st) {
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                } else if (SystemColumnType.OBJECT_VERSION == st) {
                    // Only the first parameter type is checked, and primitive types match none of
                    // the branches, so they reach the exception.
                    Class types = setMethod.getParameterTypes()[0];
                    if (types == Long.class) {
                        setMethod.invoke(pojo, 1l);
                    } else if (types == Integer.class) {
                        setMethod.invoke(pojo, 1);
                    } else if (types == Double.class) {
                        setMethod.invoke(pojo, new Double(1));
                    } else if (types == Float.class) {
                        setMethod.invoke(pojo, new Float(1));
                    } else {
                        throw new MpaasRuntimeException("pojo " + pojo.getClass() + " object version type must be Long or Integer");
                    }
                }
            }
        } catch (MpaasRuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new MpaasRuntimeException(ex);
        }
        return pojo;
    }

    /**
     * A non-empty fields array limits the update to the named fields, matched through
     * findPojoField, and one unknown name throws before any clause is built; null or empty means
     * every field.
     */
    public List<Clause> updateActionInit(Object pojo, String[] fields) {
        List<Clause> clauses = new ArrayList<>();
        List<PojoField> updateFields = pojoFields;
        if (fields != null && fields.length > 0) {
            updateFields = new ArrayList<>();
            for (String v : fields) {
                PojoField f = findPojoField(v);
                if (f == null) {
                    throw new MpaasRuntimeException("field:" + v + " not found");
                } else {
                    updateFields.add(f);
                }
            }
        }
        try {
            for (PojoField f : updateFields) {
                // Key fields, non-DB columns and system columns are left out here;
                // updateSystemField adds the system columns afterwards.
                if (f.isKeyField() || !f.isDBColumn()) {
                    continue;
                }
                SystemColumnType st = f.getSystemColumnType();
                String columnName = f.getSqlColumnName(upper2Underline);
                if (st == null) {
                    Object value = f.getValue(pojo);
                    // A null value becomes a Clause with null value plus a tag, e.g. column remark
                    // gets the tag "remark = null".
                    if (value == null) {
                        Clause c = new Clause(columnName, null);
                        c.setTag(String.format("%s = null", columnName));
                        clauses.add(c);
                    } else {
                        clauses.add(new Clause(columnName, value));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // System clauses cover every field, even when the fields array limited the update.
        clauses.addAll(updateSystemField(pojo));
        return clauses;
    }

    /**
     * Last-update user and time are written both to the object and as clauses. The version column
     * gets a tag such as "version = version+1", so the database increments it and the object keeps
     * its old value. Creation columns are ignored, and fields without a setter are skipped,
     * version column included.
     */
    private List<Clause> updateSystemField(Object pojo) {
        String user = MpaasSession.getCurrentUser();
        List<Clause> clauses = new ArrayList<>();
        for (PojoField f : pojoFields) {
            SystemColumnType st = f.getSystemColumnType();
            String columnName = f.getSqlColumnName(upper2Underline);
            if (st == null) {
                continue;
            }
            Method setMethod = f.setter();
            if (setMethod == null) {
                continue;
            }
            try {
                if (SystemColumnType.LASTUPDATE_BY == st) {
                    setMethod.invoke(pojo, user);
                    clauses.add(new Clause(columnName, user));
                } else if (SystemColumnType.LASTUPDATE_ON == st) {
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                    clauses.add(new Clause(columnName, MpaasQueryUtil.currentDate()));
                } else if (SystemColumnType.OBJECT_VERSION == st) {
                    Clause c = new Clause(columnName, null);
                    c.setTag(String.format("%s = %s+1", columnName, columnName));
                    clauses.add(c);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return clauses;
    }

    private String getterName(Field f) {
        String name = f.getName().toLowerCase();
        if (f.getType() == Boolean.class) {
            return "is" + name.substring(0, 1) + name.substring(1);
        }
        return "get" + name.substring(0, 1) + name.substring(1);
    }

    private String setterName(Field f) {
        String name = f.getName().toLowerCase();
        return "set" + name.substring(0, 1) + name.substring(1);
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

    /**
     * Returns the live list, so changes made by callers alter this meta.
     */
    public List<PojoField> getPojoFields() {
        return pojoFields;
    }

    /**
     * Builds a new list holding only DB-type fields, dropping other column types such as
     * CALCULATE.
     */
    public List<PojoField> getDatabaseFields() {
        List<PojoField> fs = new ArrayList<>();
        for (PojoField f : pojoFields) if (f.isDBColumn()) {
            fs.add(f);
        }
        return fs;
    }

    public void setPojoFields(List<PojoField> pojoFields) {
        this.pojoFields = pojoFields;
    }

    /**
     * The first field in list order wins, matching either its SQL column name or its Java field
     * name, both ignoring case; null when nothing matches.
     */
    public PojoField findPojoField(String name) {
        for (PojoField f : pojoFields) {
            if (f.getSqlColumnName(upper2Underline).equalsIgnoreCase(name)) return f;
            if (f.getField() != null) if (f.getField().getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    /**
     * Unlike findPojoField, an unknown name throws MpaasRuntimeException instead of returning
     * null.
     */
    public String getFieldDBName(String name) {
        PojoField p = findPojoField(name);
        if (p == null) {
            throw new MpaasRuntimeException("can not find field " + name);
        }
        return p.getSqlColumnName(upper2Underline);
    }

    public Map<String, SQL> getSqlQuerys() {
        return sqlQuerys;
    }

    public boolean haveLookupField() {
        return this.haveLookupField;
    }
}
