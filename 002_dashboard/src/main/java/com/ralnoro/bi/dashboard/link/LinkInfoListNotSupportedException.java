/*
 * Carries only a message up to DashboardException, adding no fields or behavior of its own.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class LinkInfoListNotSupportedException extends DashboardException {

	public LinkInfoListNotSupportedException( String msg) {
		super( msg);
	}

}
