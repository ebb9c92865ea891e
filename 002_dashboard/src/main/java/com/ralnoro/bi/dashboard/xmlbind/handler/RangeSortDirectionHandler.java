package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.range.Range;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * RangeSortDirectionHandler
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
public class RangeSortDirectionHandler implements FieldHandler {

	public RangeSortDirectionHandler() {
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

		// A missing sort direction is written as null.
		Range range = (Range)object;
		Range.SORT_DIRECTION sortDirection = range.getSortDirection();
		return null == sortDirection ? null : sortDirection.getText();
	}
	
	/**
	 * Need a new instance
	 * @return null, there is no default sort direction
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// There is no default sort direction, so null means unsorted here and in reset.
		return null;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
		((Range)object).setSortDirection(null);	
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
		
		// An unknown string gives null, which is stored and leaves the direction unset.
		Range.SORT_DIRECTION sortDirection = (Range.SORT_DIRECTION.getEnum((String)value));

		// no default is applied here, an unrecognized value sets null
		range.setSortDirection(sortDirection);
		
	}


}
