/*
 * Reads properties by trying the "bid.eventgen." prefixed key first and falling back to the bare
 * key, searching the wrapped properties as defaults.
 */
package com.ralnoro.bi.eventgen;

import java.util.Properties;

public class AppConfigPropertiesWrapper extends Properties {
	final static String NAMESPACE = "bid.eventgen.";

	public AppConfigPropertiesWrapper(Properties props) {
		super(props);
	}

	public String getProperty(String prop) {
		String retVal = null;

		retVal = super.getProperty(NAMESPACE + prop);
		if (retVal == null) {
			retVal = super.getProperty(prop);
		}

		return retVal;
	}
}
