/*
 * Admits only users with the admin role to dashboard management and redirects them to the
 * application content page with the original query string. Others go to the toLogoff forward, and
 * users without a context go to the re-logon page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManageDashboardAction extends DashboardAction {

    private static Logger logger = Logger.getLogger(ManageDashboardAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.getDashboardContext(request);

        if (dashboardCtx == null) {
            response.sendRedirect(dashboardSvc.getReLogonPageURL(response));
            return null;
        }

        // Only isBIDAdminRole is checked here. The isBIDAdmin flag, which the builder and display
        // actions accept, does not admit a user on its own.
        if ( !dashboardCtx.isBIDAdminRole() ) {
            return  StrutsHelper.forward(mapping, "toLogoff");
        }

        ActionForward af = mapping.findForward("appcontent");
        String url = af.getPath();
        String queryString = request.getQueryString();
        if ( queryString != null){
        	url=url+"?"+queryString;	
        }
        response.sendRedirect(url);
        return StrutsHelper.forward(mapping, request);
    }
}
