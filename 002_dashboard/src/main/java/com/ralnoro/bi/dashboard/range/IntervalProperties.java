/*
 * Declares an empty class with no fields or methods.
 */
package com.ralnoro.bi.dashboard.range;

public class IntervalProperties {
}
