/*
 * Ehcache event listener that lets cached values react to leaving the cache: on eviction, expiry
 * or removal, a value implementing CacheRemoveListener gets processCacheRemove called. Puts,
 * updates, remove-all and disposal do nothing, and values of other types are ignored.
 */
package com.ralnoro.bi.dashboard.cache.impl;

import com.ralnoro.bi.dashboard.cache.CacheRemoveListener;

import java.util.Properties;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

public class EHCache_RemoveListener implements CacheEventListener {

	/**
	 * Carried over to clones but not otherwise used.
	 */
	private Properties _properties;
	
	public EHCache_RemoveListener(Properties properties) {
		this._properties = properties;
	}
	
    public void dispose() {
	}

	private void setProperties(Properties properties) {
		this._properties = properties;
	}
	
	@Override
	public void notifyElementEvicted(Ehcache cache, Element element) {
        Object o = element.getObjectValue();
        // The instanceof check also skips a null value.
        if ( o instanceof CacheRemoveListener ) {
            ((CacheRemoveListener)o).processCacheRemove();
        }
	}
	
	@Override
	public void notifyElementExpired(Ehcache cache, Element element) {
        Object o = element.getObjectValue();
        if ( o instanceof CacheRemoveListener ) {
            ((CacheRemoveListener)o).processCacheRemove();
        }
	}
	
	@Override
	public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
	}

	@Override
	public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
        Object o = element.getObjectValue();
        if ( o instanceof CacheRemoveListener ) {
            ((CacheRemoveListener)o).processCacheRemove();
        }
	}

	@Override
	public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
	}
	
	/**
	 * Values cleared in bulk get no processCacheRemove call.
	 */
	@Override
	public void notifyRemoveAll(Ehcache cache) {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

        // Shallow copy; the clone shares the same properties object.
        EHCache_RemoveListener clone = (EHCache_RemoveListener) super.clone();        
        clone.setProperties(this._properties);
        
        return clone;
        
	}
}
