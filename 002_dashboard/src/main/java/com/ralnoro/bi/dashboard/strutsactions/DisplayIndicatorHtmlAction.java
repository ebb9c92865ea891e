/*
 * Builds a dashboard holding a single indicator and forwards to the direct view to render it. The
 * indicator named by the indicator and indicatorKey parameters becomes the only location in a
 * fresh dashboard configuration. The user's configuration for that indicator supplies the display
 * height and width. The request is marked as an email host application and a limited user, and the
 * layout JSP path is derived from the display configuration's layout.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Dashboard;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.HostApplication;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DisplayIndicatorHtmlAction extends Action {

	public DisplayIndicatorHtmlAction() {
		super();
	}

	/**
	 * Displays the requested indicator in a dashboard of its own.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		DashboardManager dashboardManager = DashboardManager.getInstance();
		// Obtains the manager and services through their getInstance accessors, since this action
		// extends Action directly and has no injected fields.
		DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
		
		request.setAttribute("HOST_APPLICATION", HostApplication.EMAIL);

		DashboardDisplayConfig ddConfig = new DashboardDisplayConfig();
		// Set the layout to be used
		String dashboardLayoutPath = (ddConfig != null) ? 
		"/tiles-layouts/" + ddConfig.getLayout().getText() + ".jsp" : 
			"/tiles-layouts/HorizontalLayout.jsp";
		
		// The path is /tiles-layouts/ plus the layout's text plus .jsp; a layout text of
		// HorizontalLayout gives /tiles-layouts/HorizontalLayout.jsp.
		request.setAttribute("DASHBOARD_LAYOUT", dashboardLayoutPath);
		
		request.setAttribute("DASHBOARD_LIMITEDUSER", "true");
		
		// Create a new dashboard config
		DashboardConfig dboardConfig = new DashboardConfig();
		
		
		ArrayList<ObjectLocation> indicators = new ArrayList<ObjectLocation>();
		
		String indicatorPath=request.getParameter("indicator");
		String indicatorKey=request.getParameter("indicatorKey");
		ObjectLocation location = ObjectLocation.fromKeyPath(indicatorKey, indicatorPath);
		indicators.add(location);
		dboardConfig.setIndicatorDefinitionLocations(indicators);
		IndicatorManager indicatorMgr = IndicatorManager.getInstance();
		IndicatorConfig config = indicatorMgr.getUserIndicator(ctx,location);
		// With no user configuration for the indicator, null is returned, which tells Struts the
		// response is complete and no view is rendered.
		if (config ==null)
			return null;
		ddConfig.setHeight(config.getHeight());
		ddConfig.setWidth(config.getWidth());
		
		// Create the Dashboard and fill it with the dashboard config
		Dashboard dashboard = new Dashboard();

		if (dashboard != null) {
			// The calls run in a fixed order: init with both configurations, then load, then
			// register on the request before forwarding.
			dashboard.init(ddConfig, dboardConfig, ctx, dashboardManager,IndicatorManager.getInstance());
			dashboard.load();
			dashboard.registerToPresentationLayer(request);
		}

		return mapping.findForward("forward.direct");

	}

}
