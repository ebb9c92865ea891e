/*
 * A DashboardException subtype whose three constructors each forward their arguments to the
 * matching parent constructor.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class ModelNotLoadedException extends DashboardException {

	public ModelNotLoadedException(String msg) {
		super(msg);
	}

	public ModelNotLoadedException(String msg, Throwable t){
		super(msg, t);
	}

	/**
	 * Passes the boolean flag to the parent unchanged.
	 */
	public ModelNotLoadedException(String msg, boolean isTooMuchData){
		super(msg, isTooMuchData);
	}

}
