/*
 * Fills the dashboard editor's dynamic form on every Struts reset. It loads the dashboard
 * configuration named by the request and the context's display configuration, and creates empty
 * objects when either cannot be found. Failures are logged and not rethrown, so the form can be
 * left only partly filled.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts Form for the common editor fragment (dashboard tab).
 * 
 */
public class DashboardConfigDynaActionForm extends DynaActionForm {

    public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
        try {
            // The superclass reset runs first; the two properties are set after it, so the reset
            // does not clear them.
            super.reset(actionMapping, httpServletRequest);
            DashboardServices svcs = DashboardServices.getInstance();
            DashboardContext ctx = svcs.getDashboardContext(httpServletRequest);

            DashboardManager mgr = DashboardManager.getInstance();
            
            DashboardConfig dboard = null;
            String dashboardConfigId = httpServletRequest.getParameter("dashboardConfigId");
            // Two parameter names are accepted. dashboardConfig.id is read only when
            // dashboardConfigId is absent.
            if( dashboardConfigId == null )
                dashboardConfigId = httpServletRequest.getParameter("dashboardConfig.id");
            
            // The id is treated as a path and converted to an object location before lookup.
            if( dashboardConfigId != null )
                dboard = mgr.getDashboardConfig(ctx, ObjectLocation.fromPath(dashboardConfigId), true);
            
            // An unknown or missing id gives a new, empty configuration, so the editor always has
            // an object to bind to.
            if( dboard == null )
                dboard = new DashboardConfig();

            set("dashboardConfig", dboard);
            
            // The display configuration does not depend on the request parameters, only on the
            // context.
            DashboardDisplayConfig dconfig = mgr.getDashboardDisplayConfig(ctx, true);
            if (dconfig == null)
                dconfig = new DashboardDisplayConfig();
            
            set("dashboardDisplayConfig", dconfig);
            
        } catch (Exception e) {
            // Any exception, including one thrown by the superclass reset, is logged here, and the
            // properties not yet set keep their reset values.
            Logger.log(this, e);
        }
    }

}
