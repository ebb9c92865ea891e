package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * TimingCacheDirectiveRefreshMultiplierTypeHandler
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
public class TimingCacheDirectiveRefreshMultiplierTypeHandler implements FieldHandler {

	public TimingCacheDirectiveRefreshMultiplierTypeHandler() {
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

		// The refresh multiplier is written as its text, or null when unset.
		TimingCacheDirective tcd = (TimingCacheDirective)object;
		TimingCacheDirective.MULTIPLIER multiplier = tcd.getCacheDisplayMultiplierForRefresh();
		return null == multiplier ? null : multiplier.getText();
	}
	
	/**
	 * Need a new instance
	 * @return null, there is no default multiplier
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// There is no default refresh multiplier, so null stands for unset.
		return null;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// return to null, do not go the default
		((TimingCacheDirective)object).setCacheDisplayMultiplierForRefresh(null);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		TimingCacheDirective tcd = (TimingCacheDirective)object;
		// A null target is ignored without error.
		if (null == tcd) {
			return;
		}
		
		// An unknown string stores null, the same as resetValue.
		TimingCacheDirective.MULTIPLIER multiplier = (TimingCacheDirective.MULTIPLIER.getEnum((String)value));

		// an unrecognized value sets null, like the reset
		tcd.setCacheDisplayMultiplierForRefresh(multiplier);
		
	}


}
