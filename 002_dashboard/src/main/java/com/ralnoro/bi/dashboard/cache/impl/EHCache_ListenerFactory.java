package com.ralnoro.bi.dashboard.cache.impl;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

/**
 * Named in ehcache configuration to attach the logging listener.
 */
public class EHCache_ListenerFactory extends CacheEventListenerFactory {

	/**
	 * Factory method to create a EHCache custom cache listener
	 *
	 * @param properties listener properties
	 */
	@Override
	public CacheEventListener createCacheEventListener(Properties properties) {
		// Each call yields a new listener holding the given properties.
		return new EHCache_Listener(properties);
	}
}
