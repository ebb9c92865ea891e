package com.ralnoro.bi.dashboard.cache.impl;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple LRU cache backed by a map and a list of keys ordered by recent use
 */
public class SimpleLRU_Cache implements Cache {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(SimpleLRU_Cache.class);
	Map<Object, Object> _cache = new ConcurrentHashMap<Object, Object>();
	List<Object> _lruList = new ArrayList<Object>();
	/**
	 * -1 means unlimited. It stays -1 when neither the per-cache nor the _default setting exists
	 * or parses as an integer.
	 */
	private int maxSize = -1;
	private boolean _isChecked = false;
	private boolean _isValid = false;
	private long _totalHits = 0;
	private long _totalMisses = 0;

	public SimpleLRU_Cache(Object cacheManager, String cacheName) {
		super();
		// The manager argument must be a SimpleLRUCacheManager or the cast throws
		// ClassCastException.
		SimpleLRUCacheManager manager = (SimpleLRUCacheManager) cacheManager;

		_cache = manager.getCache(cacheName);
		
		Map<String, String> config = manager.getCacheConfig();
		//Get the max size per cache manager, else get the default size
		String _maxSize = config.get(cacheName + ".maxSize");
		if(_maxSize == null) {
			_maxSize = config.get("_default.maxSize");
		}
		
		if (_maxSize != null) {
			try {
				maxSize = Integer.parseInt(_maxSize);
			}
			catch (Exception e) {
				// keep the unlimited size on an invalid value
			}
		}
		
	}

	public void copyConfiguration(Cache source) {
		if (! (source instanceof SimpleLRU_Cache)) {
			return;
		}
		
		// Nothing to do here
	}

	public boolean isValid() {
		if (! _isChecked) {
			_isChecked = true;
			_isValid = (_cache != null);
		}
			
		return _isValid;
	}

	public synchronized void put(Object key, Object object) {
		if (object == null || key == null) {
			return;
		}

		// A key seen before moves to the front; a new key enters in the middle, so it must be read
		// again to reach the front.
		_cache.put(key, object);
		if (_lruList.contains(key)) {
		    updateLRUList(key);		    
		} else {
		    insertNewKeyIntoLRUList(key);
		}		
		// With maxSize 3, the third put already counts as full, but flushCache only evicts while
		// the size is above 3, so nothing is removed until the fourth entry.
		if(cacheIsFull())
		{
			flushCache();
		}
	}

	public synchronized Object get(Object key) {
		if (key == null) {
			return null;
		}

		Object object = _cache.get(key);
		if (object == null) {
			_totalMisses++;
			return null;
		}
		
		_totalHits++;
		updateLRUList(key);

		return object;
	}
	
	/**
	 * Inserts a key that is not yet tracked into the middle of the LRU list
	 * @param key
	 */
	private void insertNewKeyIntoLRUList(Object key) {
		if (_lruList.contains(key)) {
			//already in the list
		    return;
		}
		
		int size = _lruList.size();
		if (size == 0) {
		    _lruList.add(key);
		} else {
			//always insert into the middle of the list.
		    int mid = (int) Math.floor(size/2);
		    _lruList.add(mid, key);
		}
	}
	
	/**
	 * Compare the max size of the cache with the currently used cache size
	 * @return true or false based on currentSize >= maxSize
	 */
	private boolean cacheIsFull() {
		if(maxSize < 0) {
			return false;
		}
		
		return ((_cache.size() >= maxSize) ? true : false);
	}
	
	/**
	 * Removes the least recently used entries until the cache is within its max size
	 */
	private void flushCache() {
		// Tests only for -1, so any other negative maxSize reaches the loop; put never calls this
		// for those values, because cacheIsFull returns false for them.
		if((maxSize == -1) || (_cache.size() == 0)) {
			return;
		}
		
		int curSize = _cache.size();
		
		synchronized(this) {
			while(curSize > maxSize) {
				// Evicts from the tail, which holds the least recently used key.
				Object key = _lruList.remove(_lruList.size() - 1);
				_cache.remove(key);
				curSize--;
			}
		}
	}
	
	/**
	 * Locks on this cache object, as do put, get, remove and flushCache, so these methods exclude
	 * each other.
	 */
	private synchronized void updateLRUList(Object key) {
		Object keyToAdd = key;
		int indx = _lruList.indexOf(key);
		
		if(indx != -1) {
			keyToAdd = _lruList.get(indx);
			_lruList.remove(indx);
		}
		
		//Move to the front of the list
	    _lruList.add(0, keyToAdd);
	}

	public synchronized Object remove(Object key) {
		if (key == null) {
			return null;
		}
		// Removes the key from the order list as well as from the map, so the two stay in step.
		_lruList.remove(key);
		return _cache.remove(key);
	}

	public List<Object> getKeys() {
		return new ArrayList<Object>(_cache.keySet());
	}

	public int getTotalItems() {
		return _cache.size();
	}

	public void dislayCacheStatistics() {
		logger.info(" ");
		logger.info("================================================================================================");
		logger.info("Statistics of SimpleLRU.");
		logger.info("  Total object count: " + _cache.size());
		logger.info("  Total cache hits: " + _totalHits);
		logger.info("  Total cache misses: " + _totalMisses);
		logger.info("================================================================================================");
		logger.info(" ");
	}
}
