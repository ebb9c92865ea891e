/*
 * Removes the range definition named by the EDITOR_RANGE_ID parameter when the current dashboard
 * context is allowed to delete it. The context supplies the locale for messages and the user id
 * shown in a refusal. It is also placed on the request as DASHBOARD_CONTEXT for the result page.
 * Each outcome forwards to EDITOR_DELETE_COMPLETE and differs only in the messages saved.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteRangeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);

        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        
        // Messages are localized with the context's locale rather than through a separate
        // user-locale lookup.
        Locale locale = ctx.getLocale();

        RangeManager rangeMgr = RangeManager.getInstance();
        String rangeId = request.getParameter("EDITOR_RANGE_ID");
        // The range id comes first and the context second here, the reverse of the argument order
        // of deleteRangeDef below.
        RangeDefinition rf = rangeMgr.getRangeDef(rangeId,ctx);
        
        Messages messages = VisualsHelper.getMessages(request); 

        // When no range is found, nothing is saved or reported, so the page shows no message.
        if (rf == null) {
            // no range found, nothing to delete
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        } else {
            if (rf.isDeleteAuthorized(ctx)) {
                // we'll delete range
                rangeMgr.deleteRangeDef(ctx,rf);
                // The success text reuses the dashboard delete key rather than a range-specific
                // one.
                messages.addInfo(RB.getString("ManageDashboardDeleteinfo.txt", locale));
                VisualsHelper.saveMessages(request, messages);
                return mapping.findForward("EDITOR_DELETE_COMPLETE");
            } else {
                // we have an unauthorized user
                // add messages (errors or info) to be displayed
                messages.addError(RB.formatString("ItemDeleteAuthorizationError.txt",ctx.getLocale(), rf.getName(ctx.getLocale()), ctx.getUserId()));  
                VisualsHelper.saveMessages(request, messages);
                request.setAttribute("EDITOR_ERROR_MSGS", messages);
                return mapping.findForward("EDITOR_DELETE_COMPLETE");
            } // end of who can delete check
        } // end of found range
    }
}
