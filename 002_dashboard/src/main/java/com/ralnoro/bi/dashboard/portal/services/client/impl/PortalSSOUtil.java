package com.ralnoro.bi.dashboard.portal.services.client.impl;

import com.ralnoro.services.session.SessionContextInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Passes the user's remote session to the portal so it can log on without credentials.
 */
public class PortalSSOUtil {

	/**
	 * @param request
	 * @return the session parameters to append to the request
	 * @throws Exception
	 */
	public String addSSOParams(HttpServletRequest request) throws Exception{
		StringBuffer retval = new StringBuffer();

		// 1. Get the id of my session
		SessionContextInterface remoteSessionContext = (SessionContextInterface) request.getSession().getAttribute(
				"com.ralnoro.services.session.remote.SessionContextInterface");
		// Throws if the session holds no remote session context.
		String entityKey = remoteSessionContext.getEntityKey();

		// 2. Append it to a string that will be uses as a parameter to the replayed request
		retval.append("&").append("saspfs_sessionid").append("=").append(entityKey);

		// 3. Stash various items we want in the to-be received request.
		Map<String, List<String>> remoteMap = new HashMap<String, List<String>>();
		// The map stays empty; setAttribute stores it and returns the key the portal uses to look
		// it up.
		String mapKey = remoteSessionContext.setAttribute(remoteMap);

		// 4. Append the stashed items to a string that will be uses as a parameter to the replayed request
		retval.append("&").append("saspfs_sessionrequest").append("=").append(
				mapKey);

		return retval.toString();
	}

	/**
	 * This method adds the portal session parameters to be used from the Information
	 * delivery portal request context as the return request. It stores the parameters
	 * for the session context and returns a string that calling logic should append
	 * to the request being sent to the Information delivery portal.
	 *
	 * @param request The request that will be forwarded to Information delivery portal
	 * @param backToUrl the back-to URL
	 * @param backToLabel the back-to label
	 * @param backToDesc the back-to description
	 * @param activePortalPage the active portal page, ignored if empty
	 *
	 * @return A string that the calling method should append to the request being sent
	 * to the Information delivery portal.
	 * @throws Exception Errors.
	 */
	public String setBackToOverride(HttpServletRequest request, String backToUrl, String backToLabel, String backToDesc, String activePortalPage)
		throws Exception
	{
		String retval = null;

		Map<String, String> backToMap = new HashMap<String, String>();
		backToMap.put("saspfs_request_backurl_list",backToUrl);
		backToMap.put("saspfs_request_backlabel_list",backToLabel);
		backToMap.put("saspfs_request_backdescription_list", backToDesc);
		// A blank page name is left out so the portal keeps its own default.
		if ((activePortalPage != null) && (activePortalPage.trim().length() >0)) {
			backToMap.put("activePortalPage", activePortalPage);
		}

		SessionContextInterface remoteSessionContext = (SessionContextInterface) request.getSession().getAttribute(
				"com.ralnoro.services.session.remote.SessionContextInterface");

		// Returns the stash key, not a query string; the caller must add it to the request itself.
		retval = remoteSessionContext.setAttribute(backToMap);

   		return retval;
	}

}
