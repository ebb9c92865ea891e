package com.ralnoro.bi.dashboard.param;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * MapParamResolver class resolves params from a map of params.
 */
public class MapParamResolver implements ParamResolver
{
	private Map<String, String> map = null;

	/**
	 * A null map becomes an immutable empty map, so lookups return null instead of throwing.
	 */
	public MapParamResolver(Map<String, String> map)
	{
		if (map == null)
		{
			this.map = Collections.emptyMap();
		}
		else
		{
			// Keeps the caller's map without copying, so later changes to it show up here.
			this.map = map;
		}
	}

	/**
	 * resolves a parameter from a DashboardParam based on sourceLookup
	 */
	public String resolveParameter(DashboardParam param)
	{
		if (param == null) return null;

		// Looks up by the param's sourceLookup; a null lookup key is passed straight to the map.
		return this.resolveParameter(param.getSourceLookup());
	}

	/**
	 * simply resolve key paramName from this map of parameters
	 * as a string
	 */
	public String resolveParameter(String paramName)
	{
		return map.get(paramName);
	}

	/**
	 * return the map of parameter names to parameter values
	 */
	public Map<String, String> getParameterMap()
	{
		return map;
	}

	/*
	 * return true if the parameter value is an array and contains multiple values
	 */
	public boolean hasMultipleValues(String paramName)
	{
		// Values are always single strings here, so this is always false.
		return false;
	}

	/*
	 * multiple values are not supported by this resolver
	 */
	public List<String> resolveParameters(String paramName)
	{
		// Returns null, not an empty list, for every name.
		return null;
	}

	public boolean isAllValue(String paramName)
	{
		return false;
	}
}
