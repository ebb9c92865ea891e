package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * This exception is thrown to indicate a comparison operation can not be performed when
 * invoked.  This is thrown when objects can't be converted to the proper type for comparison.
 * 
 *
 */
public class CompareNotPossibleException extends DashboardException {

	/**
	 * constructor.
	 * 
	 * @param msg for the exception
	 */
	public CompareNotPossibleException(String msg) {
		// Used when a value cannot be converted to a type that allows a comparison.
		super(msg);
	}

	/**
	 * constructor.
	 * 
	 * @param msg for the thrown exception
	 * @param t causing exception
	 */
	public CompareNotPossibleException(String msg, Throwable t) {
		// Keeps the conversion failure as the cause.
		super(msg, t);
	}

}
