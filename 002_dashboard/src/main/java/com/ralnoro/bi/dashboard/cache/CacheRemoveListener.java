package com.ralnoro.bi.dashboard.cache;

/**
 * Implemented by cached values that must release resources when evicted, expired or removed.
 */
public interface CacheRemoveListener {

    void processCacheRemove();
}
