/*
 * Copies every parameter of an HTTP request into a map once, at construction. Later lookups read
 * that copy instead of the request. Lookups return the first value, all values, or the parameter
 * names.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

class HttpRequestParamFetcher implements ParamFetcher
{
    /**
     * Maps each parameter name to its String[] of values, exactly as the request returned them.
     */
    private HashMap map = new HashMap();
    
    public HttpRequestParamFetcher(HttpServletRequest req)
    {
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); )
        {
            String name = (String)names.nextElement();
            String[] vals = req.getParameterValues(name);
            map.put(name, vals);
        }
    }
    
    public Iterator getParameterNames()
    {
        return map.keySet().iterator();
    }
    
    public String getParameter(String param)
    {
        String[] vals = (String[])map.get(param);
        if (vals == null)
        {
            return null;
        }
        else
        {
            // Only the first value is returned. For ?a=1&a=2, getParameter("a") gives "1".
            return vals[0];
        }
    }

    public String[] getParameterValues(String param)
    {
        // Returns the stored array itself, not a copy, so changes made by a caller show up in
        // later lookups.
        return (String[])map.get(param);
    }
}
