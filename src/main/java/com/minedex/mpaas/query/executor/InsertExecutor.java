/*
 * Builds and runs a SQL insert for the pojo held in a QueryInfo, where the pojo is either one
 * object or a Collection of objects (a batch). execute checks that a pojo is present, then init
 * fills the system columns, lets KeyHandler process each item, and builds the parameter lists.
 * Only after that is the insert text built and passed with those parameters to the database
 * adapter. The keys the adapter returns are given to PojoMeta to assign back onto the pojo(s), and
 * the assigned result becomes the result data. The instance fields carry state from init to the
 * SQL and parameter builders.
 */
package com.minedex.mpaas.query.executor;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.messages.MessageKeys;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.db.key.KeyHandler;
import com.minedex.mpaas.query.db.key.KeyValue;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.session.MpaasSession;
import com.minedex.mpaas.query.util.MpaasQueryUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 插入执行器
 */
public class InsertExecutor implements DQMLExecutor {

    /**
     * Set by init through setQueryInfo; every later step reads the pojo and its metadata from
     * here.
     */
    private QueryInfo queryInfo;
    private PojoMeta pm;
    /**
     * Taken from KeyHandler after all items were handled; when it is autoincrement, key fields are
     * left out of the batch columns.
     */
    private KeyValue keyValue;
    /**
     * Single-insert parameters and per-row batch parameters; paramBuild appends to them and
     * nothing in this class clears them.
     */
    private List<Parameter> params = new ArrayList();
    private List<List<Parameter>> batchParams = new ArrayList<>();

    @Override
    public ExecuteResult execute(QueryInfo qi) {
        // 校验
        assertData(qi);
        // 初始化
        init(qi);
        // 生成SQL
        String sql = buildInsertSql();
        ExecuteResult rs = new ExecuteResult();
        // 判断如果是批量插入
        if (isBatchInsert()) {
            // Batch path: one key list comes back for all rows, and keysAssign maps it onto the
            // collection's items.
            List<Object> keys = qi.getDbAdapter().executeBatchInsert(qi, sql, batchParams, qi.getRowIDName());
            keys = pm.keysAssign(keys, qi.getPojo());
            rs.setData(keys);
        } else {
            Object key = qi.getDbAdapter().executeInsert(qi, sql, params, qi.getRowIDName());
            key = pm.keyAssign(key, qi.getPojo());
            rs.setData(key);
        }
        return rs;
    }

    /**
     * setQueryInfo must come first, because insertActionInit reads queryInfo's PojoMeta rather
     * than the qi argument.
     */
    private void init(QueryInfo qi) {
        setQueryInfo(qi);
        qi.setPojo(insertActionInit(qi.getPojo()));
        pm = qi.getPojoMeta();
        KeyHandler keyHandler = new KeyHandler(qi);// 得到key的处理器

        if (isBatchInsert()) {

            // 处理key
            Collection pojos = (Collection) queryInfo.getPojo();
            // Every item passes through the same handler, so keyValue reflects the handler's state
            // after the last item.
            for (Object pojo : pojos) {
                keyHandler.handleItem(pojo);
            }
        } else {
            keyHandler.handleItem(queryInfo.getPojo());
        }
        keyValue = keyHandler.keyValue();
        // 参数整合
        paramBuild();
    }

    /**
     * Fills the system-column fields (creator, times, version, owner, tenant) through their
     * setters, recursing over a Collection. Each item is changed in place, and the same object is
     * returned.
     */
    private Object insertActionInit(Object pojo) {
        if (pojo instanceof Collection) {
            Collection pojos = (Collection) pojo;
            for (Object item : pojos) {
                insertActionInit(item);
            }
            return pojo;
        }
        // Read once per pojo, and used for the create-by, last-update-by and owner fields alike.
        String user = MpaasSession.getCurrentUser();
        try {
            for (PojoField f : queryInfo.getPojoMeta().getPojoFields()) {
                SystemColumnType st = f.getSystemColumnType();
                if(st == null) continue;
                Method setMethod = f.setter();
                if (setMethod == null) continue;

                if (SystemColumnType.CREATE_BY == st) {
                    setMethod.invoke(pojo, user);
                } else if (SystemColumnType.CREATE_ON == st) {
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                } else if (SystemColumnType.LASTUPDATE_BY == st) {
                    setMethod.invoke(pojo, user);
                } else if (SystemColumnType.LASTUPDATE_ON == st) {
                    setMethod.invoke(pojo, MpaasQueryUtil.currentDate());
                } else if (SystemColumnType.OBJECT_VERSION == st) {
                    // The version starts at 1 in the setter's boxed type, so a setter taking Long
                    // gets 1L. A primitive parameter type such as long is not equal to Long.class
                    // and reaches the exception branch.
                    Class type = setMethod.getParameterTypes()[0];
                    if (type == Long.class) {
                        setMethod.invoke(pojo, 1L);
                    } else if (type == Integer.class) {
                        setMethod.invoke(pojo, 1);
                    } else if (type == Double.class) {
                        setMethod.invoke(pojo, new Double(1));
                    } else if (type == Float.class) {
                        setMethod.invoke(pojo, new Float(1));
                    } else {
                        throw new MpaasRuntimeException("pojo " + pojo.getClass() + " object version type must be Long or Integer");
                    }
                } else if (SystemColumnType.OWNER == st) {
                    setMethod.invoke(pojo, user);
                } else if (SystemColumnType.TENANT == st) {
                    // When the session has no profile, the tenant field is left as it is.
                    if (MpaasSession.getUserProfile() != null) {
                        setMethod.invoke(pojo, MpaasSession.getUserProfile().getTenantId());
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

    private void assertData(QueryInfo qi) {
        // 断言插入的实体是不为空的
        if (qi.getPojo() == null) throw MpaasRuntimeException.fromCode(MessageKeys.NO_POJO);
    }

    /**
     * Column and placeholder names are the same string, e.g. a batch with fields name and note
     * gives "insert into t(name,note)values(:name,:note)".
     */
    private String buildInsertSql() {
        PojoMeta pm = getQueryInfo().getPojoMeta();
        List<PojoField> fields = pm.getPojoFields();
        StringBuffer columns = new StringBuffer();
        StringBuffer values = new StringBuffer();
        String varFormat = queryInfo.getDbAdapter().varformat();
        boolean isBatch = isBatchInsert();
        // Batch SQL always uses :name placeholders, whatever the adapter's varformat is.
        if (isBatch) varFormat = ":%s";
        for (PojoField f : fields) {
            // 如果不是有效的数据库字段
            if (!f.isDBColumn()) continue;
            // 如果是主键并且是自增的
            if (f.isKeyField() && keyValue != null && keyValue.isAutoincrement()) continue;
            // 如果参数为空
            if (!isBatch) {
                Object value = f.getValue(queryInfo.getPojo());
                if (value == null || value instanceof String && ((String) value).length() == 0)
                    continue;
            }

            String propertyName = f.getSqlColumnName(queryInfo.getUpper2Underline());
            if (columns.length() > 0) {
                columns.append(",");
                values.append(",");
            }
            columns.append(propertyName);
            values.append(String.format(varFormat, propertyName));
        }
        return String.format("insert into %s(%s)values(%s)", queryInfo.getTable(), columns.toString(), values.toString());
    }

    /**
     * Parameters must line up with the columns chosen by buildInsertSql, which applies the same
     * isDBColumn, autoincrement and null/empty checks.
     */
    private void paramBuild() {
        Object pojo = queryInfo.getPojo();
        List<PojoField> fields = pm.getPojoFields();
        boolean isBatch = isBatchInsert();
        if (isBatch) {
            Collection items = (Collection) pojo;
            for (Object item : items) {
                List<Parameter> p = new ArrayList<Parameter>();
                for (PojoField f : fields) {
                    // 如果不是有效的数据库字段
                    if (!f.isDBColumn()) continue;
                    // 如果是主键并且是自增的
                    if (f.isKeyField() && keyValue != null && keyValue.isAutoincrement()) continue;
                    String propertyName = f.getSqlColumnName(queryInfo.getUpper2Underline());
                    Object value = f.getValue(item);
                    // In a batch, an empty string becomes null instead of being dropped, so every
                    // row keeps the full column list of the shared SQL.
                    if (value != null && value instanceof String && ((String) value).length() == 0) {
                        value = null;
                    }
                    p.add(new Parameter(propertyName, value));
                }
                batchParams.add(p);
            }
        } else {
            for (PojoField f : fields) {
                // 如果不是有效的数据库字段
                if (!f.isDBColumn()) continue;
                String propertyName = f.getSqlColumnName(queryInfo.getUpper2Underline());
                Object value = f.getValue(pojo);

                // The single insert drops null and empty values, matching the columns omitted from
                // its SQL.
                if (value == null || (value instanceof String && ((String) value).length() == 0))
                    continue;

                params.add(new Parameter(propertyName, value));
            }
        }
    }

    private boolean isBatchInsert() {
        Object pojo = queryInfo.getPojo();
        // A null pojo already fails instanceof; a Collection pojo, even an empty one, counts as a
        // batch.
        return pojo != null && pojo instanceof Collection;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }
}
