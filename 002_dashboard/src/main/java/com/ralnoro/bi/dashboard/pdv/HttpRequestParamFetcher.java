package com.ralnoro.bi.dashboard.pdv;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class: adapter to let you use an HttpServletRequest to give you parameters that were passed by the browser
 *
 */
class HttpRequestParamFetcher implements ParamFetcher
{
	/** Constructor initializes internal map of parameter name => values */
	public HttpRequestParamFetcher(HttpServletRequest request)
	{
		Enumeration names=request.getParameterNames();

		while(names.hasMoreElements())
		{
			// Each name maps to all its values, so repeated parameters are kept, e.g. a=1&a=2
			// stores {"1","2"}.
			String name=(String)names.nextElement();
			String vals[]=request.getParameterValues(name);

			map.put(name, vals);
		}
	}

	/** Get a listing of parameter names */
	public Iterator<String> getParameterNames() { return map.keySet().iterator(); }

	/** Get the first instance of a parameter */
	public String getParameter(String param) {
		String vals[]=map.get(param);

		if(vals==null)
			return null;

		// Only the first value is returned when a parameter is repeated; an unknown name gives
		// null.
		return vals[0];
	}

	/** Get all instances of a parameter */
	public String[] getParameterValues(String param) {
		// Returns the stored array itself, so changes by the caller show up in later lookups.
		return map.get(param);
	}

	private HashMap<String, String[]> map=new HashMap<String, String[]>();
}
