package com.ralnoro.bi.dashboard.cache;

import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple cache manager that optionally can have a max size. On
 * update this class will flush the cache to stay under the max size if exists.
 * When a flushed value is a CacheBindingListener, its state change callback
 * is invoked.
 * 
 */
public class CacheManager
{

  /**
   * Maps each key to its cached value. Every key here should also appear in objToSizeTable and
   * lruList; the methods that remove entries keep all three in step.
   */
  HashMap cacheTable = new HashMap();
  /**
   * Holds the user-defined size of each key as a Long. curSize is the running sum of these values.
   */
  HashMap objToSizeTable = new HashMap(); 
  /**
   * Recency order of keys, most recently read at index 0. flushCache evicts from the end of this
   * list.
   */
  ArrayList lruList = new ArrayList();

  /**
   * A value of -1 means unbounded. cacheIsFull treats any negative value as unbounded, but
   * flushCache and getRemainingCapacity only test for exactly -1.
   */
  private long maxSize = -1;
  private long curSize = 0;

  /*************************************************************************
   * Ctor for cache manager. Creates a cache manager with a maximum
   * size.
   * 
   *************************************************************************/
  public CacheManager(long maxSize)
  {
    this.maxSize = maxSize;
  }


  /**
   * Use this method to set or change the maximum size of the cache.
   * Note: that the size of the cache is the sum of the user defined sizes
   * for the cache objects and is not  based on some other numberic
   * metic such as cache memory size. 
   * @param size The new maximum size of the cache.  
   */
  public void setMaximumSize( long size )
  {
    this.maxSize = size;
  }

  /**
   * Use this method to get the maximum allowed size of the cache.
   * Note: that this size is the sum of the user defined sizes
   * for the cache.  
   * @return The maximum size of the cache.  
   */
  public long getMaximumSize()
  {
    return this.maxSize;
  }

  /**
   * Use this method to get the current remaining cache size.
   * @return The remaining capacity in the cache.  
   */
  public long getRemainingCapacity()
  {
    // With maxSize 10 and curSize 7 this returns 3. It returns -1 when the cache is unbounded.
    return (this.maxSize == -1) ? -1 : this.maxSize - this.curSize;
  }

  /**
   * Use this method to get the current size of the cache.
   * @return The current size of the cache.  
   */
  public long getCurrentSize()
  {
    return this.curSize;
  }

  /**
   * Use this method to get an ordered list of the keys of the cache objects.
   * The objects are ordered by their priority of their cached objects.
   * The first object is of highest priority.
   * @return A list of cache object keys.
   */
  public List getLruListKeys()
  {
    // Returns a copy, so callers cannot reorder or shrink the real recency list.
    return new ArrayList(lruList);
  }


  /**
   * Use this method to get the user defined size assigned to the 
   * cached object when it was first cached.
   * The size of the cache is the sum of the user defined sizes.  
   * @param key The key of the cached object.
   * @return The cached object's size or a -1 if the cache has no object for the key.
   */
  public long getCachedObjectSize(Object key)
  {
    Long sizeL = (Long) objToSizeTable.get(key);

    return sizeL == null ? -1 : sizeL.longValue();
  }

  /**
   * Use this method to retrieve a cached object. 
   * @param key The key of the cached object.
   * @return Null if no cached object for that key or the cached object.
   */
  synchronized public Object getCachedObject(Object key)
  {
    // The read and the recency update run together under the instance lock.
    Object val = this.cacheTable.get(key);
    if( val != null )
      updateLruList(key);
    return val;
  }

  /**
   * Use this method to add objects to the cache. 
   * The object gets assigned a size of 1 and will be inserted into the
   * middle level of the LRU list of objects.  Retrieving an object
   * moves it to the front of the list.
   * @param key The key of the object to cache.
   * @param value The object to cache.
   */
  public long cacheObject(Object key, Object value)
  {
    return cacheObject(key, value, 1);
  }

  /**
   * Use this method to add objects to the cache. 
   * @param key The key of the object to cache.
   * @param value The object to cache.  
   * @param size The size of the object to cache. The size is added to
   * the current size to determine if the object should be flushed
   * out of the cache.  
   */
  synchronized public long cacheObject(Object key, Object value, long size)
  {
    // When the key is re-cached, its old size is subtracted first so that curSize is not counted
    // twice. For example, re-caching a size-3 entry as size 5 raises curSize by 2.
    Long curObjSize = (Long) objToSizeTable.get(key);
    if ( curObjSize != null ) 
    { 
      curSize -= curObjSize.longValue();
    }
    this.cacheTable.put(key, value);
    objToSizeTable.put(key, new Long(size)); 
    this.curSize = this.curSize + size;
    // A key that is already listed keeps its current position, so re-caching it does not refresh
    // its recency.
    insertNewKeyIntoLruList(key);

    Logger.debug(this, "Adding to cache key: " + key + " with size: " + size + " with cache size: " + this.curSize);
    // Eviction starts once curSize reaches the maximum, not only when it passes it. flushCache
    // then removes entries while curSize is greater than maxSize.
    if( cacheIsFull() )
      flushCache();
    return this.curSize;
  }

  /**
   * Use this method to remove a cached object for a key.
   * @param key The key to remove.
   * @return The removed cached object
   */
  synchronized public Object removeObjectByKey(Object key)
  {
    Long objSize = (Long) objToSizeTable.get(key);
    if( objSize != null )
      curSize -= objSize.longValue();
    lruList.remove(key);
    Object o =  this.cacheTable.remove(key); 
    objToSizeTable.remove(key);
    return o;
  }

  /*
   * Flush the cache objects down to the maximum cache size.
   * This is done  by removing cache objects from the lru list.
   * After the object is removed from the cache its removed value is
   * checked to determine if it is a CacheBindingListener.  For CacheBindingListeners,
   * their cachedObjectStateChanged is saved and be invoked outside
   * the synchronized list update block.
   */
  private void flushCache()
  {
    if( this.maxSize == -1 ) 
      return;
    if( this.lruList.size() == 0 )
      return;
    Logger.debug(this, "flushing the cache");
    ArrayList cacheBindingListeners = new ArrayList(); 
    synchronized ( lruList )
    {
      // The new entry is near the middle of the list, so it can itself be evicted if it is larger
      // than maxSize.
      while( this.curSize > this.maxSize )
      {
        // remove from the end of the list
        Object key = lruList.remove(lruList.size()-1);
        Long objSize = (Long) objToSizeTable.get(key);
        Object val = this.cacheTable.remove(key);

        if( val != null && val instanceof CacheBindingListener )
        {
          cacheBindingListeners.add(val);
        }
        objToSizeTable.remove(key);
        Logger.debug(this, "removed: " + key); 
        // objSize comes from a key that was just taken off lruList, so it relies on lruList and
        // objToSizeTable holding the same keys.
        this.curSize -= objSize.longValue();
        Logger.debug(this, "cache curSize: " + this.curSize + ", maxSize: " + this.maxSize);
      }
    } // end of synchronize block

    // now notify about cached object state change
    for( int i=0; i<cacheBindingListeners.size(); i++ )
    {
      // Listeners are called after the lruList lock is released, so a callback that touches the
      // cache does not run under that lock.
      CacheBindingListener val = (CacheBindingListener) cacheBindingListeners.get(i);
      val.cachedObjectStateChanged(new CacheBindingEvent());
    }
  }

  /*
   * Return true if the cache size has reached its maximim size.
   */
  private boolean cacheIsFull()
  {
    if( maxSize < 0 ) 
      return false;
    else 
      return this.curSize >= this.maxSize;
  }

  /*
   * Insert new keys into a place close to the middle
   * of the lru list.  This way new objects don't get pushed
   * immediately out of the cached.
   * If the object already exists in the list, then no update.
   */
  private void insertNewKeyIntoLruList(Object key)
  {
    // The size is read before the contains check, and as a double so the midpoint can be computed
    // with floor.
    double size = lruList.size();
    if( lruList.contains(key) )
      return;

    if( size == 0 )
      lruList.add(key);
    else
    {
      // With 5 keys the new key goes in at index 2; with 1 key it goes in at index 0, ahead of the
      // existing key.
      int mid = (int) Math.floor(size/2.0);
      lruList.add(mid, key);
    }
  }


  /* 
   * Update the lru list which is list of keys,
   * by moving the key passed in to the front.... 
   *   */
  synchronized private void updateLruList(Object key)
  {
    Object keyToAdd = key;
    int indx = lruList.indexOf(key);

    if( indx != -1 ) 
    {
      // take key off the list 
      keyToAdd = lruList.get(indx);
      lruList.remove(indx);
    }
    // A key that was not yet in the list is still added at the front.
    lruList.add(0, keyToAdd);
  } 

}
