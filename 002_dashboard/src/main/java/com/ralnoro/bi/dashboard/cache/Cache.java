/*
 * Serializable key-to-object store contract that implementations back with a cache manager;
 * callers check validity, store, fetch and remove by key, and can copy another cache's settings.
 */
package com.ralnoro.bi.dashboard.cache;

import java.io.Serializable;
import java.util.List;

public interface Cache extends Serializable {

	public abstract boolean isValid();
	
	public abstract void put( Object key, Object object);

	public abstract Object get( Object key);

	public abstract Object remove( Object key);

	public abstract List<Object> getKeys();
	
	public abstract int getTotalItems();
	
	public abstract void dislayCacheStatistics();

	public abstract void copyConfiguration(Cache source);

}
