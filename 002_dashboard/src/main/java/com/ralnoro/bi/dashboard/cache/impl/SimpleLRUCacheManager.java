/*
 * Holds a string configuration map and hands out caches as plain maps; each getCache call returns
 * a new empty HashMap and ignores the name.
 */
package com.ralnoro.bi.dashboard.cache.impl;

import java.util.HashMap;
import java.util.Map;

public class SimpleLRUCacheManager {

    private Map<String, String> cacheConfig;

    public void setCacheConfig(Map<String, String> cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public Map<String, String> getCacheConfig() {
        return this.cacheConfig;
    }

    public Map<Object, Object> getCache(String cacheName) {
        return new HashMap<Object, Object>();
    }
}
