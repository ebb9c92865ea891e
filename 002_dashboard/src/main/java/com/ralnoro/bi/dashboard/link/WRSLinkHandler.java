package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.net.URLEncoder;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

public class WRSLinkHandler extends AbstractLinkHandler {
	
	private static Logger logger = Logger.getLogger(WRSLinkHandler.class);
	
	public static String REPORTNAME = "rptname";
	public static String REPORTVARS = "rptvars";
	public static String WRSROOT = "wrsroot";

	private String launchStr = "Director?_directive=DashboardWRSServlet&";

	public void init() throws Exception {
	}

	public String getEditorPane() {
		return null;
	}

	public List getLinkInfoList() throws LinkInfoListNotSupportedException {
		return null;
	}

	/**
	 * Builds <root>/Director?_directive=DashboardWRSServlet&rptname=<report>, followed by the
	 * numbered parameters, maxparams and _target. The return url and Referer are added only when
	 * known. Null is returned only when the Read permission check fails.
	 */
	public Hyperlink resolveLink(HyperlinkTemplate template, 
			TypedParamResolver paramResolver, String returnUrl,
			String returnUrlLabel, String returnUrlTooltip,
			DashboardContext ctx) {

		logger.debug("Resolve link template: "+template);

		String target = template.getLinkTarget().getText();
		target = (target != null) ? target : "_top";

		DashboardServices ds = DashboardServices.getInstance();
		
		String bidRoot = ds.getSoftwareComponentURL(AppConfig.getInstance().getApplicationName());
		
		String urlTemplate = template.getUrlTemplate();
		
		if (!hasAccess(ctx, urlTemplate, "Read")) {
			return null;
		}
		
		String reportNameStr = launchStr + REPORTNAME + "=" + DashboardUtil.urlEncodeUtf8(urlTemplate);
		
		String reportVarsStr = makeReportCall(template, paramResolver);

		// A slash is added only when the component root lacks a trailing one.
		String url = (bidRoot.endsWith("/") ? bidRoot : bidRoot + "/")+ reportNameStr + reportVarsStr;

		if (ctx.getJsr168ReturnUrl() != null) {
			url += "&jsr168return="+DashboardUtil.urlEncodeUtf8(ctx.getJsr168ReturnUrl());
		}
			
		// An explicit return url wins over the Referer taken from the request context.
		String referer = returnUrl;
		if (referer == null) {
			referer = ctx.getReferer();
		}
		if (referer != null) {
			try {
				// Every Java platform must support UTF-8, so the empty catch is not expected to
				// run.
				url += "&Referer="+URLEncoder.encode(referer,"UTF-8");
			} catch (Exception e) {
				// how UTF-8 is not supported?
			}
		}
		 
		return new Hyperlink(url, target);
	}

	/**
	 * Converts <code>DashboardParams</code> into a query string of 
	 * <code>param #</code>, <code>type #</code> and <code>val #</code> pairs
	 * where # is incremented with each addition parameter added to the link.
	 * <p>
	 * The last <code>param</code> in the list is followed by <code>"maxparams=count"</code>,
	 * and the query string ends with <code>"&amp;_target=target"</code>.
	 * 
	 * @param template  the hyperlink template; null returns null
	 * @param resolver  resolves the parameter values and types, may be null
	 * @return parameter query string with the above described format.  Names and values are url encoded as utf-8.
	 */
	private String makeReportCall(HyperlinkTemplate template, TypedParamResolver resolver) {
		if (template == null) {
			return null;
		}

		StringBuffer reportCall = new StringBuffer();
		reportCall.append("&");
		List<DashboardParam> params = template.getParams();
		// The counter starts at 0 and ends as the parameter count sent in maxparams, so the last
		// parameter is numbered maxparams - 1.
		int i = 0;
		if (params != null) {
			Iterator itor = params.iterator();
			while (itor.hasNext()) {
				DashboardParam param = (DashboardParam)itor.next();
				String paramName = param.getTargetName();
				String paramVal = "";
				String paramType = "";
				if (resolver != null) {
					paramVal = resolver.resolveParameter(param);
					TypedValue tv = resolver.resolveParameterAsTypedValue(param);
					Object paramTypeObj = tv.getValueObject();
					// here we must convert the type into something
					// the WRS report API understands and can pass
					// to the report
					if (paramTypeObj instanceof String) {
						paramType = "s";
					} else if (paramTypeObj instanceof Double) {
						paramType = "n";
					} else if (paramTypeObj instanceof Date) {
						paramType = "d";
					} else {
						logger.error("Failed to determine parameter "+
								"type for parameter: "+paramName);
					}

				}
				
				reportCall.append("param");
				reportCall.append(i);
				reportCall.append("=");
				reportCall.append(DashboardUtil.urlEncodeUtf8(paramName));
				reportCall.append("&");
				reportCall.append("val");
				reportCall.append(i);
				reportCall.append("=");
				reportCall.append(DashboardUtil.urlEncodeUtf8(paramVal));
				reportCall.append("&");
				reportCall.append("type");
				reportCall.append(i);
				reportCall.append("=");
				reportCall.append(DashboardUtil.urlEncodeUtf8(paramType));
				reportCall.append("&");
				
				i = i + 1;
			}
			// For example, two parameters give param0, val0, type0, param1, val1 and type1, then
			// maxparams=2. With a null parameter list, maxparams is left out entirely.
			reportCall.append("maxparams=");
			reportCall.append(i);
		}
		
		// The same target default as resolveLink, "_top", is repeated in the query as _target.
		String target = template.getLinkTarget().getText();
		target = (target != null) ? target : "_top";

		reportCall.append("&_target=");
		reportCall.append(target);

		return reportCall.toString();
	}

	@Override
	public String getEditorPane(String type) {
		return null;
	}

	@Override
	public List getLinkInfoList(DashboardContext ctx, String type) {
		DashboardServices dboardServices = DashboardServices.getInstance();

		return dboardServices.getPortalItems(ctx, type, true);
	}

}
