/*
 * Renders a dashboard. It records where a portlet should return, picks the tiles layout and loads
 * the requested dashboard into the presentation layer. It also sets the auto-refresh interval and
 * can save a display configuration. All of these steps read the display configuration that the
 * dashboard manager keeps for the context. On a saving request, that configuration is filled with
 * defaults and stored, but only if the context allows portlet updates.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Dashboard;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The action object for rendering a dashboard.
 *  
 */
public class DashboardAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        DashboardManager dashboardManager = DashboardManager.getInstance();

        DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);

        // The return URL is captured only once per context; later requests never overwrite a URL
        // that is already set.
        if (ctx.getJsr168ReturnUrl() == null) {
            String jsr168Ret = request.getParameter("jsr168return");  
            if (jsr168Ret != null && jsr168Ret.length() != 0) {
                ctx.setJsr168ReturnUrl(jsr168Ret);
            } else {
                // PURL is tried only when jsr168return is missing or empty.
                jsr168Ret = request.getParameter("PURL");  
                if (jsr168Ret != null && jsr168Ret.length() > 0)
                    ctx.setJsr168ReturnUrl(jsr168Ret);
            }
        }

        DashboardDisplayConfig ddConfig = dashboardManager.getDashboardDisplayConfig(ctx);
        String dashboardLayoutPath;
        if (ddConfig != null) {
            // For example, a layout named GridLayout gives /tiles-layouts/GridLayout.jsp.
            dashboardLayoutPath = "/tiles-layouts/" + ddConfig.getLayout() + ".jsp";
        } else {
            // Without a display configuration, the horizontal layout is used.
            dashboardLayoutPath = "/tiles-layouts/HorizontalLayout.jsp";  	
        }
        request.setAttribute("DASHBOARD_LAYOUT", dashboardLayoutPath);
                
        String dashboardId = dashboardManager.determineRequestedDashboard(ctx, request);
        Dashboard dashboard = dashboardManager.getDashboard(ctx, dashboardId);

		// A missing dashboard is skipped without error, so the page renders without one.
		if (dashboard != null) {
			// The dashboard is loaded before it is registered, so the presentation layer receives
			// it with its content in place.
			dashboard.load();
			dashboard.registerToPresentationLayer(request);
		}
		
		Integer refreshRateI = null;
		if (ddConfig != null) {
			Boolean refreshOn = ddConfig.getRefreshOn();
			// refreshOn is a Boolean and is unboxed only after the null check, so null means
			// refresh off.
			if (refreshOn != null && refreshOn) {
				refreshRateI = ddConfig.getRefreshRate();
			}
		}
                
	    if (refreshRateI != null) {
	    	// The rate is multiplied by 60 and stored as a string. For example, a rate of 5
	    	// becomes "300", which suggests minutes converted to seconds.
	    	request.setAttribute("DASHBOARD_REFRESH", "" + refreshRateI.intValue()*60); 
	    }
        
        String saveDD = request.getParameter("SAVE_DD");  
        // The value is lowercased and only its first letter is checked. "true", "TRUE" and "t" all
        // trigger saving, while "false" and an empty value do not.
        if (saveDD != null && saveDD.toLowerCase().startsWith("t")) {
            String ddid = request.getParameter("ddid");
            if (ddid != null) {
                // The true argument is passed here, unlike the call near the top of the method;
                // the value returned is then dereferenced with no null check.
                DashboardDisplayConfig displayConfig = dashboardManager.getDashboardDisplayConfig(ctx, true);
                displayConfig.setDashboardId(dashboardId);
                // Missing dimensions default to a height of 250 and a width of 700. Values that
                // are already set are kept.
                if (displayConfig.getHeight() == null)
                    displayConfig.setHeight(new Integer(250));

                if (displayConfig.getWidth() == null)
                    displayConfig.setWidth(new Integer(700));

                displayConfig.setId(ddid);
                // Without update rights, the configuration is changed in memory but never saved.
                if (ctx.canUpdatePortlet()) {
                    dashboardManager.saveDashboardDisplayConfig(displayConfig);
                }
            }
        }

        //
        //	set a flag if the current user is limited
        //
        if (ctx.isLimitedUser()) {
        	// The flag is set only for limited users, so the page must treat a missing attribute
        	// as false.
        	request.setAttribute("DASHBOARD_LIMITEDUSER", "true");
        }
								        	
		return mapping.findForward("STANDARD_DISPLAY_FORWARD");
    }
}
