/*
 * A DashboardException subtype carrying a message and, optionally, a cause.
 */
package com.ralnoro.bi.dashboard.common;

public class DuplicateNameException extends DashboardException {

	public DuplicateNameException(String msg) {
		super(msg);
	}	

	public DuplicateNameException(String msg, Throwable t) {
		super(msg, t);
	}	
}
