/*
 * Names each portal service call with its HTTP method and, for the named calls, the path appended
 * to the services base URL; POST and GET carry only a method, so their path is null.
 */
package com.ralnoro.bi.dashboard.portal.services.client.impl;

public enum PortalRequestType {

	LOGOFF("GET","/logoff"),
	LOGON("POST","/logon.do"),
	SBIP_URL("GET","/sbipurl.do"),
	VIEWER_URL("GET", "/viewerurl.do"),
	EMAIL_URL("GET","/emailurl.do"),
	POST("POST"),
	GET("GET");

	private String _method;
	private String _pathInfo;

	PortalRequestType(String method, String pathInfo) {
		_method = method;
		_pathInfo = pathInfo;
	}

	PortalRequestType(String method) {
		_method = method;
	}

	public String getMethod() {
		return _method;
	}

	public String getPathInfo() {
		return _pathInfo;
	}

	public boolean isGet() {
		return _method == GET.getMethod();
	}

	public boolean isPost() {
		return _method == POST.getMethod();
	}

	/**
	 * Maps a path back to a type; only the LOGOFF, SBIP_URL and VIEWER_URL paths are recognized,
	 * so any other path, including LOGON's, yields null.
	 */
	public static PortalRequestType getRequestType(String pathInfo) {
		PortalRequestType retval = null;

		if (pathInfo.equals(LOGOFF.getPathInfo())) {
			retval = LOGOFF;
		} else if (pathInfo.equals(SBIP_URL.getPathInfo())) {
			retval = SBIP_URL;
		} else if (pathInfo.equals(VIEWER_URL.getPathInfo())) {
			retval = VIEWER_URL;
		}
		return retval;
	}
}
