/*
 * Builds a map from dashboard id to dashboard name over the dashboard configs returned for the
 * request's context and passes it to the standard display forward as dashboardMap.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Provides a map of the readable dashboards, keyed by dashboard id with the dashboard name as value.
 */
public class HCMHelperAction  extends org.apache.struts.action.Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
				
		// Get the manager and the context
		DashboardManager dashboardMgr = DashboardManager.getInstance();
		DashboardContext context = DashboardServices.getInstance().getDashboardContext(request);
		
		List dashboards = dashboardMgr.getDashboardConfigs(context);
		HashMap returnMap = new HashMap();
			
		// A null list still yields an empty map, so the page always finds a dashboardMap
		// attribute.
		if (dashboards != null) {
			
			Iterator itor = dashboards.iterator();
			while (itor.hasNext()) {
				DashboardConfig dboardConfig = (DashboardConfig)itor.next();
				// Configs sharing an id collapse into one entry holding the last name seen, and
				// HashMap keeps no order, so the page cannot rely on the list order.
				returnMap.put(dboardConfig.getId(), dboardConfig.getName());
			}
		}
				
		request.setAttribute("dashboardMap",returnMap);	
		
		return mapping.findForward("STANDARD_DISPLAY_FORWARD");
	}
}
