/*
 * Answers dashboard parameter lookups from one name-to-string map given at construction, reducing
 * a DashboardParam to its source lookup key before the map lookup. Multi-value and ALL queries
 * always answer false or null, so every name reads as single-valued.
 */
package com.ralnoro.bi.dashboard.param;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapParamResolver implements ParamResolver {
	
	private Map<String, String> map;

	public MapParamResolver(Map<String, String> map) {
		// A null map becomes an empty map, so later lookups return null rather than throwing.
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
		
		// Delegates to the string overload, so a param and its lookup key resolve the same way.
		return resolveParameter(param.getSourceLookup());
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#resolveParameter(java.lang.String)
	 */
	public String resolveParameter(String param) {
		return map.get(param);
	}

	public Map<String, String> getParameterMap() {
		// Returns the held map itself, so caller changes to it show up in later lookups.
		return map;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#hasMultipleValues(java.lang.String)
	 */
	public boolean hasMultipleValues(String param) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#resolveParameters(java.lang.String)
	 */
	public List<String> resolveParameters(String param) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#isAllValue(java.lang.String)
	 */
	public boolean isAllValue(String param) {
		return false;
	}

}
