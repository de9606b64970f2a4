/*
 * Fills the row-id fields of a POJO, or of every element when the payload is a Collection, before
 * it is stored. For each database column flagged as row id, the Dialect produces a KeyValue whose
 * style picks the action: AUTOINCREMENT leaves the field alone, VALUE writes the given value, and
 * SQL runs the given statement through the adapter and writes its first result. Every input is
 * read from the QueryInfo given to the constructor, so handler() needs no other setup.
 */
package com.minedex.mpaas.query.db.key;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.Dialect;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.util.TypeUtil;

import java.util.Collection;
import java.util.List;

public class KeyHandler {

    private Dialect dialect;
    private Object data;
    private String tableName;
    private PojoMeta meta;
    private Boolean upper2Underline;
    private DatabaseAdapter dbAdapter;
    private QueryInfo queryInfo;

    /**
     * Copies the dialect, payload, table, meta, naming flag and adapter references once, so later
     * reassignments on QueryInfo are not seen.
     */
    public KeyHandler(QueryInfo queryInfo) {
        this.dialect = queryInfo.getDialect();
        this.data = queryInfo.getPojo();
        this.tableName = queryInfo.getTable();
        this.meta = queryInfo.getPojoMeta();
        this.upper2Underline = queryInfo.getUpper2Underline();
        this.dbAdapter = queryInfo.getDbAdapter();
        this.queryInfo = queryInfo;
    }

    public void handler() {
        // A Collection payload is handled element by element; anything else, including a single
        // POJO, is one item.
        if (data instanceof Collection) {
            Collection<Object> col = (Collection) data;


            for (Object item : col) {
                handleItem(item);
            }

        } else {
            handleItem(data);
        }
    }

    /**
     * Returns the key for the meta's single row-id field without writing it anywhere.
     */
    public KeyValue keyValue() {
        PojoField keyField = meta.getRowIdField();
        return dialect.generateKey(tableName, keyField.getSqlColumnName(upper2Underline), keyField.getRowIDInfo());
    }

    public void handleItem(Object item) {
        List<PojoField> fields = meta.getPojoFields();
        for (PojoField f : fields) {
            // Non-column fields are skipped, and columns that are not row ids fall through with no
            // effect.
            if (!f.isDBColumn())
                continue;
            String propertyName = f.getSqlColumnName(upper2Underline);
            try {
                KeyValue keyValue = null;
                if (f.isRowId()) {
                    keyValue = dialect.generateKey(tableName, propertyName, f.getRowIDInfo());
                    // AUTOINCREMENT and SQL are matched ignoring case, VALUE only exactly; any
                    // other style leaves the field unchanged.
                    if ("AUTOINCREMENT".equalsIgnoreCase(keyValue.getStyle())) {
                        //do nothing at lest now
                        continue;
                    } else if ("VALUE".equals(keyValue.getStyle())) {
                        // set ROWID
                        f.setValue(item, keyValue.getValue());
                        continue;
                    } else if ("SQL".equalsIgnoreCase(keyValue.getStyle())) {
                        // The KeyValue value is the SQL text and its tag is the result class, with
                        // no parameters bound.
                        List<Object> rs = dbAdapter.executeQuery(queryInfo, (String) keyValue.getValue(),null,  (Class<Object>) keyValue.getTag());

                        // Only the first row is used; an empty result throws, which is rethrown as
                        // MpaasRuntimeException.
                        Object k = rs.get(0);
                        // Without a backing Field the raw value is set; otherwise TypeUtil
                        // converts it to the field's declared type.
                        if (f.getField() == null) {
                            f.setValue(item, k);
                        } else {
                            f.setValue(item, TypeUtil.convert(k, f.getField().getType()));
                        }
                        continue;
                    }
                }

            } catch (Exception e) {
                throw new MpaasRuntimeException(e);
            }

        }

    }

}
