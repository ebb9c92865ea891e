/*
 * Prepares the not-authorized page for dashboard management. It adds a localized error message,
 * sets the page title and selected menu, and passes session parameters from the context to the
 * menus. It also disables three solution menus and points the page's closer at the re-logon URL. A
 * resolved dashboard context is required, since the locale and session parameters are read from
 * it.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ToLogoffAction extends DashboardAction {

    private static Logger logger = Logger.getLogger(ToLogoffAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.getDashboardContext(request);
        Locale locale = dashboardCtx.getLocale();

        // Add a message to display when the page is initialized.
        Messages messages = VisualsHelper.getMessages(request);
        messages.addError(0, RB.getString("ManageApplicationNotAuthorized.txt", locale));

        VisualsHelper.setPageTitle(RB.getString("ManageDashboardTitle.txt", locale), request);
        MenuHelper.setSelectedMenus("Dashboards", null, request);
        // Turns the context into a session parameter string that the menus receive under
        // CONTEXT_PARAMETERS.
        String _ctx_param = DashboardUtil.makeSessionParamString(dashboardCtx);
        MenuHelper.addMenuParameter("CONTEXT_PARAMETERS", _ctx_param, request);
        request.setAttribute("sas_solutions_preferences_menu", "DISABLED");
        request.setAttribute("sas_solutions_return_to_menu", "DISABLED");
        request.setAttribute("sas_solutions_return_to_app_menu", "DISABLED");
        // Holds the resource key itself, not the translated text added to the messages above.
        request.setAttribute("EDITOR_ERROR_MSG", "ManageApplicationNotAuthorized.txt");

        // Setup the close redirect
        String logoffURL = dashboardSvc.getReLogonPageURL(response);

        // The re-logon URL computed from the response is exposed to the view as EDITOR_CLOSER_PAGE
        // and is also logged at debug level.
        request.setAttribute("EDITOR_CLOSER_PAGE", logoffURL);

        logger.debug("*************************************************************");
        logger.debug("Logging off to " + logoffURL);
        logger.debug("*************************************************************");

        return StrutsHelper.forward(mapping, request);
    }
}
