package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * This LinkHandler constructs the URL to use for Dashboard Indicator Linking.
 *
 */
public class IndicatorLinkHandler extends AbstractLinkHandler {

	/**
	 * Not referenced. The URL is built in resolveUrlTemplate.
	 */
	private final String indicatorUrl = "Director?_directive=DisplayIndicator&indicator=";

	/**
	 * The default target for the Dashboard Indicator Link is "_self", which indicates that
	 * the current frame will be used.
	 */
	private String defaultTarget = "_self";

	public void init() throws Exception {}

	public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver,
			String returnUrl, String returnUrlLabel, String returnUrlTooltip, DashboardContext ctx) {

		// First, try to access the indicator to see if the user has permission.
		ObjectLocation indicatorLoc = template.getTargetObjectLocation();
		// With no target indicator path there is nothing to link to, so no link is produced.
		if (indicatorLoc == null || indicatorLoc.getPath() == null) {
			return null;
		}

		// Returns null rather than a link when the user lacks Read permission on the target
		// indicator.
		if (!this.hasAccess(ctx, indicatorLoc.getPath(), "Read")) return null;

        // Enum text is never null for a set target. A null link target throws here.
        String target = template.getLinkTarget().getText();
        target = target != null ? target : this.defaultTarget;

		// Start constructing the URL from the template
        StringBuffer url = new StringBuffer();
        url.append( this.resolveUrlTemplate( indicatorLoc, ctx));
		List<DashboardParam> params = template.getParams();

		// Now add on parameters.
		if (params != null) {
			for (DashboardParam param : params) {
				if (param != null) {
					String value = paramResolver.resolveParameter( param);
                    if (value == null) {
                        value = "";
                    }
					// Each param is appended as "_param.<name>=<value>&", with both parts UTF-8
					// URL-encoded. The result keeps a trailing "&".
					url.append("_param.").append(DashboardUtil.urlEncodeUtf8(param.getTargetName()))
						.append("=").append(DashboardUtil.urlEncodeUtf8(value)).append("&");
				}
			}
		}

		return new Hyperlink( url.toString(), target);
	}

	/**
	 * Example: a root of "/x/" and the path "a b" give
	 * "/x/Director?_directive=DisplayIndicator&indicator=a+b&", if urlEncodeUtf8 encodes spaces
	 * the way URLEncoder does.
	 */
	private String resolveUrlTemplate( ObjectLocation indicatorLoc, DashboardContext ctx) {
        String portletRoot = ctx.getPortletRoot();
        return portletRoot + "Director" + "?_directive=DisplayIndicator" + "&indicator="
        	+ DashboardUtil.urlEncodeUtf8(indicatorLoc.getPath()) + "&";

	}


	public String getEditorPane(String type) {
		return null;
	}

	/**
	 * Returns an empty list rather than throwing, unlike ExternalLinkHandler.
	 */
	public List getLinkInfoList(DashboardContext ctx, String type) {
        // We can't return a list of all target dashboards...
		return new ArrayList<Object>();
	}

}
