/*
 * Checks that the caller is a dashboard user and redirects to the application content page,
 * rewriting the request parameters into the query that page takes for a dashboard. The dashboard
 * and dashboardKey parameters are renamed content and contentKey. Every other parameter passes
 * through, and contentType=Dashboard is always added last.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DisplayDashboardAction extends DashboardAction {

    private static Logger logger = Logger.getLogger(DisplayDashboardAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.getDashboardContext(request);

        if (dashboardCtx == null) {
            response.sendRedirect(dashboardSvc.getReLogonPageURL(response));
            return null;
        }

        if ( !dashboardCtx.isBIDUser() && !dashboardCtx.isBIDAdminRole() && !dashboardCtx.isBIDAdmin() ) {
            List<String> errMsgs = new ArrayList<String>();
            Locale locale = dashboardCtx.getLocale();
            errMsgs.add(RB.getString("unauthorized.user.error.txt", locale));
            request.setAttribute("EDITOR_ERROR_MSGS", errMsgs);
            return StrutsHelper.forward(mapping, "bid.error");
        }
        
        ActionForward af = mapping.findForward("appcontent");
        String url = af.getPath();
        
        StringBuilder queryBuilder = new StringBuilder();
        
        String parameterValue;
        // Only the first value of each parameter is used, and keys come in whatever order the
        // parameter map gives. Names are appended as they are, while values are URL-encoded in
        // UTF-8.
        for(Object parameterName: request.getParameterMap().keySet()) {
        	parameterValue = URLEncoder.encode(request.getParameter((String)parameterName), "UTF-8");
            if ( parameterName.equals("dashboard")) {
            	queryBuilder.append("content=")
            				.append(parameterValue);
            } else if ( parameterName.equals("dashboardKey")) {
            	queryBuilder.append("contentKey=")
	            			.append(parameterValue);
            } else {
            	queryBuilder.append(parameterName)
	            			.append('=')
	            			.append(parameterValue);
            }
            // Each pair ends with an ampersand, which the contentType pair appended afterwards
            // closes off.
            queryBuilder.append('&');
        }
        
        queryBuilder.append("contentType=Dashboard");

        if(queryBuilder.length() > 0) {
        	// For example, dashboard=Sales Q1 gives path?content=Sales+Q1&contentType=Dashboard.
        	queryBuilder.insert(0, '?');
        	url += queryBuilder.toString();
        }
        
        response.sendRedirect(url);
        
        return StrutsHelper.forward(mapping, request);
    }
}
