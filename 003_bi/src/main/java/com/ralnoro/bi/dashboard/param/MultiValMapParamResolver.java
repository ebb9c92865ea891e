package com.ralnoro.bi.dashboard.param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * A ParamResolver which returns a List of Strings of resolved parameters. This is used to handle both 
 * single-value and multi-value (ie a String or a List of Strings) parameters.
 * 
 * The getParameterMap() method returns a Map<String, Object> because the parameters could be one of:
 * 	String
 * 	String[]  - an Object[] of Strings... stored as an Object so that the array is retained and not unwrapped.
 * 	Integer
 * 	com.ralnoro.bi.dashboard.param.AllMarker - Special marker for ALL
 */
public class MultiValMapParamResolver implements ParamResolver {

	private Map<String, Object> map;

	/**
	 * Constructor for MultiValMapParamResolver
	 * 
	 * @param map A Map<String, Object> with the parameter name in the key and the parameter value(s) in the value. 
	 * The parameter may be one of:
	 * 	String
	 * 	String[]  - an Object[] of strings
	 * 	Integer
	 * 	com.ralnoro.bi.dashboard.param.AllMarker - Special marker for ALL 
	 */
	public MultiValMapParamResolver(Map<String, Object> map) {
		// A null map becomes an empty immutable map. Otherwise the given map is kept by reference,
		// so later changes to it show here and through getParameterMap.
		if (map == null)
			this.map = Collections.emptyMap();
		else
			this.map = map;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#resolveParameter(com.ralnoro.bi.dashboard.param.DashboardParam)
	 */
	public String resolveParameter(DashboardParam param) {
		if (param == null)
			return null;
		
		return resolveParameter(param.getSourceLookup());
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#resolveParameter(java.lang.String)
	 */
	public String resolveParameter(String param) {
		// Only String and Integer values resolve to a single string. Arrays and the all marker
		// give null here, so callers must use resolveParameters or isAllValue for those.
		Object val = map.get(param);
		if (val == null)
			return null;
		if (val instanceof String)
			return (String) val;
		if (val instanceof Integer) 
			return ((Integer) val).toString();
		else
			return null;
	}

	/**
	 * Return a List of strings for a particular parameter. Returns null if the parameter is not found 
	 * or if the parameter is a single String value. Only returns a List in the case of multi-valued parameters. 
	 */
	public List<String> resolveParameters(String param) {
		Object val = map.get(param);
		if (val == null)
			return null;
		if (val instanceof String) {
			List<String> vals = new ArrayList<String>();
			vals.add(val.toString());
			return null;
		}
		else if (val instanceof Object[]) {
			// Each element is converted with toString, so array elements must be non-null.
			List<String> vals = new ArrayList<String>();
			Object[] valsArray = (Object[]) val;
			for (int i = 0; i < valsArray.length; i++) {
				vals.add(valsArray[i].toString());
			}
			return vals;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#hasMultipleValues(java.lang.String)
	 */
	public boolean hasMultipleValues(String param) {
		// Any non-null value that is not a String or Integer counts as multi-valued. This includes
		// a one-element array and the all marker.
		Object val = map.get(param);
		if (val == null)
			return false;
		if (val instanceof String)
			return false;
		if (val instanceof Integer) 
			return false;
		else
			return true;
	}

	public Map<String, Object> getParameterMap() {
		return map;
	}
	
	/**
	 * Return a Map<String,String> that can be used to insert parameters into the results web page.
	 * Multi-valued parameters in the resultant Map are sorted and flattened into strings of the form: "[p1,p2,p3...]"
	 * 
	 * @param params the parameters to flatten
	 * @return Map<String,String> the parameters in the above mentioned format.
	 */
	public static Map<String, String> flatten(Map<String, Object> params) {
		// Only String and array values are copied. Integer, the all marker and null values are
		// left out, e.g. {a="x", b=["z","y"], c=5} gives {a="x", b="[y,z]"}.
		Map<String, String> flatMap = new HashMap<String, String>();
		if (params == null) {
			return flatMap;
		}

		for (String key : params.keySet()) {
			Object val = params.get(key);

			if (val instanceof String) {
				flatMap.put(key, (String) val);
			} else if (val instanceof Object[]) {
				Object[] vals = (Object[]) val;
				String[] newVals = new String[vals.length];
				for (int i = 0; i < vals.length; i++) {
					newVals[i] = vals[i].toString();
				}

				// add the delimiters
				Arrays.sort(newVals);
				// Sorting uses natural String order, so "10" sorts before "9".
				String valString = "[";
				for (int i = 0; i < newVals.length; i++) {
					valString = valString + newVals[i] + ",";
				}
				// Drops the trailing comma; an empty array yields "[]".
				valString = (newVals.length > 0 ? valString.substring(0, valString.length() - 1) : valString) + "]";

				flatMap.put(key, valString);
			}

		}
		return flatMap;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#isAllValue(java.lang.String)
	 */
	public boolean isAllValue(String param) {
		// instanceof is false for null, so a missing parameter is never treated as all.
		Object val = map.get(param);
		if (val instanceof AllMarker)
			return true;
		return false;
	}

}
