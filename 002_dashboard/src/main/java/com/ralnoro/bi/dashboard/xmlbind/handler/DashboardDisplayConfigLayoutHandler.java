package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * DashboardDisplayConfigLayoutHandler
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
public class DashboardDisplayConfigLayoutHandler implements FieldHandler {

	public DashboardDisplayConfigLayoutHandler() {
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
	 * @return the extracted field data from the target object
	 */
	public Object getValue(Object object) throws IllegalStateException {

		// A missing layout is written as null, so no element text is produced for it.
		DashboardDisplayConfig ddc = (DashboardDisplayConfig)object;
		DashboardDisplayConfig.LAYOUT layout = ddc.getLayout();
		return null == layout ? null : layout.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The new instance is the shared default layout constant, not a fresh object.
		return DashboardDisplayConfig.DEFAULT_LAYOUT;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((DashboardDisplayConfig)object).setLayout(DashboardDisplayConfig.DEFAULT_LAYOUT);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		DashboardDisplayConfig ddc = (DashboardDisplayConfig)object;
		// The cast succeeds on null, so this check is what keeps a null target from failing later.
		if (null == ddc) {
			return;
		}
		
		// An unrecognized string, including null, gives null from getEnum, and the default is used
		// below.
		DashboardDisplayConfig.LAYOUT layout = (DashboardDisplayConfig.LAYOUT.getEnum((String)value));
		
		// if the getEnum did not recognize the value, use the default value
		if (layout == null) {
				layout = DashboardDisplayConfig.DEFAULT_LAYOUT;
		}
		
		ddc.setLayout(layout);
		
	}


}
