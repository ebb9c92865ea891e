package com.ralnoro.bi.dashboard.portal.services.client.impl;

public class PortalProxyKeys {

	static final String ENTITY_KEY = "entityKey";
	static final String SBIPURL_KEY = "sbipUrl";	// key in the map returned from portal
	static final String RESPONSE_OK = "OK";

	// keys stored in the portal request objects
	static final String VIEWERURL_MAPKEY = PortalProxyKeys.class.getName() + '.' + "VIEWERURL_MAPKEY";
	static final String VIEWER_URL = "VIEWER_URL";

	static final String SHOW_BACK_TO_LINK = "showBack";
	static final String SHOW_BACK_TO_LINK_NO = "no";
	static final String SHOW_BACK_TO_LINK_YES = "yes";

	/**
	 * Query text appended as is to mark a call made through the service layer.
	 */
	static final String REQUESTED_THRU_SERVICES = "fromServiceLayer=yes";

	/**
	 * Request parameter that once appended to the Information delivery portal logon URI prevents
	 * Information delivery portal from logging the user on.
	 */
	public static final String BACK_TO_INFO_OVERRIDE = "portal.services.backto.id";
}
