/*
 * Ehcache event listener that writes one debug log line for each element put, update, removal,
 * eviction or expiry, and does nothing on remove-all or disposal. Each handler checks the debug
 * level first, so the message is only built when it will be written. The line shows the cache
 * name, the operation, the value's type and hash code, the key, and the current memory and disk
 * counts against their configured limits.
 */
package com.ralnoro.bi.dashboard.cache.impl;

import com.ralnoro.bi.dashboard.common.Logger;

import java.util.Properties;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.event.CacheEventListener;

public class EHCache_Listener implements CacheEventListener {

    private static Logger logger = Logger.getLogger(EHCache_Listener.class);
    /**
     * Passed on to clones but not otherwise read.
     */
    private Properties _properties;

    public EHCache_Listener(Properties properties) {
        this._properties = properties;
	}

    public void dispose() {
	}

    private void setProperties(Properties properties) {
        this._properties = properties;
    }

    @Override
    public void notifyElementEvicted(Ehcache cache, Element element) {
        // The level check keeps the string building out of non-debug runs.
        if (logger.isDebugEnabled()) {
            log("EVICTED", cache, element);
        }
    }

    @Override
    public void notifyElementExpired(Ehcache cache, Element element) {
        if (logger.isDebugEnabled()) {
            log("EXPIRED", cache, element);
        }
    }

    @Override
    public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
        if (logger.isDebugEnabled()) {
            log("PUT", cache, element);
        }
    }

    @Override
    public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
        if (logger.isDebugEnabled()) {
            log("REMOVED", cache, element);
        }
    }

    @Override
    public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
        if (logger.isDebugEnabled()) {
            log("UPDATED", cache, element);
        }
    }

    @Override
    public void notifyRemoveAll(Ehcache cache) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Copies fields through Object.clone, then sets the same properties object again, so
        // clones share it.
        EHCache_Listener clone = (EHCache_Listener) super.clone();
        clone.setProperties(this._properties);

        return clone;

    }

    private void log(String operation, Ehcache cache, Element element) {

    	// Key and value must be non-null, since toString and getClass are called on them directly.
    	Object keyObject = element.getObjectKey();
        String key = keyObject.toString();
        Object valueObject = element.getObjectValue();
        Class<?> clazz = valueObject.getClass();

        CacheConfiguration config = cache.getCacheConfiguration();
        int maxMemory = config.getMaxElementsInMemory();
        int maxDisk = config.getMaxElementsOnDisk();

        // A limit of zero or below prints as "~", e.g. "[memory=12/~,disk=3/1000]".
        logger.debug("Cache \"" + cache.getName() + "\" " + operation + " " +
                clazz.getSimpleName() + " (hashCode=" + valueObject.hashCode() +
                ") key=" + key + "  [memory=" +
                cache.getMemoryStoreSize() + "/" + (maxMemory <= 0 ? "~" : maxMemory) + ",disk=" +
                cache.getDiskStoreSize() + "/" + (maxDisk <= 0 ? "~" : maxDisk) + "]");
    }
}
