/*
 * Prepares the page for choosing a link target for a portal item type and forwards through the
 * shared Struts helper. The item type selects a link handler from the indicator manager. A tree of
 * the handler's link items is built only when that handler does not allow link editing. The
 * previously selected key is passed back unescaped, and the page title and menus are set before
 * forwarding.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.link.LinkHandler;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This handles choosing a click item from a click list map.
 *  
 */
public class ChooseClickItemAction extends Action {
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
        Logger.debug(this, "chooseClickItem for type: " + type);

        DashboardContext ctx = dboardServices.getDashboardContext(request);

        IndicatorManager indicatorMgr = IndicatorManager.getInstance();
        // If no handler exists for the type, this is null and the next line throws a
        // NullPointerException.
        LinkHandler linkHandler = indicatorMgr.getLinkHandler(type);
        // When link editing is allowed, no list is built, so the page gets no
        // EDITOR_CLICK_ITEM_LIST attribute and must expect it to be absent.
        if (!linkHandler.getAllowLinkEditing()) {
            // The handler's flat list is turned into a tree model by the services object before
            // being exposed to the page.
            List clickItemList = linkHandler.getLinkInfoList(ctx, type);
            request.setAttribute(
                "EDITOR_CLICK_ITEM_LIST",
                dboardServices.getLinkItemsTreeModel(clickItemList, ctx));
        }

        String defaultItemKey = request.getParameter("EDITOR_SELECTED_CLICK_ITEM_KEY");
        
        // The key arrives HTML-escaped, so it is unescaped to match the raw item key. For example,
        // a&amp;b becomes a&b. A null parameter stays null.
        defaultItemKey = StringEscapeUtils.unescapeHtml(defaultItemKey);
        Logger.debug(this, "defaultItemKey: " + defaultItemKey);

        request.setAttribute(
            "EDITOR_SELECTED_CLICK_ITEM_KEY",
            defaultItemKey);

        request.setAttribute("DASHBOARD_CONTEXT", ctx);

        // The title comes from the resource bundle in the context's locale, so it follows the
        // user's language.
        VisualsHelper.setPageTitle(RB.getString("link.items.txt",
                                                ctx.getLocale()), request);
        // Menus are turned off because the chooser is shown on its own and should not offer
        // navigation.
        MenuHelper.disableMenus(request);

        // The target is decided by the helper from the mapping and the request, not by a fixed
        // forward name.
        return StrutsHelper.forward(mapping, request); 
    }
}
