/*
 * Empty event type for cache binding listeners; it carries no data.
 */
package com.ralnoro.bi.dashboard.cache;

public class CacheBindingEvent {
}
