/*
 * Declares an empty action class with no fields or methods.
 */
package com.ralnoro.bi.dashboard.strutsactions;

public class IndicatorModelEditorAction 
{
}
