/*
 * Handles a Struts request by fetching the request's dashboard context from the DashboardServices
 * singleton, storing it as the request attribute DASHBOARD_CONTEXT, and returning the forward
 * named EDITOR_GAUGE_APPEARANCES; the submitted form is not read.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GaugeAppearanceDefsEditorAction extends Action {

    @Override
	public ActionForward execute(
            ActionMapping mapping, ActionForm baseForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
    {
        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        
        // The attribute is set before forwarding so that whatever renders the forward can read it
        // from the same request.
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        
        // Struts returns null here if the mapping defines no forward with this name.
        return mapping.findForward("EDITOR_GAUGE_APPEARANCES");
    }

}
