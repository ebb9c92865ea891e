/*
 * Serves the mobile administrator page that lists blacklisted devices and adds or removes entries.
 * It resolves the request's dashboard context first. If that fails, or the user is not a mobile
 * admin, the user gets the localized error view. Otherwise the command parameter selects adding
 * one device or deleting several. The sorted blacklist is then reloaded and placed in the request,
 * together with any error message, for the page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.BlacklistHelper;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class  AdminServletAction extends Action {

	private static Logger logger = Logger.getLogger(AdminServletAction.class);
	
	protected AppConfig appConfig;
	protected DashboardServices dashboardSvc;

	
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}
	
	public void setDashboardServices(DashboardServices dashboardSvc) {
		this.dashboardSvc = dashboardSvc;
	}		

	/**
	 * Manages the device blacklist for mobile administrators.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
				HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Any exception from resolving the context counts as unauthorized, so ctx may still be
		// null below.
		boolean isNotAuthorized = false;
		DashboardContext ctx = null;
		try {
			ctx = dashboardSvc.getDashboardContext(request);
			if (!ctx.isBIDMobileAdmin()) isNotAuthorized = true;
		} catch (Exception e) {
			isNotAuthorized = true;
		}
		
		// Falls back to the JVM default locale when the context could not be resolved, so the
		// error text can still be looked up.
		Locale locale = (ctx == null) ? java.util.Locale.getDefault() : ctx.getLocale();
		if (isNotAuthorized) {
			List<String> errMsgs = new ArrayList<String>();
			errMsgs.add(RB.getString("unauthorized.mbid.user.error.txt", locale));
			request.setAttribute("EDITOR_ERROR_MSGS", errMsgs);
			return StrutsHelper.forward(mapping, "bid.error");
		}
		
		Set blacklist = null;
		// Stays empty unless a blacklist step throws; then it holds that exception's message, and
		// blacklist may be null.
		String errorMsg = "";
		// Any command other than add or delete, including none, only reloads the list.
		String command = request.getParameter("command");
		try {
			if ("add".equals(command)) {
				String deviceId = request.getParameter("deviceid");
				if (deviceId != null && !"".equals(deviceId)) {
					BlacklistHelper.blacklistDevice(deviceId, dashboardSvc.getDashboardContext(request));
				}
			} else if ("delete".equals(command)) {
				String[] deviceIds = request.getParameterValues("deviceids");
				if (deviceIds != null && deviceIds.length > 0) {
					BlacklistHelper.unBlacklistDevices(deviceIds, dashboardSvc.getDashboardContext(request));
				}
			}
			// Runs after the add or delete, so the page shows the list with that change applied.
			blacklist = BlacklistHelper.getSortedBlackList(dashboardSvc.getDashboardContext(request));
		} catch (Exception e) {
			errorMsg = e.getMessage();
		}
		

		request.setAttribute("blacklist", blacklist);
		request.setAttribute("errorMsg", errorMsg);
		VisualsHelper.setPageTitle(RB.getString("mbid.admin.page.txt", locale), request);
		return StrutsHelper.forward(mapping, request);
	}
}
