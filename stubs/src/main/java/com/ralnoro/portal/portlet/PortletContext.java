/*
 * Stand-in for the outside platform: the context the portal gives a portlet action.
 */
package com.ralnoro.portal.portlet;

public interface PortletContext
{
}
