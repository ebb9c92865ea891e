package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * DynamicGaugePreferencesOrientationHandler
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
public class DynamicGaugePreferencesOrientationHandler implements FieldHandler {

	public DynamicGaugePreferencesOrientationHandler() {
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

		// Reads the orientation and writes only its text form, or null when the orientation is
		// unset.
		DynamicGaugePreferences dgp = (DynamicGaugePreferences)object;
		DynamicGaugePreferences.ORIENTATION orientation = dgp.getOrientation();
		return null == orientation ? null : orientation.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared default orientation stands in for a new instance.
		return DynamicGaugePreferences.DEFAULT_ORIENTATION;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((DynamicGaugePreferences)object).setOrientation(DynamicGaugePreferences.DEFAULT_ORIENTATION);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		DynamicGaugePreferences dgp = (DynamicGaugePreferences)object;
		// The cast succeeds on null, so this check is what makes a null target a no-op.
		if (null == dgp) {
			return;
		}
		
		// The value must be a String; any other type fails the cast with ClassCastException. An
		// unknown string falls back to the default.
		DynamicGaugePreferences.ORIENTATION orientation = (DynamicGaugePreferences.ORIENTATION.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (orientation == null) {
				orientation = DynamicGaugePreferences.DEFAULT_ORIENTATION;
		}
		
		dgp.setOrientation(orientation);
		
	}


}
