/*
 * Filters requests by User-Agent so that some clients get a different response than the normal
 * chain. For agents containing "iphone" with a `_directive` of displaydashboard or
 * displayindicator, it looks up the named definition and redirects to a custom URL scheme that
 * carries its location path, key and server root. For agents containing "blackberry" with
 * displaydashboard, it writes a localized HTML notice itself. Every other request, and any lookup
 * that fails or finds nothing, goes on to the chain. The managers, config and services are
 * injected through setters before requests arrive.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DirectorUserAgentFilter extends OncePerRequestFilter {

	/**
	 * Only records lookup failures in the iPhone branches; the request still goes on to the chain
	 * afterwards.
	 */
	private static Logger logger = Logger.getLogger(DirectorUserAgentFilter.class);
	
	/**
	 * When this manager is null, displaydashboard requests pass through unchanged.
	 */
	private DashboardManager dashboardManager;
	/**
	 * When this manager is null, displayindicator requests pass through unchanged.
	 */
	private IndicatorManager indicatorManager = null;
	public void setIndicatorManager(IndicatorManager indicatorManager) {
		this.indicatorManager = indicatorManager; 
	}
	public void setDashboardManager(DashboardManager dashboardManager) {
		this.dashboardManager = dashboardManager;
	}
	
	/**
	 * Supplies the server root that is appended as the Server parameter of each redirect URL.
	 */
	private AppConfig appConfig = null;

	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}
	/**
	 * Resolves the caller's context, with the admin context as the fallback.
	 */
	private DashboardServices dashboardSvc;
	public void setDashboardServices(DashboardServices dashboardSvc)	{
		this.dashboardSvc = dashboardSvc; 
	}

	@Override
	public void onDoFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws ServletException, IOException {
		
		HttpServletRequest request = (HttpServletRequest)req;
		// Matching on the header is case-insensitive because it is lowercased first. A request
		// with no header is passed on untouched.
		String useragent = request.getHeader("User-Agent");
		if(useragent == null) {
			chain.doFilter(req, resp);
			return;
		}
		// For iPhone, redirect to the SASBIDashboard URL scheme
		if(useragent.toLowerCase().indexOf("iphone") >= 0) {
			// Lowercased before comparison, so "DisplayDashboard" and "displaydashboard" both
			// select the dashboard branch.
			String directive = request.getParameter("_directive");
			if(directive == null) {
				chain.doFilter(req, resp);
				return;
			}
			directive = directive.toLowerCase();
			if(directive.equals("displaydashboard")) {
				String dashboard = request.getParameter("dashboard");
				String dashboardKey = request.getParameter("dashboardKey");
				// Either parameter is enough. When both are given, the key path is used.
				if(dashboard == null && dashboardKey == null) {
					chain.doFilter(req, resp);
					return;
				}
				if(dashboardManager == null) {
					chain.doFilter(req, resp);
					return;
				}
				// Get the request's context
				DashboardContext ctx = null;
				// Exceptions are swallowed so that a failure here falls through to the admin
				// context.
				try	{ ctx = dashboardSvc.getDashboardContext(request); }
				catch(Exception e) { }
				// Fall back to the admin context
				if(ctx == null)	{
					try { ctx = dashboardSvc.getAdminDashboardContext(); }
					catch(Exception e) { }
				}		
				try {
					// Get dashboard definition
					DashboardConfig dashb = null;
					// Both the key and the path go to fromKeyPath, and the path may be null here.
					if(dashboardKey != null)
						dashb = dashboardManager.getDashboardConfig(ctx, ObjectLocation.fromKeyPath(dashboardKey, dashboard));
					else
						dashb = dashboardManager.getDashboardConfig(ctx, ObjectLocation.fromPath(dashboard));
					// An unknown dashboard gets normal handling rather than a redirect.
					if(dashb == null) {
						chain.doFilter(req, resp);
						return;
					}
					// Create Redirect
					String url = "SASBIDashboard://Dashboard=" + dashb.getLocationPath() + "&DashboardKey=" + 
							dashb.getLocationKey() + "&Server=" + appConfig.getSASBIDashboardRoot();
					((HttpServletResponse)resp).sendRedirect(url);
					((HttpServletResponse)resp).flushBuffer();
					// The redirect has already been sent and flushed, so the chain must not run as
					// well.
					return;
				}
				catch(Exception e) {
					// Control then leaves the if-chain and reaches the final doFilter, so the
					// request is served normally.
					logger.error("Failed to redirect iPhone request",e);
					// Don't redirect
				}
			}
			else if(directive.equals("displayindicator")) {
				// Mirrors the dashboard branch, but uses the indicator parameters and manager.
				String indicator = request.getParameter("indicator");
				String indicatorKey = request.getParameter("indicatorKey");
				if(indicator == null && indicatorKey == null) {
					chain.doFilter(req, resp);
					return;
				}
				if(indicatorManager == null) {
					chain.doFilter(req, resp);
					return;
				}
				// Get the request's context
				DashboardContext ctx = null;
				try	{ ctx = dashboardSvc.getDashboardContext(request); }
				catch(Exception e) { }
				// Fall back to the admin context
				if(ctx == null)	{
					try { ctx = dashboardSvc.getAdminDashboardContext(); }
					catch(Exception e) { }
				}		
				try {
					// Get indicator definition
					IndicatorDefinition ind = null;
					if(indicatorKey != null)
						ind = indicatorManager.getIndicatorDef(ctx, ObjectLocation.fromKeyPath(indicatorKey, indicator));
					else
						ind = indicatorManager.getIndicatorDef(ctx, ObjectLocation.fromPath(indicator));
					// An unknown indicator gets normal handling rather than a redirect.
					if(ind == null) {
						chain.doFilter(req, resp);
						return;
					}
					// Create Redirect
					String url = "SASBIDashboard://Indicator=" + ind.getLocationPath() + "&IndicatorKey=" + ind.getLocationKey() + 
							 "&Server=" + appConfig.getSASBIDashboardRoot(); 
					((HttpServletResponse)resp).sendRedirect(url);
					((HttpServletResponse)resp).flushBuffer();
					return;
				}
				catch(Exception e) {
					// Falls through to the final doFilter, as in the dashboard branch.
					logger.error("Failed to redirect iPhone request",e);
					// Don't redirect
				}
			}
		}
		// For BlackBerry, a dashboard request gets a localized notice page instead of the dashboard
		else if(useragent.toLowerCase().indexOf("blackberry") >= 0) {
			String directive = request.getParameter("_directive");
			if(directive == null) {
				chain.doFilter(req, resp);
				return;
			}
			directive = directive.toLowerCase();
			// Only displaydashboard is replaced. Other directives from this agent reach the chain.
			if(directive.equals("displaydashboard")) {
				// Get the request's context
				DashboardContext ctx = null;
				try	{ ctx = dashboardSvc.getDashboardContext(request); }
				catch(Exception e) { }
				// Fall back to the admin context
				if(ctx == null)	{
					try { ctx = dashboardSvc.getAdminDashboardContext(); }
					catch(Exception e) { }
				}		
				// The locale of the resolved context chooses which localized title and body
				// strings are written.
				Locale locale = ctx.getLocale();
				PrintWriter out = ((HttpServletResponse)resp).getWriter();
				String printout = "<html><head><title>" +
						DashboardUtil.getLocalizedString("blackberryemailnoticetitle.txt", locale) +
						"</title></head><body>" +
						DashboardUtil.getLocalizedString("blackberryemailnotice.txt", locale) +
						"</body></html>";
				out.println(printout);
				// The chain is skipped, so the notice page is the whole response and the dashboard
				// is never rendered.
				return;
			}
		}
		// Reached by every request not answered above, including failed iPhone lookups.
		chain.doFilter(req, resp);
	}
}
