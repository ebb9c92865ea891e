package com.ralnoro.bi.dashboard.range;

/**
 * The range property.
 *
 */
public class RangeProperty {
}
