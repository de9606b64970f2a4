/*
 * Fills target fields on a batch of already-queried rows from value-list tables. On a non-SQL
 * adapter execute() hands everything to LovHandler; on an SQL adapter it runs one lookup per
 * LookupInfo, in list order. Each lookup gathers the distinct source values, fetches the matching
 * rows with a single IN query and writes converted values back into the same row objects, so a
 * later lookup can read a field that an earlier one filled.
 */
package com.minedex.mpaas.query.lookup;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.mongodb.LovHandler;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询后按@Lookup/@Lookups填充目标字段; SQL库一次查出本批数据用到的值, NoSQL库经LovHandler的缓存取值
 */
public class LookupHandler<T> {

    private PojoMeta meta;
    private List<T> data;
    private DatabaseAdapter adapter;

    public LookupHandler(PojoMeta meta, List<T> data, DatabaseAdapter adapter) {
        this.meta = meta;
        this.data = data;
        this.adapter = adapter;
    }

    public void execute() {
        if (meta == null || meta.getLookups() == null || meta.getLookups().isEmpty()
                || data == null || data.isEmpty() || adapter == null) {
            return;
        }
        if (!adapter.isSqlDatabase()) {
            new LovHandler<>(meta, data, adapter).handle();
            return;
        }
        for (LookupInfo info : meta.getLookups()) {
            lookup(info);
        }
    }

    private void lookup(LookupInfo info) {
        Lookup lookup = info.getLookup();
        PojoField from = meta.findPojoField(lookup.pojoField());
        PojoField to = meta.findPojoField(info.getTo());
        if (from == null || to == null) {
            throw new MpaasRuntimeException("lookup field %s or %s not found", lookup.pojoField(), info.getTo());
        }
        // LinkedHashSet drops nulls and repeats while keeping first-seen order, so rows with codes
        // A, B, A and null bind only A and B.
        Set<Object> keys = new LinkedHashSet<>();
        for (T row : data) {
            Object v = from.getValue(row);
            if (v != null) {
                keys.add(v);
            }
        }
        // Returning here keeps an "in()" with no values from ever being sent.
        if (keys.isEmpty()) {
            return;
        }
        StringBuilder in = new StringBuilder();
        List<Parameter> params = new ArrayList<>();
        for (Object k : keys) {
            // Names run lk0, lk1, ... from the list size, and each one is rendered through the
            // adapter's varformat().
            String name = "lk" + params.size();
            in.append(in.length() == 0 ? "" : ",").append(String.format(adapter.varformat(), name));
            params.add(new Parameter(name, k));
        }
        String sql = String.format("select %s,%s from %s where %s in(%s)", lookup.tableField(), lookup.valueField(),
                lookup.table(), lookup.tableField(), in);
        Map<String, Object> values = new HashMap<>();
        for (Map<String, Object> r : adapter.executeQueryAsList(new QueryInfo(), sql, params)) {
            // Keys are stringified so a Long 5 in a row matches an Integer 5 or "5" from the
            // driver; when tableField repeats, the last row's value wins.
            values.put(String.valueOf(column(r, lookup.tableField())), column(r, lookup.valueField()));
        }
        for (T row : data) {
            Object v = from.getValue(row);
            // Rows whose source value is null or missing from the results keep their current
            // target value.
            if (v != null && values.containsKey(String.valueOf(v))) {
                to.setValue(row, TypeUtil.convert(values.get(String.valueOf(v)),
                        to.getField() == null ? null : to.getField().getType()));
            }
        }
    }

    /**
     * Returns the first entry whose key equals the name ignoring case, and null both when the
     * column is missing and when its value is null.
     */
    private Object column(Map<String, Object> row, String name) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }
}
