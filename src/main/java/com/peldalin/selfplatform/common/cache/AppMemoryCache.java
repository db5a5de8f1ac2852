/*
 * A thread-safe key-value store for arbitrary objects that lasts as long as the process.
 */
package com.peldalin.selfplatform.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的内存缓存（如医院介绍），进程结束即失效。
 */
public class AppMemoryCache {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why every method below guards
     * against null.
     */
    private final ConcurrentHashMap<String, Object> mCache = new ConcurrentHashMap<String, Object>();

    public boolean containsKey(String key) {
        return key != null && mCache.containsKey(key);
    }

    public Object get(String key) {
        return key == null ? null : mCache.get(key);
    }

    /**
     * 放入 null 值即移除该键
     */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mCache.remove(key);
        } else {
            mCache.put(key, value);
        }
    }
}
