package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class for returning a logoff forward.
 */
public class ToLogoffAction extends Action {

    /**
     * Returns a logoff forward.
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return forward, program steps forward to other components
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        DashboardServices services = DashboardServices.getInstance();
        DashboardContext dashboardContext = services.getDashboardContext(request);
        Locale locale = dashboardContext.getLocale();

        // The session parameter string is built before the menus so it can be attached as their
        // context parameters.
        String ctxParam = DashboardUtil.makeSessionParamString(dashboardContext);

        Messages messages = VisualsHelper.getMessages(request);
        // The error is inserted at index 0 so the authorization message shows before any messages
        // already present.
        messages.addError(0,RB.getString("ManageApplicationNotAuthorized.txt", locale));
        VisualsHelper.saveMessages(request, messages);
        VisualsHelper.setPageTitle(RB.getString("ManageDashboardTitle.txt", locale), request);
                
        MenuHelper.setSelectedMenus("Dashboards", null, request);
        
        MenuHelper.addMenuParameter("CONTEXT_PARAMETERS", ctxParam, request);

        // Set disabled mode for menus
        request.setAttribute("sas_solutions_preferences_menu", "DISABLED");
        // Return and preferences menus are disabled so the user cannot go back into the
        // application from this page.
        request.setAttribute("sas_solutions_return_to_menu", "DISABLED");
        request.setAttribute("sas_solutions_return_to_app_menu", "DISABLED");

        request.setAttribute("EDITOR_ERROR_MSG", "ManageApplicationNotAuthorized.txt");

        ServletContext servctx = services.getServletContext();
        // The application-name init parameter must be set, or the replace call fails; spaces
        // become "+" for the query string, as in "My App" to "My+App".
        String compName = servctx.getInitParameter("application-name");
        compName = compName.replace(" ", "+");
        // The URL is encoded for redirect so session tracking is kept if cookies are off.
        String url = response.encodeRedirectURL("/SASLogon/?_sasapp=" + compName);

        // Logon page URL for the closer page
        request.setAttribute("EDITOR_CLOSER_PAGE", url);

        return StrutsHelper.forward(mapping, "toLogoff");

    }

}
