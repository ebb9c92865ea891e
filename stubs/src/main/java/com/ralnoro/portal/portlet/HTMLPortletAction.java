/*
 * Stand-in for the outside platform: the base of a portlet action that answers with HTML. service returns
 * the view page to show, or null when the action wrote the whole answer itself; the base sets the answer's
 * content type and names no view.
 */
package com.ralnoro.portal.portlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class HTMLPortletAction
{
    public String service(HttpServletRequest request, HttpServletResponse response, PortletContext ctx)
            throws Exception
    {
        response.setContentType("text/html;charset=UTF-8");
        return null;
    }
}
