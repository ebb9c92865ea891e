package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * IndicatorConfigStoreTypeHandler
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
public class IndicatorConfigStoreTypeHandler implements FieldHandler {

	public IndicatorConfigStoreTypeHandler() {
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

		// A missing store is written as null.
		IndicatorConfig ic = (IndicatorConfig)object;
		IndicatorConfig.STORE store = 	ic.getStore();
		return null == store ? null : store.getText();
	}
	
	/**
	 * Need a new instance
	 * @return null, there is no default store
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// Unlike most handlers here, store has no default, so null stands for no store.
		return null;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
		// the default is no store
		((IndicatorConfig)object).setStore(null);	
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		IndicatorConfig ic = (IndicatorConfig)object;
		// A null target is ignored.
		if (null == ic) {
			return;
		}
		
		// Without a fallback, an unrecognized string clears the store, which matches resetValue.
		IndicatorConfig.STORE storeType = (IndicatorConfig.STORE.getEnum((String)value));

		// no default is applied here, an unrecognized value sets null
		ic.setStore(storeType);
		
	}


}
