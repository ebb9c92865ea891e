package com.ralnoro.bi.dashboard.param;

import com.ralnoro.bi.dashboard.model.DateDataValueImpl;
import com.ralnoro.bi.dashboard.model.NumericDataValueImpl;
import com.ralnoro.bi.dashboard.model.StringDataValueImpl;
import com.ralnoro.bi.dashboard.model.TypeNotSupportedException;
import com.ralnoro.bi.dashboard.model.TypedValue;

import java.sql.Date;
import java.util.Map;

/**
 * TypedMapParamResolver class resolves params from a map of params,
 * using a second map of parameter types.
 */
public class TypedMapParamResolver extends MapParamResolver implements TypedParamResolver
{
	/**
	 * Maps a parameter name to a type code: "s" string, "n" number, "d" date.
	 */
	private Map<String, String> types = null; // parameter name -> type
	
	public TypedMapParamResolver(Map<String, String> map, Map<String, String> types)
	{
		super(map);
		this.types = types;
	}

    /**
     * Resolves a parameter from a DashboardParam based on sourceLookup as a
     * TypedValue which does better type representation. 
     */
    public TypedValue resolveParameterAsTypedValue(DashboardParam param)
    {
        if (param == null) return null;

        return this.resolveParameterAsTypedValue(param.getSourceLookup());
    }

    public TypedValue resolveParameterAsTypedValue(String param)
    {
        String value = super.resolveParameter(param);
        // If the type map is missing or has no entry for the name, the value is treated as a
        // string.
        String type = "s"; // default to string no matter what
        
        // if there is no type map, every parameter is treated as a string
        if (types != null)
        {
        	type = types.get(param);

        	// if type is null, default back to string
        	if (type == null)
        		type = "s";
        }

        TypedValue typedVal = null;

		try
		{
        
            // create a data value based on the type
	    	if (type.equals("s")) // String
	    	{
	    		typedVal = new StringDataValueImpl(param, value, null, null, null, null);
	    	}
	    	else if (type.equals("n")) // Double
	    	{
	    		// A missing value throws NullPointerException and a non-numeric one throws
	    		// NumberFormatException; neither is caught here.
	    		Double doubleValue = Double.parseDouble(value);
	    		typedVal = new NumericDataValueImpl(
	    				param, doubleValue, null, null, null, null);
	    	}
	    	else if (type.equals("d")) // Date
	    	{
	    		// Expects yyyy-mm-dd, e.g. "2020-01-31". Other text throws
	    		// IllegalArgumentException, which is not caught.
	    		Date dateValue = Date.valueOf(value);
	    		typedVal = new DateDataValueImpl(
	    				param, dateValue, null, null, null, null);
	    	}
		}
		catch (TypeNotSupportedException e) 
		{
			return null;
		}

        // Returns null when the type code is not s, n or d, or when a TypeNotSupportedException is
        // caught.
        return typedVal;
    }
}
