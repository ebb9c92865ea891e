/*
 * Contract for cache directives that can be ordered against one another.
 */
package com.ralnoro.bi.dashboard.cache;

public interface CacheDirective {

    public int compareTo(CacheDirective other);
}
