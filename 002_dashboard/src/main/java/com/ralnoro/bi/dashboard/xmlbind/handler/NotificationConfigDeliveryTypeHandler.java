package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.alert.NotificationConfig;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * NotificationConfigDeliveryTypeHandler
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
public class NotificationConfigDeliveryTypeHandler implements FieldHandler {

	public NotificationConfigDeliveryTypeHandler() {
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

		// A missing delivery type is written as null.
		NotificationConfig nc = (NotificationConfig)object;
		NotificationConfig.DELIVERY_TYPE dt = nc.getDeliveryType();
		return null == dt ? null : dt.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared default delivery type is returned as the new instance.
		return NotificationConfig.DEFAULT_DELIVERY_TYPE;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((NotificationConfig)object).setDeliveryType(NotificationConfig.DEFAULT_DELIVERY_TYPE);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		NotificationConfig nc = (NotificationConfig)object;
		// A null target is ignored without error.
		if (null == nc) {
			return;
		}
		
		// An unknown string gives null here and is replaced by the default below.
		NotificationConfig.DELIVERY_TYPE dt = (NotificationConfig.DELIVERY_TYPE.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (dt == null) {
				dt = NotificationConfig.DEFAULT_DELIVERY_TYPE;
		}
		
		nc.setDeliveryType(dt);
		
	}


}
