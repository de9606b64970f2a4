/*
 * Holds one loaded lookup map and the time it was built; it counts as expired once more than one
 * hour (3,600,000 ms) has passed, and get returns null for a null map or a missing key.
 */
package com.minedex.mpaas.mongodb;

import java.util.Map;

public class LovCacheData {
    private long lastUpdateData = System.currentTimeMillis();
    private long expiredTime = 1000 * 60 * 60;
    private Map<String, Object> data;

    public LovCacheData(Map<String, Object> data) {
        this.data = data;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - lastUpdateData > expiredTime;
    }

    public Object get(Object key) {
        return data == null ? null : data.get(key);
    }
}
