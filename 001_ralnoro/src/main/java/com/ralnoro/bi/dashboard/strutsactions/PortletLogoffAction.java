/*
 * Ends the user's dashboard sessions on portlet logoff. It reads the session's entity key and asks
 * the dashboard services to invalidate every HTTP session bound to that remote session context,
 * then redirects to the fixed "/Portal" path.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardServices;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortletLogoffAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm baseForm,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession httpsession = request.getSession();
		if (httpsession != null ) {
			// the session's entity key, as DashboardServices keeps it
			String entityKey = (String) httpsession.getAttribute("saspfs_sessionid");
			DashboardServices svcs = DashboardServices.getInstance();
			// This clears sessions tied to the remote context, not only the current one, which is
			// why it goes through the shared services instance rather than calling invalidate
			// here.
			svcs.invalidateHttpSessionsForRemoteSessionContext(entityKey);
		}
		
		// The redirect is sent on every path, and null returned below means Struts does no
		// forward.
		response.sendRedirect("/Portal");

		return null;
		
	}
	
}
