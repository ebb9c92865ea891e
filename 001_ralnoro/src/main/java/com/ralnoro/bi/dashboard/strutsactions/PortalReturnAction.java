package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.webapp.servlet.WebappServicesFacade;
import com.ralnoro.svcs.webapp.servlet.WebappServicesFacadeInterface;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Sends the user back to the portal, using an explicit return URL if given and building one
 * otherwise. The HTTP session is discarded only when a session context was found.
 */
public class PortalReturnAction extends Action {
	public static final String className = "com.ralnoro.bi.dashboard.strutsactions.PortalReturnAction";


	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		HttpSession httpsession = request.getSession();
		SessionContextInterface sessionContext = null;
		// The attribute must hold a SessionContextInterface. Any other type makes this cast throw.
		sessionContext = (SessionContextInterface) httpsession
				.getAttribute("saspfs_sessionid");

		String retUrl = "";
		DashboardServices ds = DashboardServices.getInstance() ;

		if (sessionContext == null) {
			/*
			 * we really should never be in this clause as the page handler should always return a session context
			 * unless this is not running inside of a portal. Since we want to be sure we do not fail we use a /SASPortal
			 * directly.
			 */
			retUrl = "/SASPortal";
		} else {
			try {
				// A "jsr168return" parameter takes precedence over all URL building below.
				retUrl = request.getParameter("jsr168return");
				if (retUrl == null) {
					// get the base URL
					String baseUrl = FrameworkHelper.getBaseUrl(request);
			        WebappServicesFacadeInterface servicesFacade = new WebappServicesFacade();
					// get session key
					String sessionkey = servicesFacade.getSessionEntityKey(request);
					// try to get context root
					String portalroot = null ;
					// The portal root is looked up only when no session entity key exists. With a
					// key, portalroot stays null and a session-request URL is built.
					if (sessionkey == null) {
						DashboardServices dashboardServices = DashboardServices.getInstance();
						portalroot = dashboardServices.getPortalRoot();
					}

					if (portalroot == null) {
						/*
						 * Looks we log into something that does not look like a portal.
						 * So we just build up a comp URL for context root /SASPortal because we do not
						 * have anything else to go on.
						 */
						String portalCompName = AppConfig.getInstance().getSASPortalApplicationName();

						// A name that is empty or begins with "@" is treated as unset, and the
						// default component name is used.
						if ((portalCompName == null) || (portalCompName.length() < 1) || portalCompName.startsWith("@"))
						{
							portalCompName = "SAS Information Delivery Portal 4.2";
						}						

						String retPortalURL = ds.getSoftwareComponentURL(portalCompName);

						// If no component URL is found, "/SASPortal" is appended to the request's
						// base URL.
						if (retPortalURL != null)
						{
							baseUrl = retPortalURL;
						}
						else
							baseUrl = baseUrl + "/SASPortal";

						// The map is stored before the entity key is read, and the same name is
						// sent as the session request value below.
						sessionContext.setAttribute("Rommel", new HashMap());
						/*
						 * Better have a session key now!
						 */
						sessionkey = sessionContext.getEntityKey();

						retUrl = (baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length()-1) : baseUrl) +
						((baseUrl.indexOf("?") > 0) ? "&" : "?") +
						"saspfs_sessionid" + "=" + sessionkey + "&" +
						"saspfs_sessionrequest" + "=" + "Rommel&";
					} else {
						// A root starting with the request scheme is taken as an absolute URL.
						// Otherwise it is appended to the base URL with one trailing slash
						// removed.
						if (portalroot.startsWith(request.getScheme()))
							//Not sure where portalroot is fully qualified here since we got it from the dashboard serrvices
							//and the dashboard services may not ne running on the same server instance/port as the portal 
							//server. However, if it really is set to a fully qualified address we use it.
							retUrl = portalroot;
						else
							retUrl = (baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length()-1) : baseUrl) +
							portalroot;
					}
				}
			} catch (Exception e) {
				// Any failure above falls back to the dashboard context's portal root, then to
				// "/SASPortal".
				try {
					/*
					 * At this point, we can neither get an OMR session context nor the portal/context root.
					 * So we just try to get the portal root one more time from the dashboard context directly.
					 */
					DashboardContext ctx = ds.getDashboardContext(request);
					retUrl = ctx.getPortalRoot();
					if (retUrl == null)
						retUrl = "/SASPortal";
				} catch (Exception e1) {
					/*
					 * Just hope we are running in a portal and give up from here.
					 */
					retUrl = "/SASPortal";
				}
			}

			// Failures while discarding the session are ignored so the redirect still happens.
			try {
				dumpSession(httpsession);						
			} catch (Exception e) {
				//Just eat the exception at this point and send our user on their way.
			}
		}
		response.sendRedirect(retUrl);
		return null;
	}

	/**
	 * Removes the portal and framework session attributes, then invalidates the session.
	 */
	protected void dumpSession(HttpSession httpsession) {
		httpsession.removeAttribute("saspfs_sessionid");
		httpsession.removeAttribute("sas.framework.SessionEntityKey");
		httpsession.removeAttribute("fromPortal");
		httpsession.removeAttribute("com.ralnoro.web.UserMap");
		httpsession.invalidate();
	}
}
