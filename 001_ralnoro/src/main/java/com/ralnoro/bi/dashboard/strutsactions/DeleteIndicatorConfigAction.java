/*
 * Looks up the dashboard context for the request, stores it as DASHBOARD_CONTEXT and forwards
 * straight to EDITOR_DELETE_COMPLETE, without reading any parameter or deleting anything.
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

public class DeleteIndicatorConfigAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        DashboardServices svcs = DashboardServices.getInstance();

        DashboardContext ctx = svcs.getDashboardContext(request);

        // Stored under the same key the other delete actions use, so the shared completion page
        // finds it in the same place.
        request.setAttribute("DASHBOARD_CONTEXT",ctx);
        
        return mapping.findForward("EDITOR_DELETE_COMPLETE");
    }
}
