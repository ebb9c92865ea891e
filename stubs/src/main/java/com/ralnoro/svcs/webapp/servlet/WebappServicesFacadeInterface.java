/*
 * Stand-in for the outside platform: the web application's view of the platform services.
 */
package com.ralnoro.svcs.webapp.servlet;

import javax.servlet.http.HttpServletRequest;

public interface WebappServicesFacadeInterface
{
    String getSessionEntityKey(HttpServletRequest request);
}
