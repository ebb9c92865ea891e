/*
 * Single-method callback contract that receives a CacheBindingEvent.
 */
package com.ralnoro.bi.dashboard.cache;

public interface CacheBindingListener {


    void cachedObjectStateChanged(CacheBindingEvent event);

}
