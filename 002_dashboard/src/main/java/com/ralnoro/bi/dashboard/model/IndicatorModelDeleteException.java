package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * This exception is used by an IndicatorModel to indicate that it
 * can not be deleted because it is referenced by other objects.
 * 
 * This exception is used by an IndicatorModel if it
 * thinks it cannot be deleted because it is still referenced by other objects.
 * 
 * @see {@link DashboardException}
 * 
 *
 */
public class IndicatorModelDeleteException extends DashboardException {

	/**
	 * Constructor.
	 * 
	 * @param msg for the exception
	 */
	public IndicatorModelDeleteException(String msg) {
		// Signals that the model is still referenced and was not deleted.
		super(msg);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param msg for the exception
	 * @param t is the source throwable
	 */
	public IndicatorModelDeleteException(String msg, Throwable t) {
		// Keeps the underlying failure as the cause.
		super(msg, t);
	}
}
