package com.ralnoro.bi.dashboard.common;

import java.util.Properties;

/**
 * Looks up application properties under the bid. namespace, falling back to
 * the un-prefixed key when no namespaced property exists.
 */
public class AppConfigPropertiesWrapper extends Properties {

	/**
	 * Our namespace prefix
	 */
	static final String NAMESPACE = "bid.";
	
	/**
	 * The given properties serve as defaults, so lookups fall through to them when this object
	 * holds no entry.
	 */
	public AppConfigPropertiesWrapper(Properties props) {
		super(props);
	}
	
	/**
	 * Look up the property with the BIDA namespace, if the property cannot be found -- use
	 * the old key.
	 * 
	 * @param prop the property key without the namespace prefix
	 * @return the property value, or null if neither key is set
	 */
    @Override
    public String getProperty(String prop) {
    	// Example: getProperty("x") returns "bid.x" when it is set, otherwise "x", otherwise null.
    	String retVal = null;
    	retVal = super.getProperty(NAMESPACE+prop);
    	
    	if ( retVal == null ) {
    		retVal = super.getProperty(prop);
    	}
        
        return retVal;
    }
}
