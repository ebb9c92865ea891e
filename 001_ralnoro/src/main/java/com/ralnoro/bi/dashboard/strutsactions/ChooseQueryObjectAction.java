/*
 * Builds a tree of portal items of the requested type for picking a query object, passes the
 * previously selected key back to the page and forwards to the query object chooser. The list and
 * tree are stored under the same attribute name that the click item chooser uses.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This handles choosing a query object.
 * 
 */
public class ChooseQueryObjectAction extends Action {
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

        String type = request.getParameter("EDITOR_PORTAL_ITEM_TYPE");
        Logger.debug(this, "chooseQueryObject for type: " + type);

        DashboardContext ctx = dboardServices.getDashboardContext(request);

        // Unlike the click item flow, the items come straight from the services object and not
        // from a link handler, so a tree is always built.
        List list = dboardServices.getPortalItems(ctx, type, true);

        request.setAttribute(
            "EDITOR_CLICK_ITEM_LIST",
            dboardServices.getLinkItemsTreeModel(list, ctx));

        // The key is passed back as received, with no HTML unescaping, and may be null.
        String defaultItemKey = request.getParameter("EDITOR_SELECTED_CLICK_ITEM_KEY");
        request.setAttribute(
            "EDITOR_SELECTED_CLICK_ITEM_KEY",
            defaultItemKey);
        Logger.debug(this, "defaultItemKey: " + defaultItemKey);

        request.setAttribute("DASHBOARD_CONTEXT", ctx);

        return mapping.findForward("EDITOR_QUERY_OBJECT_CHOOSER");
    }
}
