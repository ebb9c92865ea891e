/*
 * Base for the dashboard actions: it holds the injected configuration and services and resolves
 * the per-request dashboard context.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

public class DashboardAction extends Action {

	protected AppConfig appConfig;
	protected DashboardServices dashboardSvc;
	protected DashboardContext dashboardCtx;
	
	
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}
	
	public void setDashboardServices(DashboardServices dashboardSvc) {
		this.dashboardSvc = dashboardSvc;
	}		
	
	/**
	 * Subclasses call this before reading dashboardCtx; it stores the context in the field and
	 * also exposes it to views as the DASHBOARD_CONTEXT request attribute.
	 */
	protected void getDashboardContext(HttpServletRequest request) throws Exception {
		dashboardCtx = dashboardSvc.getDashboardContext(request);
		request.setAttribute("DASHBOARD_CONTEXT", dashboardCtx);	    		
	}
	
}
