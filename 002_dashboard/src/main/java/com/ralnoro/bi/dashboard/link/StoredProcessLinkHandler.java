/*
 * Builds links that run a stored program: the configured root, a fixed directive, the UTF-8
 * encoded program path and the template's parameters as name=value pairs, and optionally SSO and
 * credential strings. It inherits from PortalItemLinkHandler but replaces resolveLink, so the
 * portal client plays no part. init must run before resolveLink so that spRootUrl is set.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.Iterator;
import java.util.List;

public class StoredProcessLinkHandler extends PortalItemLinkHandler {
	private final String doStr = "Director?_directive=STPRun&_program=";
	private String spRootUrl = null;

	/**
	 * Shadows the parent's private field; only this class's resolveLink reads this value.
	 */
	private String defaultTarget = "_blank";

	public void init() throws Exception {
		AppConfig appConfig = (AppConfig) SpringApplicationContext.getBean("dashboardAppConfig");
		spRootUrl = appConfig.getSASStoredProcessRoot();
		
		// in case STPRoot does not have trailing '/'
		if (spRootUrl != null && !spRootUrl.endsWith("/")){
			// Example: a root of "/stp" becomes "/stp/", so URLs start
			// "/stp/Director?_directive=STPRun&_program=".
			spRootUrl += "/";
		}
	}

	public boolean supportsParameters() {
		return true;
	}

	public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, String returnUrl, String returnUrlLabel, String returnUrlTooltip, DashboardContext ctx) {

		String urlTemplate = template.getUrlTemplate();
		if (urlTemplate == null) {
			return null;
		}

		// No link is built unless the user has the ReadMetadata permission on the program path.
		if (!hasAccess(ctx, urlTemplate, "ReadMetadata")) {
			return null;
		}
		
		String url = resolveUrlTemplate(template, paramResolver, ctx);

		String target = template.getLinkTarget().getText();
		target = (target != null) ? target : defaultTarget;

		return new Hyperlink(url, target);
	}
	
	
	private String resolveUrlTemplate(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) {
		String url = "";
		// now change the address for Stored Processes
		url = spRootUrl + doStr;

		String reportCall = makeReportCall(template,paramResolver);

		url += reportCall;

		// add login credentials or ssoName and ssoGroup, if needed
		String doSSO = ctx.getHttpServletRequest().getParameter("sso");
		
		// An absent or empty "sso" parameter, or one starting with "t" such as "true", adds the
		// SSO and credential strings; "false" leaves them out.
		if ((doSSO == null) || (doSSO.isEmpty()) || (doSSO.startsWith("t"))) {
			String ssoStr = DashboardUtil.getSsoParamString(ctx);
			String credStr = DashboardUtil.getLoginCredentials(ctx);
			url += ssoStr + credStr;
		}
		return url;
	}

	
	/**
	 * Converts the template's DashboardParams into a query string of
	 * <code>name=value</code> pairs, preceded by the program path.
	 * 
	 * @param template  the hyperlink template; null returns null
	 * @param resolver  resolves the parameter values, may be null
	 * @return parameter query string.  Names and values are url encoded as utf-8.
	 */
	String makeReportCall(HyperlinkTemplate template, TypedParamResolver resolver) {
		if (template == null) {
			return null;
		}

		// The path comes first and every pair is followed by '&', so the result always ends in
		// '&'. Example: one parameter region=East gives enc(path)&region=East&.
		StringBuffer reportCall = new StringBuffer(DashboardUtil.urlEncodeUtf8(template.getUrlTemplate()));
		reportCall.append("&");
		List<DashboardParam> params = template.getParams();
		if (params != null) {
			Iterator itor = params.iterator();
			while (itor.hasNext()) {
				DashboardParam param = (DashboardParam)itor.next();
				String paramName = param.getTargetName();
				String paramVal = "";
				// Without a resolver each name is still emitted, with an empty value.
				if (resolver != null) {
					paramVal = resolver.resolveParameter(param);
					resolver.resolveParameterAsTypedValue(param);
				}
				reportCall.append(DashboardUtil.urlEncodeUtf8(paramName));
				reportCall.append("=");
				reportCall.append(DashboardUtil.urlEncodeUtf8(paramVal));
				reportCall.append("&");
			}
		}
		return reportCall.toString();
	}
	
	public String getEditorPane(String type) {
		return null;
	}

	public List getLinkInfoList(DashboardContext ctx, String type) {
		DashboardServices dboardServices = DashboardServices.getInstance();

		// Ignores type and always lists stored process links.
		return dboardServices.getStoredProcessLinks(ctx);
	}
}
