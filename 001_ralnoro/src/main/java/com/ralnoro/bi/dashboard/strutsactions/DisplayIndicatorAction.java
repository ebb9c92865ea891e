/*
 * Renders a single indicator on its own by wrapping it in a one-indicator dashboard built on the
 * fly. A new display config supplies the layout path, and a new dashboard config holds only the
 * requested indicatorId. The indicator's own height and width size the display. The assembled
 * Dashboard is initialized, loaded and registered on the request before forwarding to
 * STANDARD_DISPLAY_FORWARD. If no indicator config is found, null is returned and no page is
 * forwarded.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Dashboard;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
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

public class DisplayIndicatorAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        DashboardManager.getInstance();
        DashboardServices dashboardSvc = DashboardServices.getInstance();

        DashboardContext ctx = dashboardSvc.getDashboardContext(request);
        DashboardDisplayConfig ddConfig;

        ddConfig = new DashboardDisplayConfig();

        String dashboardLayoutPath;

        if(ddConfig != null){
            // The layout name from the new display config becomes a JSP path; for example,
            // HorizontalLayout gives /tiles-layouts/HorizontalLayout.jsp.
            dashboardLayoutPath = "/tiles-layouts/" + ddConfig.getLayout() + ".jsp";
        } else {
            dashboardLayoutPath = "/tiles-layouts/HorizontalLayout.jsp";
        }
        request.setAttribute("DASHBOARD_LAYOUT", dashboardLayoutPath);
        
        //controls buttons are not rendered
        request.setAttribute("DASHBOARD_LIMITEDUSER", "true");
        
        DashboardConfig dboardConfig = new DashboardConfig();
        
        
        ArrayList indicatorsList = new ArrayList();
        
        String indicatorId = request.getParameter("indicatorId");
        
        // The list holds exactly this one id, and an absent parameter is added as null.
        indicatorsList.add(indicatorId);
        
        dboardConfig.setIndicatorIds(indicatorsList);
        
        IndicatorManager im = IndicatorManager.getInstance();

        
        IndicatorConfig config = im.getIndicatorConfig(indicatorId,ctx);
        
        if(config == null)
            return null;
        
        // The display takes the indicator's own size, since it is the only item shown.
        ddConfig.setHeight(config.getHeight());
        ddConfig.setWidth(config.getWidth());
        Dashboard dashboard = new Dashboard();
        
        if (dashboard != null) {
            // The three calls run in order: init with both configs and the manager, then load,
            // then registration of the result on the request for the forwarded page.
            dashboard.init(ddConfig, dboardConfig, ctx, IndicatorManager.getInstance());
            dashboard.load();
            dashboard.registerToPresentationLayer(request);
        }

        return mapping.findForward("STANDARD_DISPLAY_FORWARD");
        
    }

}
