package com.ralnoro.bi.dashboard.range;

/**
 * The range properties.
 *
 */
public class RangeProperties {
}
