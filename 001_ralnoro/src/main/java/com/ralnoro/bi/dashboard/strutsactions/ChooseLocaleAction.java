/*
 * Gives the locale chooser page every locale installed in the JVM, together with the dashboard
 * context, and forwards to the chooser.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * EDITOR_LOCALE_CHOOSER
 *  
 */
public class ChooseLocaleAction extends Action {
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

    request.setCharacterEncoding("UTF-8");  
    DashboardServices dboardServices = DashboardServices.getInstance();

    DashboardContext ctx = dboardServices.getDashboardContext(request);
    request.setAttribute("DASHBOARD_CONTEXT", ctx);

    // Locale.getAvailableLocales lists the JVM's installed locales in no guaranteed order, so any
    // sorting is left to the page.
    Locale[] locales = Locale.getAvailableLocales();
    // The array is exposed as is.
    request.setAttribute("EDITOR_LOCALES_LIST", locales);

    return mapping.findForward("EDITOR_LOCALE_CHOOSER");
  }
}
