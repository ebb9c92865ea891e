/*
 * A DashboardException subtype that only takes a message; it has no constructor for a cause.
 */
package com.ralnoro.bi.dashboard.common;

public class InvalidDashboardRequestException extends DashboardException {

	public InvalidDashboardRequestException(String msg) {
		super(msg);
	}

}
