/*
 * Lists the indicator data models for the editor. It resolves the dashboard context, fetches the
 * model configs through IndicatorModelManager with false as the second argument, and stores the
 * list, the context and whether the user may create data models as request attributes. The forward
 * is always EDITOR_DATA_MODELS.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DataModelsEditorAction extends Action {
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
        List modelList = modelMgr.getIndicatorModelConfigs(ctx, false);
        request.setAttribute("EDITOR_INDICATOR_MODEL_LIST", modelList);
        // Wrapped as a Boolean object because request attributes hold objects, not primitives.
        Boolean createAuth = new Boolean(modelMgr.isDataModelCreateAuthorized(ctx));
        request.setAttribute("EDITOR_IS_DATA_MODEL_CREATE_AUTHORIZED", createAuth);
        return mapping.findForward("EDITOR_DATA_MODELS");
    }
}
