/*
 * Turns a hyperlink template into a portal viewer URL. The template's URL is either already an
 * "SBIP:" reference or an entity key. A key becomes a reference through the portal service client
 * when the link type's handler definition reports a portal URL, and otherwise through the metadata
 * item's path URL. The reference then goes back to the portal client for a viewer URL, an email
 * variant when the request's host application is email. A missing client, an empty answer or any
 * exception yields null instead of a Hyperlink.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.HostApplication;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.portal.services.client.PortalServiceClient;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.util.List;

/**
 * Implementation of a LinkHandler that has basic functionality
 * for supporting a link to the SAS portal.
 */
public class PortalItemLinkHandler extends AbstractLinkHandler {
	
	private static Logger logger = Logger.getLogger(PortalItemLinkHandler.class);
	
	/**
	 * Used when the template's link target text is null. It is private, so a subclass field of the
	 * same name does not replace it here.
	 */
	private String defaultTarget = "_top";

	public void init() throws Exception {
	}

	public String getEditorPane() {
		return null;
	}

	public List getLinkInfoList() throws LinkInfoListNotSupportedException {
		return null;
	}

	public Hyperlink resolveLink(HyperlinkTemplate template, 
			TypedParamResolver paramResolver, String returnUrl,
			String returnUrlLabel, String returnUrlTooltip,
			DashboardContext ctx) {

		logger.debug("Resolve link template: "+ template);

		DashboardServices ds = DashboardServices.getInstance();

		String urlTemplate = template.getUrlTemplate();
		if (urlTemplate == null) {
			logger.debug("no url template for: "+template.getLinkDisplayName());
			return null;
		}

		String target = template.getLinkTarget().getText();
		target = (target != null) ? target : defaultTarget;
		String linkType = template.getLinkType();
		// May be null for an unknown link type, which sends an entity key down the metadata path
		// instead.
		LinkHandlerDefinition handlerDef = IndicatorManager.getInstance().getLinkHandlerDef(ctx, linkType);

		PortalServiceClient portalClient =	ds.getPortalServiceClient(ctx.getHttpServletRequest());
		
		// Without a client neither the reference nor the viewer URL can be built.
		if (portalClient == null) {
			logger.debug("unable to get portal service client");
			return null;
		}
		
		String url = null;

		try {
			// A reference that already has the prefix is passed on unchanged; anything else is
			// read as an entity key.
			if (!urlTemplate.startsWith("SBIP:")) {
				String entityKey = urlTemplate;
				
				// check to see if the backing object supports returning a portal uri
				if ((handlerDef != null) && handlerDef.getHasPortalUrl()) {
					urlTemplate = portalClient.sbipUrlRequest(ctx.getHttpServletRequest(),entityKey);
				} else {
					MetadataInterface item = ds.getMetadataObjectByKeyQuietly(ctx, entityKey);
					if (item != null) {
						PathUrl pathUrl = item.getPathUrl();
						// will be null for link object types
						// that don't have a uri
						if (pathUrl != null) {
							urlTemplate = pathUrl.toString();
						}
					}
				}
				// Null when the portal client returned nothing, the item was not found, or the
				// item has no path URL.
				if (urlTemplate == null) {
					logger.debug("invalid url template: "+entityKey);
					return null;
				}
			}
			// The return link is requested only when a return URL exists and the link opens in the
			// same window, compared by identity with the enum constant.
			boolean showReturnLink= returnUrl!=null && 
					template.getLinkTarget() == LinkHandlerDefinition.LINK_TARGET.THIS_WINDOW;

			try {
				Object hostApp = ctx.getHttpServletRequest().getAttribute("HOST_APPLICATION");
				if (HostApplication.EMAIL.equals(hostApp)) {
					url= portalClient.viewerEmailUrlRequest(ctx.getHttpServletRequest(), urlTemplate);
				} else {
					url= portalClient.viewerUrlRequest(ctx.getHttpServletRequest(), urlTemplate,
							showReturnLink ? "yes" : "no",
							returnUrl, returnUrlLabel, returnUrlTooltip);
				}
				
				// The literal text "null" is treated the same as a missing URL.
				if ((url == null) || url.equals("null")) {
					logger.debug("portal service returned null url for: "+urlTemplate);
					return null;
				}
			} catch (IllegalAccessException e) {
				// the user doesn't have access to the
				// target object it is not an error
				logger.warn("User not authorized for link: "+urlTemplate);
				return null;
			} catch (IllegalStateException e) {
				// the object doesn't exist
				logger.warn("Link does not exist: "+urlTemplate);
				return null;
			}
		} catch (Exception e) {
			// Catches everything else, including failures from the entity-key lookups above.
			logger.warn("Unable to resolve link for: "+urlTemplate, e);
			return null;
		}
		
		return new Hyperlink(url, target);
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
