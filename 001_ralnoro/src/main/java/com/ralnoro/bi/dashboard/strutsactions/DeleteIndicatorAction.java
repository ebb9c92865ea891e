/*
 * Deletes the indicator definition named by the indDefId request parameter, but only after the
 * current dashboard context shows the user may delete it. The context is read from the request and
 * stored back on it for the result page. The definition is looked up through the indicator
 * manager. Each outcome is reported as an info or error message saved on the request. Every branch
 * ends at the EDITOR_DELETE_COMPLETE forward, so the result page must read the messages or
 * EDITOR_ERROR_MSGS to tell the cases apart.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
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

public class DeleteIndicatorAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        DashboardServices svcs = DashboardServices.getInstance();

        DashboardContext ctx = svcs.getDashboardContext(request);

        // Stored before any check, so the completion page can read the context on every branch.
        request.setAttribute("DASHBOARD_CONTEXT",ctx);

        Locale locale = FrameworkHelper.getUserLocale(request);

        String indDefId = request.getParameter("indDefId");

        Messages messages = VisualsHelper.getMessages(request);

        IndicatorManager indicatorMgr = IndicatorManager.getInstance();

        IndicatorDefinition indDef = indicatorMgr.getIndicatorDef(ctx, indDefId);

        // Without a context there is no user whose rights can be checked, so a plain string list
        // under EDITOR_ERROR_MSGS carries the reason to the page.
        if (ctx == null) {
            ArrayList errMsgList = new ArrayList();
            errMsgList.add("DashboardContext is null");
            request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        }

        // A missing definition returns with no message. Deleting the same id twice therefore shows
        // the page without the success text.
        if (indDef == null) {
    // no indicator found, nothing to delete
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        } else {
            if (indDef.isDeleteAuthorized(ctx)) {
    // we'll delete indicator
                indicatorMgr.deleteIndicatorDef(ctx, indDef);
                messages.addInfo(RB.getString("ManageDashboardDeleteinfo.txt", locale));
                VisualsHelper.saveMessages(request, messages);
                // Unlike the other branches, this forward goes through StrutsHelper rather than
                // calling mapping.findForward directly.
                return StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE");
            } else {
                // we have an unauthorized user
                // add messages (errors or info) to be displayed
                messages.addError(RB.formatString("ItemDeleteAuthorizationError.txt",ctx.getLocale(), indDef.getName(ctx.getLocale()), ctx.getUserId()));  
                VisualsHelper.saveMessages(request, messages);
                // Here EDITOR_ERROR_MSGS holds the Messages object itself, while the null-context
                // branch stores an ArrayList of strings, so the page meets both types under one
                // key.
                request.setAttribute("EDITOR_ERROR_MSGS", messages);
                return mapping.findForward("EDITOR_DELETE_COMPLETE");
            } // end of who can delete check
        } // end of found indicator
    }
}
