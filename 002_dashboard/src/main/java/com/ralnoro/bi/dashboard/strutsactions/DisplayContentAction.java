/*
 * Checks that the caller is a dashboard user, then redirects to the application content page with
 * the original query string carried along. A missing context sends the browser to the re-logon
 * page instead.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DisplayContentAction extends DashboardAction {

    private static Logger logger = Logger.getLogger(DisplayContentAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.getDashboardContext(request);

        if (dashboardCtx == null) {
            response.sendRedirect(dashboardSvc.getReLogonPageURL(response));
            return null;
        }

        // Any one of the three roles is enough; only a user holding none of them gets the
        // localized unauthorized error view.
        if ( !dashboardCtx.isBIDUser() && !dashboardCtx.isBIDAdminRole() && !dashboardCtx.isBIDAdmin() ) {
            List<String> errMsgs = new ArrayList<String>();
            Locale locale = dashboardCtx.getLocale();
            errMsgs.add(RB.getString("unauthorized.user.error.txt", locale));
            request.setAttribute("EDITOR_ERROR_MSGS", errMsgs);
            return StrutsHelper.forward(mapping, "bid.error");
        }

        // The appcontent forward supplies only the target path; for example, a path /x with the
        // query a=1 redirects to /x?a=1.
        ActionForward af = mapping.findForward("appcontent");
        String url = af.getPath();
        String queryString = request.getQueryString();
        // An empty query string is treated like none, so no bare question mark is appended.
        if ( queryString != null && !"".equals(queryString)){
        	url=url+"?"+queryString;	
        }
        response.sendRedirect(url);
        return StrutsHelper.forward(mapping, request);
    }
}
