/*
 * Deletes the dashboard named by the DASHBOARD_CONFIG_TO_EDIT parameter when the current user is
 * authorised, and always forwards to EDITOR_DELETE_COMPLETE. The config is looked up by path
 * before any checks. A missing context produces an error list, a missing dashboard returns without
 * a message, and a refused delete adds a localized error naming the dashboard and the user.
 * Messages are saved on the request so the completion page can show either the info or the error.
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
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteDashboardAction extends Action {

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // Get context
        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);

        String dboardId = request.getParameter("DASHBOARD_CONFIG_TO_EDIT");
        // The info text uses the framework user locale, while the authorization error below uses
        // the context locale.
        Locale locale = FrameworkHelper.getUserLocale(request);
        DashboardManager dboardMgr = DashboardManager.getInstance();
        DashboardConfig dC = dboardMgr.getDashboardConfig(ctx, ObjectLocation.fromPath(dboardId));
        Messages messages = VisualsHelper.getMessages(request);

        if (ctx == null) {
            ArrayList errMsgList = new ArrayList();
            errMsgList.add("DashboardContext is null");
            request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        }
        if (dC == null) {
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        }
        String curUser = ctx.getUserId();
        // Only when isDeleteAuthorized passes for this context is the config removed and an info
        // message saved.
        if (dC.isDeleteAuthorized(ctx)) {
            dboardMgr.deleteDashboardConfig(ctx, dC);
            messages.addInfo(RB.getString("ManageDashboardDeleteinfo.txt", locale));
            VisualsHelper.saveMessages(request, messages);
            // This exit goes through StrutsHelper.forward, while the other exits call
            // mapping.findForward directly.
            return StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE");
        }
        // The message arguments are the dashboard name in the context locale and the current user
        // id.
        messages.addError(RB.formatString("ItemDeleteAuthorizationError.txt",
                                          ctx.getLocale(),
                                          dC.getName(ctx.getLocale()),
                                          curUser));
        VisualsHelper.saveMessages(request, messages);
        request.setAttribute("EDITOR_ERROR_MSGS", messages);
        return mapping.findForward("EDITOR_DELETE_COMPLETE");

    }
 }
