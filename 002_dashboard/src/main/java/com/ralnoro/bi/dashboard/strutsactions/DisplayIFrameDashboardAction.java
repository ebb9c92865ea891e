/*
 * Shows a dashboard page. A missing dashboard context sends the user to re-logon; otherwise the
 * context id, display configuration, a limited-user flag and the chosen dashboard location go into
 * request attributes. A request with a "jsr168" parameter gets the forward's page included into
 * the response, and null is returned; other requests get the forward itself.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.BaseDashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.ObjectLocation;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DisplayIFrameDashboardAction extends DashboardAction {

	/**
	 * Must be set through the setter before execute runs, because execute calls it directly.
	 */
	DashboardManager dashboardManager;
		
	public void setDashboardManager(DashboardManager dashboardManager) {
		this.dashboardManager = dashboardManager;
	}
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The inherited dashboardCtx field is read right after this call, so the call has to come
		// first.
		super.getDashboardContext(request);

		if (dashboardCtx == null) {
			response.sendRedirect(dashboardSvc.getReLogonPageURL(response));
			return null;
		}

		String jsr168 = request.getParameter("jsr168");
		// Only presence counts, so an empty "jsr168" value still selects the include path.
		boolean isJsr168 = (jsr168 != null);

		// Track the dashboard context id in the request
		request.setAttribute("ddid", dashboardCtx.getContextId());

		// Set the current Dashboard display configuration
		request.setAttribute("DASHBOARD_DISPLAY_CONFIG", dashboardManager.getDashboardDisplayConfig(dashboardCtx));

		// Determine and set if user is a limited user into the request
		if (dashboardCtx.isBIDLimitedUser() || !dashboardCtx.canUpdatePortlet()) {
			request.setAttribute("DASHBOARD_LIMITEDUSER", "true");
		}

		// Determine the requested dashboard to display, or use the default
		BaseDashboardConfig dboardConfig = dashboardManager.determineRequestedDashboard(dashboardCtx, request);
		// A null config and a config without a location both fall back to the default path below.
		ObjectLocation dashboardLocation = (dboardConfig == null) ? null : dboardConfig.getLocation();		
		if (dashboardLocation == null) {
			dashboardLocation = ObjectLocation.fromPath("DefaultDashboard");   // Dont localize this path value!!
		}
		request.setAttribute("DASHBOARD_ID", dashboardLocation);

		ActionForward actionForward = mapping.findForward("forward.direct");
		if (isJsr168) {
			String path = actionForward.getPath();		
		    RequestDispatcher rdp = request.getRequestDispatcher(path);
		    // Including writes the page into this response, and returning null tells Struts the
		    // response is already handled.
		    rdp.include(request, response);
		    return null;			
		} else {
			return actionForward;
		}
	}
}
