package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.alert.NotificationConfig;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * NotificationConfigHoldUnitHandler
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
public class NotificationConfigHoldUnitHandler implements FieldHandler {

	public NotificationConfigHoldUnitHandler() {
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

		// A missing hold unit is written as null.
		NotificationConfig nc = (NotificationConfig)object;
		NotificationConfig.HOLD_UNIT hu = nc.getHoldUnit();
		return null == hu ? null : hu.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared default hold unit is returned as the new instance.
		return NotificationConfig.DEFAULT_HOLD_UNIT;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((NotificationConfig)object).setHoldUnit(NotificationConfig.DEFAULT_HOLD_UNIT);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		NotificationConfig nc = (NotificationConfig)object;
		// A null target is ignored.
		if (null == nc) {
			return;
		}
		
		// An unknown string gives null and is replaced by the default below, so the hold unit is
		// always set after a read.
		NotificationConfig.HOLD_UNIT hu = (NotificationConfig.HOLD_UNIT.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (hu == null) {
				hu = NotificationConfig.DEFAULT_HOLD_UNIT;
		}
		
		nc.setHoldUnit(hu);
		
	}


}
