/*
 * Logs the user off by building a logoff redirect URL, then invalidating the HTTP session and
 * redirecting. The session's entity key must be present, or the error page is shown. With a
 * dashboard context, the URL points at the context's portlet root and carries the entity key and
 * the locale; without one, it falls back to a fixed logon-service logoff path. Any exception while
 * building the URL, invalidating or redirecting is recorded on the request and sent to the error
 * page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalLogoffAction extends Action {
	
	public static final String className = "com.ralnoro.bi.dashboard.strutsactions.PortalLogoffAction";
	
	public PortalLogoffAction() {
		
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getSession creates a session if none exists, so a new session simply has no key and
		// takes the error branch below.
		HttpSession httpsession = request.getSession();
		// the session's entity key, as DashboardServices keeps it
		String entityKey = (String) httpsession.getAttribute("saspfs_sessionid");
		/*
		 * We should really never get here without a session context in the http session.
		 */
		if (entityKey == null) {
			return mapping.findForward("EDITOR_ERROR_PAGE");
		}
		try {
			// The URL is assembled before logoff runs, because both the key and the context are
			// read from state that invalidation removes.
			StringBuffer sb = new StringBuffer();
			DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
			if (ctx == null) {
				/*
				 * Without a dashboard context fall back to the SAS Logon logoff URL
				 */
				sb.append("/SASLogon/Logoff.do");
			} else {
				sb.append(ctx.getPortletRoot());
				sb.append("Logoff?");
				// Example: with portlet root "/Portal/", key "K1" and locale en_US, the URL is
				// "/Portal/Logoff?saspfs_sessionid=K1&_locale=en_US"; the root must end with a
				// slash or "Logoff" is joined straight onto it.
				sb.append("saspfs_sessionid" + "=" + entityKey);
				sb.append("&_locale=" + ctx.getLocale().toString());
			}
			// Invalidation comes before the redirect so the session is gone even though the
			// browser leaves for another application.
			logoff(httpsession);
			response.sendRedirect(sb.toString());
		} catch (Exception e) {
			List errMsgs = new ArrayList();
			List exceptions = new ArrayList();
			errMsgs.add(e.getMessage());
			exceptions.add(e);
			request.setAttribute("EDITOR_ERROR_MSGS", errMsgs);
			request.setAttribute("EDITOR_ERROR_EXCEPTIONS",	exceptions);
			return mapping.findForward("EDITOR_ERROR_PAGE");
		}
		// A null forward tells Struts that the response has already been written by the redirect.
		return null;
	}
	/**
	 * The key is removed explicitly before invalidate; subclasses can override this to clean up
	 * more.
	 */
	protected void logoff(HttpSession httpsession) {
		httpsession.removeAttribute("saspfs_sessionid");
		httpsession.invalidate();
	}
}
