package com.ralnoro.bi.dashboard.common;

/**
 * Defines the types of host applications running our dashboards
 */
public class HostApplication {
	/**
	 * These are mutable statics, not constants; reassigning one changes it for every caller.
	 */
	public static String DASHBOARD_BUILDER = "dashboard_builder";
	public static String PORTAL = "portal";
	public static String OFFICE = "office";
	public static String SHAREPOINT = "sharepoint";
	public static String EMAIL = "email";
}
