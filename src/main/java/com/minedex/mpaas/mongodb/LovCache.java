/*
 * Caches lookup tables that map each row's table-field value, as a string, to its value-field
 * value, with one entry per table, table field and value field. Readers first check the map under
 * a shared read lock. On a miss or an expired entry they take the exclusive write lock, check
 * again and rebuild the entry through evaluate. evaluate queries through the adapter carried by
 * the parameter, loading either the whole table or, under the "HIT" policy, only the rows that
 * match the requested value.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.bson.types.ObjectId;
import org.springframework.util.Assert;

public class LovCache {

    /**
     * Keyed by lookupKey; an expired entry is replaced whole, never patched.
     */
    private final Map<String, LovCacheData> map = new HashMap<>();

    /**
     * Both locks come from one ReentrantReadWriteLock, so lookups can run at the same time while a
     * rebuild runs alone.
     */
    private final Lock rl;
    private final Lock wl;

    public LovCache() {
        ReadWriteLock rrwl = new ReentrantReadWriteLock();
        rl = rrwl.readLock();
        wl = rrwl.writeLock();
    }

    /**
     * Returns the whole cached table for the lookup, so callers can look up many values from one
     * snapshot.
     */
    public LovCacheData getLovCacheData (Lookup lookup, LovCacheParameter param) {
        String key = lookupKey(lookup);
        LovCacheData cache;
        // 优先从缓存中取数据
        try {
            rl.lock();
            cache = map.get(key);
        } finally {
            rl.unlock();
        }
        if (cache != null && !cache.isExpired()) {
            return cache;
        }
        try {
            wl.lock();
            cache = map.get(key);
            // The second check is needed because another thread may have rebuilt the entry between
            // the read unlock and the write lock; without it the same table would be queried
            // again.
            if (cache == null || cache.isExpired()) {
                cache = evaluate(lookup, param);
                map.put(key, cache);
            }
        } finally {
            wl.unlock();
        }
        return cache;
    }

    /**
     * Returns the single mapped value for the parameter's field value; for example, a value of 42
     * is looked up as "42".
     */
    public Object get(Lookup lookup, LovCacheParameter param) {
        String key = lookupKey(lookup);
        Object value = null;
        // 优先从缓存中取数据
        try {
            rl.lock();
            LovCacheData cache = map.get(key);
            if (cache != null && !cache.isExpired()) {
                value = cache.get(String.valueOf(param.getFieldValue()));
            }
        } finally {
            rl.unlock();
        }
        // A key absent from a fresh entry also lands here, taking the write lock even though no
        // rebuild follows.
        if (value != null) {
            return value;
        }
        try {
            wl.lock();
            LovCacheData cache = map.get(key);
            if (cache == null || cache.isExpired()) {
                cache = evaluate(lookup, param);
                map.put(key, cache);
            }
            // Looked up even when no rebuild happened, so the result can still be null.
            value = cache.get(String.valueOf(param.getFieldValue()));
        } finally {
            wl.unlock();
        }
        return value;
    }

    protected LovCacheData evaluate(Lookup key, LovCacheParameter param) {
        QueryInfo query = new QueryInfo();
        Set<String> fields = new HashSet<String>();
        fields.add(key.tableField());
        fields.add(key.valueField());
        query.setTable(key.table());
        query.setSelectFields(fields);
        query.setPojo(Map.class);

        // Any other policy, including null, loads the entire table.
        if ("HIT".equals(param.getPolicy())) {
            String k = key.tableField();
            Object value = param.getFieldValue();
            // _id and id values become ObjectId so the filter matches the stored type; a string
            // that is not valid hex makes ObjectId throw IllegalArgumentException.
            if (value != null && ("_id".equals(k) || "id".equals(k))) {
                value = new ObjectId(value.toString());
            }
            Clause c = new Clause(key.tableField(), "=", "and", value);
            query.setClauses(Arrays.asList(c));
        }

        // TODO 要不要加分页
        List<Map<String, Object>> result = param.getAdapter().executeQueryAsList(query, null,null);
        // Keys are stringified to match the String.valueOf lookups; rows with a null table field
        // go under the null key, and for duplicate keys the later row wins.
        Map data = new HashMap<>();
        for (int i = 0; i < result.size(); i++) {
            Map<String, Object> item = result.get(i);
            Object value = item.get(key.tableField());
            if (value != null) {
                value = value.toString();
            }
            data.put(value, item.get(key.valueField()));
        }
        return new LovCacheData(data);
    }

    /**
     * For table "dept", tableField "code" and valueField "name" the key is "dept_code_name";
     * pojoField is checked but not part of the key. Assert.notNull throws
     * IllegalArgumentException.
     */
    private String lookupKey(Lookup lookup) {
        Assert.notNull(lookup.table(), "table is required");
        Assert.notNull(lookup.tableField(), "table field is required");
        Assert.notNull(lookup.pojoField(), "pojo field is required");
        Assert.notNull(lookup.valueField(), "value field is required");
        return String.format("%s_%s_%s", lookup.table(), lookup.tableField(), lookup.valueField());
    }
}
