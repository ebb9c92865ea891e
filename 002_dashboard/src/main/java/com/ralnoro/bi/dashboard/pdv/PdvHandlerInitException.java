package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Thrown to indicate that a problem occurred during pdv handler service. An
 * PdvHandlerInitException is a subclass of DashboardException.
 * 
 */
public class PdvHandlerInitException extends DashboardException {
	/**
	 * Carries only a message, for failures with no underlying cause.
	 */
	public PdvHandlerInitException(String msg) {
		super(msg);
	}

	public PdvHandlerInitException(String msg, Throwable t) {
		super(msg, t);
	}
}
