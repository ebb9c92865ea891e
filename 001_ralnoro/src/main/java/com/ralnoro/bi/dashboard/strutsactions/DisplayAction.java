/*
 * Prepares the main dashboard page. It resolves which dashboard the request asks for, sets request
 * flags for what the user may do with it, and builds a combo box model listing the dashboards the
 * manager returns for the context. The first entry is a fixed select item whose value is
 * _SelectDashboard, which the resolution step treats specially. When the jsr168 parameter is
 * present, the target page is included into the response and null is returned; otherwise the
 * STANDARD_DISPLAY_FORWARD is returned.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.BaseDashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.servlet.tbeans.models.Item;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DisplayAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String jsr168 = request.getParameter("jsr168");
        // Only presence matters: any value, even an empty one, switches to portlet-style
        // inclusion.
        boolean isJsr168 = (jsr168 != null);

        DashboardManager dashboardManager = DashboardManager.getInstance();
        DashboardServices dashboardSvc = DashboardServices.getInstance();

        DashboardContext ctx = dashboardSvc.getDashboardContext(request);

        Locale locale = ctx.getLocale();

        request.setAttribute("ddid", ctx.getContextId());

        request.setAttribute("DASHBOARD_DISPLAY_CONFIG", dashboardManager.getDashboardDisplayConfig(ctx));

        // limited users and users who cannot update the portlet get no edit controls
        if (ctx.isBIDLimitedUser() || !ctx.canUpdatePortlet())
        {
            request.setAttribute("DASHBOARD_LIMITEDUSER", "true");
        }
        
        //Check to see if we can hide the Manage Dashboards button. 
        if(!ctx.canManageDashboards() || !dashboardSvc.isPortletShowManageLink()){
            // Lacking the right and having the link disabled on the portlet both hide the button.
            request.setAttribute("DASHBOARD_CANNOT_MANAGE_DBS", "true"); 
            
        }

        BaseDashboardConfig requestedDashboard = dashboardManager.determineRequestedDashboard(ctx, request);
        // With no requested dashboard the path is null, and it is still passed to
        // ObjectLocation.fromPath below.
        String dashboardId = requestedDashboard != null ? requestedDashboard.getLocationPath() : null;
        DashboardConfig dboardConfig = dashboardManager.getDashboardConfig(ctx, ObjectLocation.fromPath(dashboardId));

        String defaultDashboardId = "DefaultDashboard";
        // For example, a requested dashboard that cannot be loaded ends with DASHBOARD_ID set to
        // DefaultDashboard, while _SelectDashboard keeps its value so the page can show the picker
        // entry.
        if (dboardConfig == null) {
            // No dashboard found
            request.setAttribute("NO_DASHBOARD_EDIT", "true");
        
            if (!"_SelectDashboard".equals(dashboardId)) {
                dashboardId = defaultDashboardId;
            }
        } else if (!dboardConfig.isWriteAuthorized(ctx)) {
            // ... or not authorized to edit
            request.setAttribute("DASHBOARD_READONLY", "true");
        }

        // Set after the fallback, so the page sees the substituted id and not the one requested.
        request.setAttribute("DASHBOARD_ID", dashboardId);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);

        // populate the combo box

        DefaultComboBoxModel dboardModel = new DefaultComboBoxModel();

        dboardModel.addElement(new Item(RB.getString("select.dashboard.txt", locale), "_SelectDashboard"));

        Iterator dashboardIter = dashboardManager.getDashboardConfigs(ctx).iterator();
        while (dashboardIter.hasNext()) {
            // dboardConfig is reused as the loop variable once the flags above have been set from
            // it.
            dboardConfig = (DashboardConfig) dashboardIter.next();
            // Each item pairs the localized name shown to the user with the location path used as
            // the selected value.
            dboardModel.addElement(new Item(dboardConfig.getName(locale), dboardConfig.getLocationPath()));
        }
        request.setAttribute("MODEL_DBOARDS_IDs", dboardModel);

        ActionForward actionForward = mapping.findForward("STANDARD_DISPLAY_FORWARD");

        if (isJsr168) {
            // in a portlet, include the target directly instead of forwarding
            String path = actionForward.getPath();
            RequestDispatcher rdp = request.getRequestDispatcher(path);
            rdp.include(request, response);
            // Null tells Struts the response is already written, so it does not forward again.
            actionForward = null;

        }
        return actionForward;

    }
}
