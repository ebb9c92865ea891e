/*
 * Puts the caller's dashboard context on the request and forwards to the advanced options page; it
 * reads no parameters and changes no state.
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

/**
 * This action forwards to the advanced options page.
 * EDITOR_ADVANCED_OPTIONS
 */
public class AdvancedOptionsAction extends Action {
  /* (non-Javadoc)
   * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
   *      org.apache.struts.action.ActionForm,
   *      javax.servlet.http.HttpServletRequest,
   *      javax.servlet.http.HttpServletResponse)
   */
  public ActionForward execute(
    ActionMapping mapping,
    ActionForm baseForm,
    HttpServletRequest request,
    HttpServletResponse response)
    throws Exception {
    // The context is looked up from the request, so each call sees the context tied to its own
    // request rather than a shared one.
    DashboardServices svcs = DashboardServices.getInstance();
    DashboardContext ctx = svcs.getDashboardContext(request);

    request.setAttribute("DASHBOARD_CONTEXT", ctx);

    // The forward name must be defined in the Struts mapping; if it is missing, findForward
    // returns null.
    return mapping.findForward("EDITOR_ADVANCED_OPTIONS");
  }
}
