/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralnoro.bi.dashboard.pdv;

public class PdvConfig {}
