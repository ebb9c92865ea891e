/*
 * Builds hyperlinks to portal items, reports and portal pages. init looks up a portal root URL
 * once. resolveLink then joins that root, a launch path chosen by the template's link type, and
 * the template's URL text. When the context's portal root lookup failed, the context's portal root
 * is used instead of the looked-up one. When the context carries a return URL, the link goes
 * through DashboardPortalItem with that return URL appended. The root is a static field, so every
 * instance shares whatever the latest init call stored.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.List;
import java.util.Properties;

/**
 * PortalItemLinkHandler
 * 
 * This is the LinkHandler implmentation used to link to Portal items. 
 */
public class PortalItemLinkHandler extends AbstractLinkHandler 
{
	/**
	 * Used only when the template has no link target of its own.
	 */
	private String defaultTarget = "_top";

	private String launchStr = "launchReportViewer.do?reportAccessMechanism=REPORT_ACCESS_MECHANISM_REPORT_URL&reportUrl=SBIP%3A%2F";

	public static String SAS_PORTAL_ITEM_LAUNCH_STR    = "viewItem.do?com.ralnoro.portal.ItemId=";
	public static String SAS_REPORT_LAUNCH_STR         = "syndication.do?com.ralnoro.portal.ItemId=";
	public static String SAS_PORTAL_PAGE_LAUNCH_STR    = "navigate.do?PortalPage=";

	/**
	 * Shared by all instances. While null, resolveLink falls back to the context's portal root, or
	 * to an empty root when there is no context.
	 */
	private static String sasPortalRoot = null;

	/** 
	 * Initialize this link handler.
	 */
	public void init(Properties props) throws Exception 
	{
    	DashboardServices ds = DashboardServices.getInstance();
    	try
    	{
    	    // Any failure here resets the root to null, including a null result, which throws at
    	    // endsWith.
    	    sasPortalRoot = ds.getSoftwareComponentURL("Information Delivery Portal 4.2");

			if (!sasPortalRoot.endsWith("/"))
			{
				sasPortalRoot += "/";
			}    	   
    	}
    	catch (Exception ex)
    	{
    		sasPortalRoot = null;
    	}
	}

	public String getEditorPane() 
	{
		return null;
	}
	
	public List getLinkInfoList() throws LinkInfoListNotSupportedException
	{
		return null;	
	}

	public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) 
	{
		Logger.debug(this, "Resolve link template: " + template);
		String urlTemplate = template.getUrlTemplate();
		if( urlTemplate == null )
		{
			return null;
		}
		
		String target = template.getLinkTarget();
		target = (target != null ? target  : defaultTarget);
		
        String linkType = template.getLinkType();
		String launchStr = PortalItemLinkHandler.SAS_PORTAL_ITEM_LAUNCH_STR;

		// Type names are compared case-sensitively, and any other type keeps the item launch path.
		// For example, type Report with template text 42 gives root +
		// syndication.do?com.ralnoro.portal.ItemId=42.
		if( "Report".equals(linkType) )
		{
			launchStr = PortalItemLinkHandler.SAS_REPORT_LAUNCH_STR;
		}
		else if( "PortalPage".equals(linkType) )
		{
			launchStr = PortalItemLinkHandler.SAS_PORTAL_PAGE_LAUNCH_STR;
		}

		String portalRoot = "";
		if( ctx != null )
		{
			portalRoot = ctx.getPortalRoot();
		}

		String url = null;
		String jsr168return = ( ctx != null ? ctx.getJsr168ReturnUrl() : null );
		
		// An empty return URL counts as absent, so the plain portal URL is returned.
		if( jsr168return != null && jsr168return.length() > 0 )
		{
			url = "DashboardPortalItem?"
				+ (sasPortalRoot == null ? portalRoot : sasPortalRoot) 
				+ launchStr + urlTemplate
				+ "&jsr168return="
				+ jsr168return;
		}
		else
		{
			url = (sasPortalRoot == null ? portalRoot : sasPortalRoot) 
			        + launchStr + urlTemplate;
		}

		return new Hyperlink(url, target);
		
	}

	/**
	 * Gets the editor pane for this link panel.
	 */
	public String getEditorPane(String type)
	{
		return null;
	}

	/**
	 * Gets the link info list for this link panel.
	 */
	public List getLinkInfoList(DashboardContext ctx, String type)
	{
	    DashboardServices dboardServices = DashboardServices.getInstance();

		return dboardServices.getPortalItems(ctx, type, true);
	}


}
