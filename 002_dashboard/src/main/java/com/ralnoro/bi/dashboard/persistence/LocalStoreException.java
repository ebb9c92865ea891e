/*
 * Checked exception for LocalStore operations that passes a message, and optionally a cause,
 * straight to DashboardException.
 */
package com.ralnoro.bi.dashboard.persistence;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception associated with LocalStore operations.
 *
 */
public class LocalStoreException extends DashboardException {

	private static final long serialVersionUID = 1L;
	
	public LocalStoreException(String mesg, Throwable t) {
		super(mesg, t);
	}
	
	public LocalStoreException(String mesg) {
		super(mesg);
	}
}
