package com.ralnoro.bi.dashboard.param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MultiValMapParamResolver class resolves params from a map of params
 * whose values may be single values or arrays of values.
 */
public class MultiValMapParamResolver implements ParamResolver
{
    private Map<String, Object> map = null;

    /**
     * A null map becomes an immutable empty map. Values may be String, Integer, Object[] or
     * AllMarker.
     */
    public MultiValMapParamResolver(Map<String, Object> map)
    {
        if (map == null)
        {
            this.map = Collections.emptyMap();
        }
        else
        {
            this.map = map;
        }
    }

    /**
     * resolves a parameter from a DashboardParam based on sourceLookup
     */
    public String resolveParameter(DashboardParam param)
    {
        if (param == null) return null;

        return this.resolveParameter(param.getSourceLookup());
    }

    /**
     * simply resolve key paramName from this map of parameters
     * as a string
     */
    public String resolveParameter(String paramName)
    {
        Object val = this.map.get(paramName);

        // Only String and Integer values give a string; arrays and other types give null.
        if (val == null)
            return null;
        else if (val instanceof String)
            return (String) val;
        else if (val instanceof Integer)
            return ((Integer)val).toString();
        else
            return null;
    }

    /**
     * simply resolve key paramName from this map of parameters
     */
    public List<String> resolveParameters(String paramName)
    {
        Object val = this.map.get(paramName);

        if (val == null || val instanceof AllMarker)
            return null;
        else if (!(val instanceof Object[]))
        {
            List<String> vals = new ArrayList<String>();
            vals.add(val.toString());
            return vals;
        }
        else
        {
            List<String> vals = new ArrayList<String>();
            // Only Object[] values reach here; other values are returned as a single string above.
            Object[] valsArray = (Object[])val;

            for (int i = 0; i < valsArray.length; i++)
                vals.add(valsArray[i].toString());
            return vals;
        }
    }

    /*
     * return true if the parameter value is an array and contains multiple values
     */
    public boolean hasMultipleValues(String paramName)
    {
        Object val = this.map.get(paramName);

        // Anything other than null, String or Integer counts as multi-valued, even an array of one
        // element or an AllMarker.
        if (val == null)
            return false;
        else if (val instanceof String || val instanceof Integer)
            return false;
        return true;
    }

    /**
     * return the map of parameter names to parameter values
     */
    public Map<String, Object> getParameterMap()
    {
        return map;
    }

    /**
     * returns a map of strings only (flattened)
     */
    public static Map<String, String> flatten(Map<String, Object> params)
    {
        Map<String, String> flatMap = new HashMap<String, String>();

        // Flattening keeps only String and Object[] values; Integer and other values are dropped.
        for (String key : params.keySet())
        {
            Object val = params.get(key);
            if (val instanceof String)
            {
                flatMap.put(key, (String)val);
            }
            else if (val instanceof Object[])
            {
                Object[] vals = (Object[])val;
                // Sorts the caller's array in place. Elements must be mutually comparable, e.g.
                // {"b","a"} gives "[a,b]".
                Arrays.sort(vals);
                String valString = "[";

                for (int i = 0; i < vals.length; i++)
                {
                    valString += vals[i].toString() + ",";
                }
                // Removes the trailing comma. An empty array gives "[" with its last character
                // removed plus "]", which is "]".
                valString = valString.substring(0, valString.length() - 1) + "]";
                flatMap.put(key, valString);
            }
        }
        return flatMap;
    }

    public boolean isAllValue(String paramName)
    {
        Object val = this.map.get(paramName);

        if (val instanceof AllMarker)
            return true;
        else
            return false;
    }
}
