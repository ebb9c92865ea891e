package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.range.Range;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * RangeScopeHandler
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
public class RangeScopeHandler implements FieldHandler {

	public RangeScopeHandler() {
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

		// A missing scope is written as null.
		Range range = (Range)object;
		Range.SCOPE scope = range.getScope();
		return null == scope ? null : scope.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// A default scope exists and is used by newInstance and resetValue, but not by setValue.
		return Range.DEFAULT_SCOPE;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((Range)object).setScope(Range.DEFAULT_SCOPE);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		Range range = (Range)object;
		// A null target is ignored.
		if (null == range) {
			return;
		}
		
		// an unrecognized value sets null
		Range.SCOPE scope = (Range.SCOPE.getEnum((String)value));

		// An unknown string stores null here, while reset stores DEFAULT_SCOPE, so the two paths
		// can disagree.
		range.setScope(scope);
		
	}


}
