/*
 * Deletes an indicator model configuration whose location path arrives in the
 * EDITOR_INDICATOR_MODEL_CONFIG_ID parameter. The path is turned into an ObjectLocation and
 * resolved by the model manager. The request's dashboard context then decides whether deletion is
 * allowed. The outcome is written into the request's Messages, and a refusal is also stored under
 * EDITOR_ERROR_MSGS; every path forwards to EDITOR_DELETE_COMPLETE.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteModelAction extends Action {
    
    public ActionForward execute(ActionMapping mapping, ActionForm baseForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT",ctx);
        
        Messages messages = VisualsHelper.getMessages(request);

        IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
        
        String modelConfigId = request.getParameter("EDITOR_INDICATOR_MODEL_CONFIG_ID");
        
        // The raw parameter is converted with ObjectLocation.fromPath before the lookup, so the
        // form must send a location path rather than a bare id.
        IndicatorModelConfig modelConfig = modelMgr.getIndicatorModelConfig(ctx,ObjectLocation.fromPath(modelConfigId));

        // With no context the action cannot judge rights, so it stores a plain string list under
        // EDITOR_ERROR_MSGS and stops.
        if (ctx == null) {
            ArrayList errMsgList = new ArrayList();
            errMsgList.add("DashboardContext is null");
            request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        }      
  
        if (modelConfig == null) {
            // no model found, nothing to delete
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        } else {
            if (modelConfig.isDeleteAuthorized(ctx)) {
                // we'll delete the model
                modelMgr.deleteIndicatorModelConfig(ctx,modelConfig);
                // The info text is localized with the context's locale, since this action does no
                // separate user-locale lookup.
                messages.addInfo(RB.getString("ManageModelDeleteinfo.txt", ctx.getLocale()));
                VisualsHelper.saveMessages(request, messages);
            } else {
                // we have an unauthorized user
                // add messages (errors or info) to be displayed
                messages.addError(RB.formatString("ItemDeleteAuthorizationError.txt",ctx.getLocale(), modelConfig.getName(ctx.getLocale()), ctx.getUserId()));  
                VisualsHelper.saveMessages(request, messages);
                request.setAttribute("EDITOR_ERROR_MSGS", messages);
            } // end of who can delete check
            // Both the authorized and the refused branch reach this single forward; only the saved
            // messages differ.
            return mapping.findForward("EDITOR_DELETE_COMPLETE");
        }
    }
}
