/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ralnoro.bi.dashboard.model;

public class IndicatorModelProvider {
}
