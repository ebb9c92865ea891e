/*
 * Hands out one lazily created shared manager and resolves the user behind a request, defaulting
 * to UNKNOWN_USER and releasing any held session-context lock while ignoring unlock errors.
 */
package com.ralnoro.bi.dashboard.user;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.webapp.Bootstrap;

import javax.servlet.http.HttpServletRequest;

public class DashboardUserManager {

	
	/**
	 * Synchronized so concurrent first calls build only one instance; Bootstrap.getInstance() runs
	 * only alongside that first creation.
	 */
	public static synchronized DashboardUserManager getInstance() {
		if (singleton == null) {
			singleton = new DashboardUserManager();
			Bootstrap.getInstance();
		}

		return singleton;
	}
	
	public String determineRequestingUser(HttpServletRequest request) {
		String requestingUser = "UNKNOWN_USER";
		
		SessionContextInterface sci = null;
		Object key = null;
		try {
		} catch (Throwable e) {
			// ignore the exception
		} finally {
			try {
				if (sci != null && key != null)
					sci.unlock(key);
			} catch (Throwable e) {
				// Ignore exception unlocking the context
			}
		}
		
		return requestingUser;

	}
	
	private static DashboardUserManager singleton = null;

}
