package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DashboardFrameAction  extends DashboardAction {

	DashboardManager dashboardManager;
		
	public void setDashboardManager(DashboardManager dashboardManager) {
		this.dashboardManager = dashboardManager;
	}		
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.getDashboardContext(request);

		if (dashboardCtx == null) {
			response.sendRedirect(dashboardSvc.getReLogonPageURL(response));
			return null;
		}
		
		// If the jsr168 return url have not been set, then attempt to set it
		// to the "jsr168return" parameter, or else the "PURL" parameter, on the incoming http request.
		if (dashboardCtx.getJsr168ReturnUrl() == null) {
			String jsr168Ret = request.getParameter("jsr168return");
			if (jsr168Ret == null || jsr168Ret.length() == 0) {
				jsr168Ret = request.getParameter("PURL");
				if (jsr168Ret != null && jsr168Ret.length() > 0) {
					// Set the JSR168 Return URL because it is has been passed in.  Track in context
					dashboardCtx.setJsr168ReturnUrl(jsr168Ret);
				}
			} else {
				// Set the JSR168 Return URL because it is has been passed in.  Track in context
				dashboardCtx.setJsr168ReturnUrl(jsr168Ret);
			}
		}

		// Determine and set if user is a limited user into the request
		if (dashboardCtx.isBIDLimitedUser()) {
			request.setAttribute("DASHBOARD_LIMITEDUSER", "true");
		}

		return mapping.findForward("forward.direct");	
	}
}
