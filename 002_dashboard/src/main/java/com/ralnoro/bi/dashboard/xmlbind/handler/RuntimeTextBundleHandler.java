package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.common.RuntimeDashboardConfig;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * RuntimeTextBundleHandler
 * 
 * The runtime text bundle is never serialized.
 * 
 * 
 * A Field handler should perform the following actions:
 * 1. create a new empty field instance
 * 2. modify field instance
 * 
 * FieldHandler:
 * 1. validity
 * 2. assign
 * 3. extract
 * 4. newInstance
 * 
 */
public class RuntimeTextBundleHandler implements FieldHandler {

	public RuntimeTextBundleHandler() {
	// default
	}

	/**
	 * Validity Method
	 */
	@Deprecated
	public void checkValidity(Object object) throws ValidityException, IllegalStateException {
		//default implementation
	}

	/**
	 * Extract Method
	 * @return always null, the bundle is never written out
	 */
	public Object getValue(Object object) throws IllegalStateException {

		// The bundle is never written out, so the element is always omitted.
		return null;
	}
	
	/**
	 * Need a new instance
	 * @return always null
	 */
	public Object newInstance(Object object) throws IllegalStateException {

		// There is nothing to build, since the bundle is never read from XML.
		return null;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// nothing
	}

	/**
	 * Clears the runtime localized text bundle on the dashboard config,
	 * whatever value is read.
	 */
	public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
		
		RuntimeDashboardConfig rtDC = (RuntimeDashboardConfig)object;
		// A null target is ignored.
		if (null == rtDC) {
			return;
		}
		// Whatever value comes in is ignored, so a loaded config never holds a bundle from the
		// file.
		rtDC.setRuntimeLocalizedTextBundle(null);
	}
}
