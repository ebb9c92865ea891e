package com.ralnoro.bi.dashboard.cache.impl;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

/**
 * Named in ehcache configuration to attach the remove-notification listener.
 */
public class EHCache_RemoveListenerFactory extends CacheEventListenerFactory {

    /**
     * Factory method to create a EHCache custom cache listener
     */
    @Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        return new EHCache_RemoveListener(properties);
    }
}
