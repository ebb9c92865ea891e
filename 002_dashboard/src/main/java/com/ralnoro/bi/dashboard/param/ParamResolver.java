package com.ralnoro.bi.dashboard.param;

import java.util.List;

/**
 * A ParamResolver is responsible for taking a DashboardParam entry
 * and to resolve that parameter.
 */
public interface ParamResolver
{
	/**
	 * resolve and return a single (non-typed) parameter based on the
	 * sourceLookup
	 */
	public String resolveParameter(DashboardParam param);

	/**
	 * simply resolve key paramName from this map of parameters
	 * as a string
	 */
	public String resolveParameter(String paramName);

	/*
	 * return true if the parameter value is an array and contains multiple values
	 */
	public boolean hasMultipleValues(String paramName);

	/*
	 * simply resolve key paramName from this map of parameters
	 */
	public List<String> resolveParameters(String paramName);
	
	/**
	 * True when the named value stands for all values; implementations signal this with an
	 * AllMarker.
	 */
	public boolean isAllValue(String paramName);
}
