package com.ralnoro.bi.dashboard.portal.services.client.impl;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PortalViewerServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(PortalViewerServlet.class);

	// session key marking that the viewer servlet has been accessed in this session
	private static final String LOGGED_ON = PortalViewerServlet.class.getName()+".LOGGED_ON";

	/**
	 * Redirects to the viewer URL stored under the given id by PortalServiceClientImpl; on any
	 * failure it only logs and sends no response body.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		// retrieve the id parm
		String id = request.getParameter("id");
		
		if (id == null) {
			logger.error(getClass() + ": missing viewer id");
			return;
		}

		String redirectUrl = null;
		// the viewerUrl map
		HttpSession session = request.getSession();
		@SuppressWarnings("unchecked")
		Map<String, String> viewerUrlMap = (Map<String,String>)session.getAttribute(PortalProxyKeys.VIEWERURL_MAPKEY);
		
		if (viewerUrlMap != null) {
			try {
				// lookup viewerUrl by id
				String encodedId = URLEncoder.encode(id, "UTF-8");
				String viewerUrl = viewerUrlMap.get(encodedId);

				if (viewerUrl != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(viewerUrl);

					//Add the portal SSO parameters
					 PortalSSOUtil portalSsoUtil = new PortalSSOUtil();
					 String ssoParams = portalSsoUtil.addSSOParams(request);
					 // SSO parameters are appended after the stored URL, which already holds a
					 // query string.
					 sb.append(ssoParams);

					redirectUrl = sb.toString();
					//Mark the session as PortalViewerServlet has been accessed once for this session
					session.setAttribute(LOGGED_ON, Boolean.TRUE);
				}
				
			}
			catch (Exception e) {
				// Any failure, including from the SSO helper, leaves redirectUrl null so the
				// request ends in the log message below.
				logger.error(e);

			}

		}
		
		if (redirectUrl != null) {
			response.sendRedirect(redirectUrl);
		}
		else {
			logger.error(getClass() + ": could not locate viewer for: " + id);
		}
	}

}
