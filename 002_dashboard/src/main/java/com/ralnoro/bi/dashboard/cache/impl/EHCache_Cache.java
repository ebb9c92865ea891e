/*
 * Adapts an ehcache cache to the Cache contract. The constructor takes the manager as an Object,
 * fetches the named ehcache cache and, if absent, adds it from the manager's default settings.
 * Every data operation first calls isValid, which inspects the configuration once and remembers
 * the answer; when it is false, writes are dropped and reads return null or 0. copyConfiguration
 * copies settings from another adapter of this same type.
 */
package com.ralnoro.bi.dashboard.cache.impl;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.common.Logger;

import java.util.List;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.Statistics;
import net.sf.ehcache.config.CacheConfiguration;

public class EHCache_Cache implements Cache {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(EHCache_Cache.class);

    /**
     * The backing ehcache cache, held by the manager passed to the constructor.
     */
    private net.sf.ehcache.Cache _cache;
    /**
     * isValid computes its answer once; these two fields hold it for later calls.
     */
    private boolean _isChecked = false;
    private boolean _isValid = false;

    public EHCache_Cache(Object cacheManager, String cacheName) {

    	// Throws ClassCastException if anything other than an ehcache CacheManager is passed.
    	CacheManager manager = (CacheManager) cacheManager;

    	_cache = manager.getCache(cacheName);

    	if ( _cache == null ) {
    		// addCache by name returns nothing, so the cache is fetched again afterwards.
    		manager.addCache(cacheName);
    		_cache = manager.getCache(cacheName);
    	}
     }

    public void copyConfiguration(Cache source) {

    	// Other implementations and null are silently ignored.
    	if (!(source instanceof EHCache_Cache)) {
    		return;
    	}

		CacheConfiguration sourceConfigs = ((EHCache_Cache)source)._cache.getCacheConfiguration();
		CacheConfiguration thisConfigs = this._cache.getCacheConfiguration();

		// Only the settings listed here are copied; everything else in the configuration keeps
		// this cache's values.
		thisConfigs.setClearOnFlush( sourceConfigs.isClearOnFlush() );
		thisConfigs.setDiskExpiryThreadIntervalSeconds( sourceConfigs.getDiskExpiryThreadIntervalSeconds() );
		thisConfigs.setDiskPersistent( sourceConfigs.isDiskPersistent() );
		thisConfigs.setDiskSpoolBufferSizeMB( sourceConfigs.getDiskSpoolBufferSizeMB() );
		thisConfigs.setEternal( sourceConfigs.isEternal() );
		thisConfigs.setMaxElementsInMemory( sourceConfigs.getMaxElementsInMemory() );
		thisConfigs.setMaxElementsOnDisk( sourceConfigs.getMaxElementsOnDisk() );
		thisConfigs.setMemoryStoreEvictionPolicy( sourceConfigs.getMemoryStoreEvictionPolicy().toString() );
		thisConfigs.setOverflowToDisk( sourceConfigs.isOverflowToDisk() );
		thisConfigs.setTimeToIdleSeconds( sourceConfigs.getTimeToIdleSeconds() );
		thisConfigs.setTimeToLiveSeconds( sourceConfigs.getTimeToLiveSeconds() );
	}

    public boolean isValid() {

    	// Checked once, so later configuration changes such as copyConfiguration do not alter the
    	// remembered answer.
    	if ( ! _isChecked ) {

    		_isChecked = true;

    		CacheConfiguration config = _cache.getCacheConfiguration();
    		// Invalid only when both limits are -1 and overflow to disk is on; e.g. limits -1 and
    		// -1 with overflow off still count as valid.
    		_isValid = (_cache != null &&
    				(config.getMaxElementsOnDisk() != -1 ||
    				 config.getMaxElementsInMemory() != -1 ||
    				 ! config.isOverflowToDisk() ) );
    	}

    	return _isValid;
    }

    @Override
    public void put(Object key, Object object) {

    	// A null key or value, or an invalid cache, makes put a silent no-op.
    	if ( object == null || key == null || !isValid() ) {
        	return;
        }

        _cache.put(new Element(key, object));
    }

    @Override
    public Object get(Object key) {

    	if ( key == null || !isValid() ) {
        	return null;
        }

    	Element e = _cache.get(key);
        if ( e == null ) {
        	return null;
        }

        // Returns the stored value, not the ehcache Element wrapper.
        return e.getObjectValue();
    }

    @Override
    public Object remove(Object key) {

    	if ( key == null || !isValid() ) {
        	return null;
        }

        // Read before removing so the removed value can be returned; a missing key returns null
        // without calling remove.
        Element e = _cache.get(key);
        if ( e == null ) {
        	return null;
        }

        _cache.remove(key);
        return e.getObjectValue();
    }

    @Override
    public List<Object> getKeys() {

    	if ( !isValid() ) {
    		// Null rather than an empty list when the cache is invalid.
    		return null;
    	}
        return _cache.getKeys();
    }

    @Override
    public int getTotalItems() {
    	// Zero when invalid, otherwise the size ehcache reports.
    	return (isValid() ? _cache.getSize() : 0);
    }

    @Override
    public void dislayCacheStatistics() {

    	// Runs without the validity check and logs at info level.
    	Statistics stats = _cache.getStatistics();
        logger.info(" ");
        logger.info("================================================================================================");
        logger.info("Statistics of EHCache.");
        logger.info("  Total object count: " + stats.getObjectCount());
        logger.info("  Total object in memory count: " + stats.getMemoryStoreObjectCount());
        logger.info("  Total object on disk count: " + stats.getDiskStoreObjectCount());
        logger.info("  Total cache hits: " + stats.getCacheHits());
        logger.info("  Total cache misses: " + stats.getCacheMisses());
        logger.info("  Total in memory hits: " + stats.getInMemoryHits());
        logger.info("  Total on disk hits: " + stats.getOnDiskHits());
        logger.info("================================================================================================");
        logger.info(" ");
    }
}
