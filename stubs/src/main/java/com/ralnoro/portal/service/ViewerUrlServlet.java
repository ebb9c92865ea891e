/*
 * Stand-in for the outside platform: the portal's service call service/viewerurl.do (the portal web
 * application, /Portal), plain. It answers PORTAL_SERVICES_OK: and the viewer URL of the item named by sbipUrl:
 * the portal's item viewer page in this web application with the item's SBIP URL as its parameter. The dashboard
 * joins the portal's root (ending in "/") and "/service", so the call comes as //service/viewerurl.do too.
 */
package com.ralnoro.portal.service;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewerUrlServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String sbipUrl = req.getParameter("sbipUrl");
        if (!req.getServletPath().endsWith("/service/viewerurl.do")) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (sbipUrl == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no sbipUrl");
            return;
        }
        String root = req.getRequestURL().substring(0, req.getRequestURL().length() - req.getRequestURI().length())
                + req.getContextPath();
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().print("PORTAL_SERVICES_OK:" + root + "/viewItem.do?sbipUrl=" + URLEncoder.encode(sbipUrl, "UTF-8"));
    }
}
