/*
 * Prepares the build information page by resolving the caller's locale, storing it on the
 * dashboard context and forwarding. The locale is resolved from the session first, then from the
 * request, and is written back to the session for later requests.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BuildInfoAction extends Action {
    Logger logger = new Logger();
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
    DashboardServices dashboardSvc = DashboardServices.getInstance();

    DashboardContext ctx = dashboardSvc.getDashboardContext(request);
    // The session attribute takes priority, so a locale chosen earlier in the session wins over
    // the browser's Accept-Language header.
    Locale locale = (Locale) request.getSession().getAttribute("sas.framework.Locale");
    if (locale == null) {
        // Only on the first call in a session is the request locale used and then cached. For
        // example, a browser sending fr-FR yields Locale.FRANCE, which later calls then read from
        // the session.
        locale = request.getLocale();
        request.getSession().setAttribute("sas.framework.Locale", locale);
    }
    // The locale is set on the context before the context is exposed, so the page renders in the
    // resolved language.
    ctx.setLocale(locale);   
    request.setAttribute("DASHBOARD_CONTEXT", ctx);

    return mapping.findForward("BUILD_INFO_PAGE");
  }
}
