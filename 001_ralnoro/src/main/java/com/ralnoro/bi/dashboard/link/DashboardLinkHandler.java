/*
 * Link handler whose URL template is a dashboard id. It resolves the id to a DisplayDashboard
 * request under the context's portlet root, and it lists the user's readable dashboards as link
 * choices. No parameters are substituted, and init does nothing.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DashboardLinkHandler extends AbstractLinkHandler {
    private final String dboardUrl = "Director?_directive=DisplayDashboard&dashboard=";
    /**
     * Used when the template gives no link target.
     */
    private String defaultTarget = "_self";

    public void init(Properties props) throws Exception {}

    /**
     * Returns null when the template has no URL. paramResolver is not used, so template parameters
     * never reach the URL.
     */
    public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) {
        String urlTemplate = template.getUrlTemplate();
        if (urlTemplate == null) {
            return null;
        } else {
            String target = template.getLinkTarget();
            target = target != null ? target : this.defaultTarget;
            String url = this.resolveUrlTemplate(urlTemplate, ctx);
            return new Hyperlink(url, target);
        }
    }

    /**
     * Example: portlet root "/p/" and template "sales" give
     * "/p/Director?_directive=DisplayDashboard&dashboard=sales&", always ending in '&'.
     */
    private String resolveUrlTemplate(String templateUrl, DashboardContext ctx) {
        String portletRoot = ctx.getPortletRoot();
        return portletRoot + "Director?_directive=DisplayDashboard&dashboard=" + templateUrl + "&";
    }

    public String getEditorPane(String type) {
        return null;
    }

    /**
     * Builds one LinkInfo per readable dashboard, using the dashboard id as the URL template and
     * its name as the label. The type argument is ignored. Returns null when the manager returns
     * null.
     */
    public List getLinkInfoList(DashboardContext ctx, String type) {
        DashboardManager dboardMgr = DashboardManager.getInstance();
        List dboards = dboardMgr.getReadableDashboards(ctx);
        if (dboards == null) {
            return null;
        } else {
            ArrayList linkInfos = new ArrayList();

            DashboardConfig dboardConfig;
            for(Iterator itor = dboards.iterator(); itor.hasNext(); ) {
                dboardConfig = (DashboardConfig)itor.next();
                String id = dboardConfig.getId();
                String name = dboardConfig.getName();
                LinkInfo linkInfo = new LinkInfo();
                linkInfo.setUrlTemplate(id);
                linkInfo.setName(name);
                linkInfos.add(linkInfo);
            }

            return linkInfos;
        }
    }
}
