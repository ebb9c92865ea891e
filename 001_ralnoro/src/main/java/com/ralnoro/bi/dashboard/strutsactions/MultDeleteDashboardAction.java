/*
 * Deletes several dashboards in one request. It splits the _metricList parameter on commas, looks
 * up each id's config, and deletes those the user is authorized to delete. Each refusal or failure
 * adds a localized error and processing moves on to the next id. Every path ends at the
 * EDITOR_DELETE_COMPLETE forward, and messages are saved only when at least one error occurred.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MultDeleteDashboardAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm baseForm, HttpServletRequest request,
      HttpServletResponse response) throws Exception {

    DashboardServices svcs = DashboardServices.getInstance();
    DashboardContext ctx = svcs.getDashboardContext(request);
    request.setAttribute("DASHBOARD_CONTEXT", ctx);
    FrameworkHelper.getUserLocale(request);

    DashboardManager dboardMgr = DashboardManager.getInstance();
    Messages messages = VisualsHelper.getMessages(request);

    String metrics = request.getParameter("_metricList");
    if (metrics == null)
      metrics = "";

    // An empty or blank list returns before the context is checked, so nothing is deleted and no
    // error is reported.
    if (metrics.trim().equals("")) {
      return StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE");
    }
    // With no context the error is a plain list of strings under EDITOR_ERROR_MSGS, unlike the
    // Messages object that the same attribute holds later.
    if (ctx == null) {
      ArrayList errMsgList = new ArrayList();
      errMsgList.add("DashboardContext is null");
      request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);
      return mapping.findForward("EDITOR_DELETE_COMPLETE");
    }
    String curUser = ctx.getUserId();

    String[] mArray = null;
    // Ids are not trimmed. For example, "a, b" yields "a" and " b", and the space stays part of
    // the second path.
    mArray = metrics.split(",");
    boolean bErrorMsg = false;

    for (int m = 0; m < mArray.length; m++) {
      String dashboardId = mArray[m];
      DashboardConfig dashboardConfig = dboardMgr.getDashboardConfig(ctx, ObjectLocation.fromPath(dashboardId));
      // Ids that resolve to no config are skipped without a message.
      if (dashboardConfig != null) {

        try {
          // A refusal adds an error naming the dashboard and the current user id, and the loop
          // continues with the next id.
          if (dashboardConfig.isDeleteAuthorized(ctx)) {
            dboardMgr.deleteDashboardConfig(ctx, dashboardConfig);
          } else {
            bErrorMsg = true;
            messages.addError(RB.formatString("ItemDeleteAuthorizationError.txt", ctx.getLocale(),
                dashboardConfig.getName(ctx.getLocale()), curUser));
          }
        } catch (Exception e) {
          // A failed delete adds an error with the dashboard name and the exception's localized
          // message, so one failure does not stop the others.
          bErrorMsg = true;
          messages.addError(RB.formatString("ItemDeleteError.txt", ctx.getLocale(), dashboardConfig == null ? dashboardId
              : dashboardConfig.getName(ctx.getLocale()), e.getLocalizedMessage()));
        }
      }
    }
    // The messages go both to the framework's message store and to the request attribute, and only
    // when there was at least one error.
    if (bErrorMsg) {
      VisualsHelper.saveMessages(request, messages);
      request.setAttribute("EDITOR_ERROR_MSGS", messages);
    }
    return StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE");
  }

}
