/*
 * Describes one pojo class for SQL mapping: init reflects over the class and its superclasses to
 * pair each field with a getter and setter as PojoField objects, and derives the table name and
 * named SQL views from class annotations. The resulting field list is shared by the name lookups
 * and by the two write helpers. insertActionInit fills audit and version fields on the object
 * before an insert. updateActionInit builds the Clause list for an update and appends the system
 * columns through updateSystemField.
 */
package com.minedex.mpaas.cache;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.query.Clause;
import com.minedex.mpaas.query.annotation.SQL;
import com.minedex.mpaas.query.annotation.SQLQuery;
import com.minedex.mpaas.query.annotation.Style;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Table;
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

/**
 * 以mpaas标准方式用于管理pojo对象的描述
 * 包含了所有的内部属性
 */
public class PojoMeta {
    private String tableName;
    /**
     * Defaults to true; a class-level Style annotation can turn off conversion of camel-case names
     * for both the table name and the column names.
     */
    private Boolean upper2Underline = true;
    private List<PojoField> pojoFields = new ArrayList<PojoField>();
    /**
     * Keyed by lowercased view name; null when the class has no SQLQuery annotation.
     */
    private Map<String, SQL> sqlQuerys;

    public PojoMeta(Class clazz) {
        init(clazz);
    }

    /**
     * 解析pojo类的访问器、字段、表名以及SQL查询定义
     *
     * @param clazz
     */
    public void init(Class clazz) {
        /**
         * 获取访问器
         */
        Hashtable<String, Method> getter = new Hashtable<String, Method>();
        Hashtable<String, Method> setter = new Hashtable<String, Method>();

        List<Method> methods = new ArrayList<Method>();
        Class tmp = clazz;
        // Walks from the class up through each superclass until getSuperclass returns null, so
        // subclass methods are collected before the ones they inherit.
        while (tmp != null && !tmp.getClass().getName().equals(Object.class.getName())) {
            methods.addAll(Arrays.asList(tmp.getDeclaredMethods()));
            tmp = tmp.getSuperclass();
        }
        // Keys are lowercased method names, so when two collected methods share one, the later put
        // replaces the earlier; because subclass methods come first, a superclass method with the
        // same name is the one that stays. Any get or is prefix counts, whatever the parameters.
        for (Method m : methods) {
            if (m.getName().startsWith("get") || m.getName().startsWith("is")) {
                getter.put(m.getName().toLowerCase(), m);
            } else if (m.getName().startsWith("set")) {
                setter.put(m.getName().toLowerCase(), m);
            }
        }

        //加载所有field
        List<Field> fields = new ArrayList<Field>();
        tmp = clazz;
        // Fields are gathered the same way, subclass first, and every declared field, static ones
        // included, becomes a PojoField.
        while (tmp != null && !tmp.getClass().getName().equals(Object.class.getName())) {
            fields.addAll(Arrays.asList(tmp.getDeclaredFields()));
            tmp = tmp.getSuperclass();
        }

        Style style = (Style) clazz.getAnnotation(Style.class);
        // Read before the table name is derived below; the PojoField objects take the flag as an
        // argument only when asked for a column name.
        if (style != null) upper2Underline = style.Upper2Underline();
        for (Field f : fields) {
            /**
             * 包装成POJOFILED
             */
            Method m = getter.get("get" + f.getName().toLowerCase());
            if (m == null && (f.getType() == Boolean.class || f.getType() == boolean.class)) m = getter.get("is" + f.getName().toLowerCase());
            // Fields without any accessor are still added; they read as null and ignore writes.
            pojoFields.add(
                    new PojoField(f,
                            m,
                            setter.get("set" + f.getName().toLowerCase())
                    )
            );

        }

        //初始化table名称
        tableName = clazz.getSimpleName();
        if (upper2Underline) tableName = MpaasQueryUtil.upper2Underline(tableName);

        Table t = (Table) clazz.getAnnotation(Table.class);
        // A Table annotation overrides the derived name, whatever upper2Underline produced.
        if (t != null && t.value() != null) tableName = t.value();

        SQLQuery sqlQuery = (SQLQuery) clazz.getAnnotation(SQLQuery.class);
        if (sqlQuery != null) {
            sqlQuerys = new HashMap<String, SQL>();
            SQL[] sqls = sqlQuery.value();
            for (SQL sql : sqls) {
                // A later SQL entry whose view name differs only in case replaces an earlier one.
                sqlQuerys.put(sql.view().toLowerCase(), sql);
            }
        }
    }

    /**
     * 数据库插入对象时，对POJO对象根据系统值预先自动初始化
     * 内部使用反射方式
     * 如果是版本号，插入值则默认为1，不考虑初始化值
     */
    public Object insertActionInit(Object pojo) {
        // The current user is read once, so every CREATE_BY and LASTUPDATE_BY field gets the same
        // value.
        String user = MpaasSession.getCurrentUser();
        SystemColumnType st = null;
        try {
            for (PojoField f : pojoFields) {
                st = f.getSystemColumnType();
                if (st == null) continue;

                //获取到了setter Methods
                Method setMethod = f.setter();
                // System columns without a setter are skipped rather than treated as errors.
                if (setMethod == null) continue;
                if (SystemColumnType.CREATE_BY == st)
                    setMethod.invoke(pojo, user);
                else if (SystemColumnType.CREATE_ON == st)
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                else if (SystemColumnType.LASTUPDATE_BY == st)
                    setMethod.invoke(pojo, user);
                else if (SystemColumnType.LASTUPDATE_ON == st)
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                else if (SystemColumnType.OBJECT_VERSION == st) {
                    //获取pojo本身的类型
                    Class types = setMethod.getParameterTypes()[0];
                    if (types == Long.class)
                        setMethod.invoke(pojo, new Long(1));
                    else if (types == Integer.class)
                        setMethod.invoke(pojo, new Integer(1));
                    else if (types == Double.class)
                        setMethod.invoke(pojo, new Double(1.0));
                    else if (types == Float.class)
                        setMethod.invoke(pojo, new Float(1.0));
                    else
                        throw new MpaasRuntimeException("pojo " + pojo.getClass() + " object version type must be Long or Integer");
                }
            }
        } catch (MpaasRuntimeException ex) {
            // Rethrown unchanged so that the version-type error is not wrapped again by the
            // generic handler below.
            throw ex;
        } catch (Exception ex) {
            throw new MpaasRuntimeException(ex);
        }
        return pojo;
    }


    /**
     * 返回执行UPDATE数据库的SQL部分。这个update部分无论SQL是单条还是多条均一样
     *
     * @param pojo
     * @param fields
     * @return
     */
    public List<Clause> updateActionInit(Object pojo, String[] fields) {
        List<Clause> clauses = new ArrayList<Clause>();
        //仅更新用户指定的字段
        List<PojoField> updateFields = pojoFields;
        // A null or empty array means every field is considered; otherwise each name is resolved
        // by findPojoField against column or field name, ignoring case, and one unknown name
        // aborts the whole update.
        if (fields != null && fields.length > 0) {
            updateFields = new ArrayList<PojoField>();
            PojoField f;
            for (String v : fields) {
                f = this.findPojoField(v);
                if (f == null) throw new MpaasRuntimeException("field:" + v + " not found");
                updateFields.add(f);
            }
        }
        try {
            SystemColumnType st = null;
            for (PojoField f : updateFields) {
                // Key fields, non-DB columns and system columns are kept out of the user part;
                // system columns are added afterwards by updateSystemField, whatever fields were
                // requested.
                if (f.isKeyField()) continue;
                if (!f.isDBColumn()) continue;
                st = f.getSystemColumnType();
                String columnName = f.getSqlColumnName(this.upper2Underline);
                if (st == null) {
                    Method getMethod = f.getter();
                    //获取到了getter Methods
                    if (getMethod == null) continue;
                    Object value = getMethod.invoke(pojo);
                    // A null value still produces a clause, tagged with an explicit null
                    // assignment, so the column is cleared rather than skipped.
                    if (value == null) {
                        //为空值
                        Clause c = new Clause(columnName, null);
                        c.setTag(String.format("%s = null", columnName));
                        clauses.add(c);
                        continue;
                    }
                    clauses.add(new Clause(columnName, value));
                }
            }
        } catch (Exception ex) {
            // Unlike PojoField.getValue, getter exceptions arrive here still wrapped in
            // InvocationTargetException.
            throw new MpaasRuntimeException(ex);
        }
        // System clauses always follow the user clauses in the returned list.
        clauses.addAll(updateSystemField(pojo));
        return clauses;
    }

    private List<Clause> updateSystemField(Object pojo) {
        String user = MpaasSession.getCurrentUser();
        SystemColumnType st;
        List<Clause> clauses = new ArrayList<Clause>();
        // Scans all fields, not the caller's subset; CREATE_BY and CREATE_ON fields produce
        // nothing on update.
        for (PojoField f : pojoFields) {
            st = f.getSystemColumnType();
            String columnName = f.getSqlColumnName(this.upper2Underline);
            if (st == null) continue;
            // A setter is required even for OBJECT_VERSION, although that branch never writes to
            // the pojo.
            Method setMethod = f.setter();
            //获取到了setter Methods
            if (setMethod == null) continue;
            try {
                if (SystemColumnType.LASTUPDATE_BY == st) {
                    setMethod.invoke(pojo, user);
                    clauses.add(new Clause(columnName, user));
                } else if (SystemColumnType.LASTUPDATE_ON == st) {
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                    // currentDate is called twice, once for the pojo and once for the clause, so
                    // the two values come from separate calls.
                    clauses.add(new Clause(columnName, MpaasQueryUtil.currentDate()));
                } else if (SystemColumnType.OBJECT_VERSION == st) {

                    Clause c = new Clause(columnName, null);
                    // The version clause has a null value and a tag that increments the column in
                    // SQL, e.g. version = version+1 for a column named version; the pojo's own
                    // version stays as it was.
                    c.setTag(String.format("%s = %s+1", columnName, columnName));
                    clauses.add(c);
                }
            } catch (Exception ex) {
                // A failure is printed and swallowed, so that field's clause is simply missing and
                // the loop moves on.
                ex.printStackTrace();
            }
        }
        return clauses;
    }


    private String getterName(Field f) {
        // After lowercasing, joining the first character and the rest gives back the same string,
        // e.g. field userName yields getusername, the key form init uses; only the Boolean wrapper
        // type gets the is prefix.
        String name = f.getName().toLowerCase();
        if (f.getType() == Boolean.class) return "is" + name.substring(0, 1) + name.substring(1);
        else return "get" + name.substring(0, 1) + name.substring(1);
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
     * Returns the live list, so a caller that modifies it changes this metadata itself.
     */
    public List<PojoField> getPojoFields() {
        return pojoFields;
    }

    /**
     * 返回查询数据库表的所有字段
     *
     * @return
     */
    public List<PojoField> getDatabaseFields() {
        // Keeps declaration order and drops CALCULATE and other non-DB columns.
        List<PojoField> fs = new ArrayList<PojoField>();
        for (PojoField f : pojoFields) {
            if (f.isDBColumn()) fs.add(f);
        }
        return fs;
    }

    public void setPojoFields(List<PojoField> pojoFields) {
        this.pojoFields = pojoFields;
    }

    /**
     * For each field in order, the SQL column name is checked before the Java field name, both
     * ignoring case; the first match wins and no match gives null.
     */
    public PojoField findPojoField(String name) {
        for (PojoField f : pojoFields) {
            if (f.getSqlColumnName(this.upper2Underline).equalsIgnoreCase(name)) return f;
            if (f.getField().getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    /**
     * 根据传递的字段名称找到对应的数据库字段
     *
     * @param name
     * @return
     */
    public String getFieldDBName(String name) {
        PojoField p = findPojoField(name);
        // Unlike findPojoField, a name that is not found is an error here.
        if (p == null) throw new MpaasRuntimeException("can not find field " + name);
        return p.getSqlColumnName(this.upper2Underline);
    }

    /**
     * Look up entries with a lowercased view name, since init lowercases the keys.
     */
    public Map<String, SQL> getSqlQuerys() {
        return sqlQuerys;
    }
}
