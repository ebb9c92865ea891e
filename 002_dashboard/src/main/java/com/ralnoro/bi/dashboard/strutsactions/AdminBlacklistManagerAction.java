/*
 * Handles the blacklist admin page. An add command blacklists one device id, and a delete command
 * removes the selected device ids. In every case the sorted blacklist is then reloaded and put on
 * the request, together with any error message.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.BlacklistHelper;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdminBlacklistManagerAction extends Action {
  protected AppConfig appConfig;
  protected DashboardServices dashboardSvc;

  public void setAppConfig(AppConfig appConfig) {
    this.appConfig = appConfig;
  }

  public void setDashboardServices(DashboardServices dashboardSvc) {
    this.dashboardSvc = dashboardSvc;
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) throws Exception {
    Set blacklist = null;
    String errorMsg = "";

    // try to pick up the locale in the event there is an expired session
      DashboardContext ctx = null;
      // The context is fetched apart from the work below so that an expired session still yields a
      // locale for the page title; the failure is swallowed here.
      try {
          ctx = dashboardSvc.getDashboardContext(request);
      } catch(Exception e) {}
      Locale locale = (ctx == null)? Locale.getDefault(): ctx.getLocale();

    String command = request.getParameter("command");
    try {
      if ("add".equals(command)) {
        String deviceId = request.getParameter("deviceid");
        // A missing or empty device id makes add a no-op, and the list is still reloaded.
        if ((deviceId != null) && ! "".equals(deviceId))
          BlacklistHelper.blacklistDevice(deviceId, dashboardSvc.getDashboardContext(request));
      }
      else if ("delete".equals(command)) {
        String[] deviceIds = request.getParameterValues("deviceids");
        if (deviceIds != null && deviceIds.length > 0)
          BlacklistHelper.unBlacklistDevices(deviceIds, dashboardSvc.getDashboardContext(request));
      }
      // Each helper call looks the context up again, so a lost session surfaces as the exception
      // message below.
      blacklist = BlacklistHelper.getSortedBlackList(dashboardSvc.getDashboardContext(request));
    } catch (Exception e) {
      // On failure blacklist stays null and the view receives the exception message; otherwise
      // errorMsg stays empty.
      errorMsg = e.getMessage();
    }

    request.setAttribute("blacklist", blacklist);
    request.setAttribute("errorMsg", errorMsg);

    VisualsHelper.setPageTitle(RB.getString("mbid.blacklist.admin.page.txt", locale), request);
    return StrutsHelper.forward(mapping, request);
  }

}
