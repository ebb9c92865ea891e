/*
 * Lets administrators, or any user in alert content mode, reach the builder by redirecting to the
 * application content page with the original query string. Users without a context are sent to the
 * re-logon page first.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LaunchBuilderAction extends DashboardAction {
	
	public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.getDashboardContext(request);
		
		if (dashboardCtx == null) {
			response.sendRedirect(dashboardSvc.getReLogonPageURL(response));
			return null;
		}

		// The admin check is skipped in alert content mode
		String contentMode = request.getParameter("contentMode");
		// The mode match ignores case, so ALERT or Alert also skip the admin check.
		boolean skipCheckAdmin = contentMode != null && "alert".equalsIgnoreCase(contentMode);

		// Either admin flag is enough; unlike the display actions, an ordinary dashboard user gets
		// the unauthorized builder error.
		if ( !skipCheckAdmin && !dashboardCtx.isBIDAdminRole() && !dashboardCtx.isBIDAdmin() ) {
			List<String> errMsgs = new ArrayList<String>();
			errMsgs.add(RB.getString("unauthorized.builder.user.error.txt"));
			request.setAttribute("EDITOR_ERROR_MSGS", errMsgs);
			return StrutsHelper.forward(mapping, "bid.error");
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
