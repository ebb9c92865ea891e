/*
 * Turns a hyperlink template that points at a dashboard into a link that opens it, and lists the
 * available dashboards as link choices. resolveLink returns null when the template has no location
 * or path, or when hasAccess finds the user lacks Read access. Otherwise it uses the template's
 * target, falling back to _self, and builds the URL from the portlet root.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DashboardLinkHandler extends AbstractLinkHandler {

	private final String dboardUrl = "Director?_directive=DisplayDashboard&dashboard=";
	
	private String defaultTarget = "_self";
	
	public void init() throws Exception {}
	
    public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver,
			String returnUrl, String returnUrlLabel, String returnUrlTooltip, DashboardContext ctx) {
		
		ObjectLocation dashboardLoc = template.getTargetObjectLocation();
		if (dashboardLoc == null || dashboardLoc.getPath() == null) { return null; }
		
		if (!this.hasAccess(ctx, dashboardLoc.getPath(), "Read")) {return null;}
		
		String target = template.getLinkTarget().getText();
		
		target = (target != null) ? target : defaultTarget;
	
		String url = resolveUrlTemplate(dashboardLoc, ctx);

		return new Hyperlink(url, target);
	}
    
	private String resolveUrlTemplate(ObjectLocation dashboardLoc, DashboardContext ctx) {
		
		String portletRoot = ctx.getPortletRoot();

		// Result is the portlet root, the DisplayDashboard directive, the UTF-8 URL-encoded
		// dashboard path and a trailing &, so further parameters can be appended directly.
		return portletRoot + dboardUrl + 
				// sbip://... path to the dashboard
				DashboardUtil.urlEncodeUtf8(dashboardLoc.getPath()) + "&";
		
	}
	
	public String getEditorPane(String type) {
		
		// no editor
		return null;
		
	}
	
	@SuppressWarnings("unchecked")
	public List getLinkInfoList(DashboardContext ctx, String type) {

		DashboardManager dboardMgr = DashboardManager.getInstance();
		List dboards = dboardMgr.getDashboardConfigs(ctx);
		// No dashboard list yields null rather than an empty list, so callers must handle both.
		if (dboards == null) { return null; }
		ArrayList linkInfos = new ArrayList();
		Iterator itor = dboards.iterator();
		while (itor.hasNext()) {
			DashboardConfig dboardConfig = (DashboardConfig)itor.next();
			String id = dboardConfig.getId();
			String name = dboardConfig.getName();
			LinkInfo linkInfo = new LinkInfo();
			// The dashboard id, not a URL, goes into the url template field.
			linkInfo.setUrlTemplate(id);
			linkInfo.setName(name);
			linkInfos.add(linkInfo);
		}
		return linkInfos;
	}
	
}
