/*
 * Handles a portlet request by running the inherited HTMLPortletAction service first and then
 * returning the stop-light JSP path, so any base processing happens before that view is chosen.
 */
package com.ralnoro.bi.dashboard.actions;

import com.ralnoro.portal.portlet.HTMLPortletAction;
import com.ralnoro.portal.portlet.PortletContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayAction extends HTMLPortletAction {
    @Override
    public String service(HttpServletRequest request,
            HttpServletResponse response, PortletContext ctx)
            throws Exception {
        super.service(request, response, ctx);
        return "views/stopLightView.jsp";
    }
}
