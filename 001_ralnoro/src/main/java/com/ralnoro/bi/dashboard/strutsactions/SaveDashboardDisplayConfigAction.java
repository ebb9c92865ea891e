/*
 * Struts action that saves a dashboard display configuration posted from the editor. It takes the
 * display config from the dynamic form's map, gets the request's dashboard context and the shared
 * manager, saves only when the context allows portlet updates, and then forwards to the editor
 * closer page either way.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Save config to domain
 */

public class SaveDashboardDisplayConfigAction extends Action
{    
    /** Save the current config 
     */
    public ActionForward execute
	(ActionMapping mapping,
	 ActionForm abaseForm,
	 HttpServletRequest request,
	 HttpServletResponse response)
    throws Exception 
    {    
						Logger.debug(this, "SaveDashboardDisplayConfigAction");
						DynaActionForm displayConfigForm = (DynaActionForm) abaseForm;
						Map map = displayConfigForm.getMap();  
						// A value of any other type under "dashboardDisplayConfig" makes this cast
						// throw ClassCastException.
						DashboardDisplayConfig displayConfig = (DashboardDisplayConfig) map.get("dashboardDisplayConfig");
						DashboardServices svcs = DashboardServices.getInstance(); // Access to Dashboard services
						DashboardContext ctx = svcs.getDashboardContext(request);
						DashboardManager mgr = DashboardManager.getInstance();
						// Without update permission nothing is saved and no error message is
						// added, so the request still ends at the closer page.
						if (ctx.canUpdatePortlet())
						    	mgr.saveDashboardDisplayConfig(ctx, displayConfig);
    
	    return mapping.findForward("EDITOR_CLOSER_PAGE");
	}

}
