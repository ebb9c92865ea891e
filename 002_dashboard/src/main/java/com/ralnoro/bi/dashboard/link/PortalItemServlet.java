package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.webapp.remote.session.RemoteContextManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that forwards the user from Dashboard to a portal item.
 * 
 * The request parameters (except the JSR 168 return url) are passed on,
 * the shared session context is stored in the HTTP session, and the
 * request is redirected to the SSO url built by the remote context manager,
 * with a back link to the JSR 168 return url.
 */
public class PortalItemServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(PortalItemServlet.class);

	/**
	 * Failures are logged here and never rethrown to the container.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		try {
			DashboardContext ctx = null;
			SessionContextInterface sci = null;
			String entityKey = null;
			try {
				DashboardServices ds = DashboardServices.getInstance();
				ctx = ds.getDashboardContext(req);
				sci = ctx.getSharedSessionContext();
				
				entityKey = sci.getEntityKey();
				sci.setAttribute("com.ralnoro.bip.locale", ctx.getLocale());
			} catch (Exception e) {
				logger.error("Failed to session context.", e);
			}

			Enumeration<String> pnames = req.getParameterNames();
			StringBuffer sb = new StringBuffer();
			boolean isFirst = true;
			while (pnames.hasMoreElements()) {
				String pname = pnames.nextElement();
				// The return url is not forwarded as a parameter because it is passed on
				// separately as the back link.
				if ("jsr168return".equals(pname)) {
					continue;
				}
				
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append('&');
				}
				sb.append(pname);
				sb.append('=');
				// Only values are UTF-8 encoded, and names are appended as received. Only the
				// first value of a repeated parameter is sent. For example, a=1 and b="x y" give
				// "a=1&b=x+y".
				sb.append(URLEncoder.encode(req.getParameter(pname),"UTF-8"));
			}			
				
			String url = sb.toString();

			List<String> backLabelList = new ArrayList<String>();
			List<String> backURLList = new ArrayList<String>();
			String backURL = ctx.getJsr168ReturnUrl();
			String backLabel = DashboardUtil.getLocalizedString("BACK.txt", ctx.getLocale());
			backURLList.add(backURL);
			backLabelList.add(backLabel);
			// The shared session context is put in the HTTP session before the SSO url is built
			// and the redirect is sent.
			req.getSession().setAttribute("com.ralnoro.services.session.remote.SessionContextInterface", sci);
			String redirectUrl = "";
			try {
				// The same localized label serves as both the back link label and its tooltip.
				redirectUrl=RemoteContextManager.getSSOUrl(req, url,backURL, backLabel, backLabel);
				
				resp.sendRedirect(redirectUrl);
			} catch (Exception e) {
				logger.error("Failed to redirect to: "+redirectUrl,e);
			}
			
		} catch (Exception e) {
			logger.error("Problem creating Portal item object.", e);
		}
	}
	
}
