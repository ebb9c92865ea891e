/*
 * Handles a data source delete request by resolving the dashboard context, storing it under
 * DASHBOARD_CONTEXT and forwarding to EDITOR_DELETE_COMPLETE; no delete call is made here, and the
 * same forward is returned every time.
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

public class DeleteDataSourceAction extends Action {
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // Get context
        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        return mapping.findForward("EDITOR_DELETE_COMPLETE");
    }
}
