/*
 * Builds portal request query strings, sends them through the configured PortalProxyClient, and
 * turns the portal's answers into URLs. Each request method URL-encodes its input as UTF-8,
 * assembles a name=value query string and passes it to executeUri with a request type. The viewer
 * and email paths then run the answer through checkReturnValue, which turns the portal's error
 * codes into exceptions. The viewer path also stores the finished viewer URL in a per-session map
 * keyed by the encoded sbipUrl, and returns a servlet link that carries that same key as its id.
 * setPortalProxyClient must be called before any request method.
 */
package com.ralnoro.bi.dashboard.portal.services.client.impl;

import com.ralnoro.bi.dashboard.portal.services.client.PortalServiceClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * PortalServiceClientImpl
 * <p>
 * Default implementation of the PortalServiceClient.  The class
 * uses the configured PortalProxyClient to retrieve information
 * from the portal system.
 */
public class PortalServiceClientImpl implements PortalServiceClient
{
	/**
	 * The proxy returns these sentinel strings in place of a URL; checkReturnValue compares
	 * answers against them exactly.
	 */
	private static final String ACCESS_DENIED = "PortalServiceClient.ACCESS_DENIED";
	private static final String ILLEGAL_STATE = "PortalServiceClient.ILLEGAL_STATE";
	private PortalProxyClient _proxyClient;


	public void setPortalProxyClient(PortalProxyClient proxyClient)
	{
		_proxyClient = proxyClient;
	}


	public String getBackToPortalUri()
	{
		return _proxyClient.getBackToPortalUri();
	}


	public String sbipUrlRequest(HttpServletRequest request, String entityKey) throws Exception
	{
		String retval = null;

		StringBuffer queryString = new StringBuffer();
		// Example: the entityKey "a b/c" encodes to "a+b%2Fc", which gives the query string
		// "entityKey=a+b%2Fc".
		String encodedEntityKey = URLEncoder.encode(entityKey, "UTF-8");
		queryString.append("entityKey")
					.append("=").append(encodedEntityKey);
	
		// add encoded entity key to request
		retval = _proxyClient.executeUri(request, PortalRequestType.SBIP_URL, queryString.toString());
		return retval;
	}


	public String viewerUrlRequest(HttpServletRequest request, String sbipUrl, String showBack, String backToUrl, String backToLabel, String backToDesc) throws Exception
	{
		String retval = null;

		String encodedSbipUrl = URLEncoder.encode(sbipUrl, "UTF-8");
		
		// get or create the viewerUrl map
		HttpSession session = request.getSession();
		// The map lives in the session under VIEWERURL_MAPKEY, so viewer URLs made earlier in the
		// same session can still be looked up; the first call starts an empty map.
		@SuppressWarnings("unchecked")
		Map<String,String> viewerUrlMap = (HashMap<String,String>) session.getAttribute(PortalProxyKeys.VIEWERURL_MAPKEY);
		if (viewerUrlMap == null) {
			viewerUrlMap = new HashMap<String,String>();			
		}	
		
		// create query string
		StringBuffer queryString = new StringBuffer();

		queryString.append("sbipUrl")
					.append("=").append(encodedSbipUrl)
					.append("&")
					.append("fromServiceLayer")
					.append("=yes");
		
		// get the viewerurl from the portal using the sbipUrl
		String viewerUrl = _proxyClient.executeUri(request, 
												   PortalRequestType.VIEWER_URL, 
											       queryString.toString() );
	
		
		// Check return value
		this.checkReturnValue(viewerUrl);

		
		// This point is reached only after checkReturnValue found no error code, so the stored URL
		// is a real portal answer.
		StringBuffer viewerUrlBuf = new StringBuffer();
		viewerUrlBuf.append(viewerUrl);

		// append the showBack setting
		if (showBack != null && showBack.trim().length() > 0){
			viewerUrlBuf.append("&")
						.append("showBack")
						.append("=")
						.append(showBack);
			
			// The back-to override is set up only for the exact, case-sensitive value "yes" with a
			// non-blank URL and label; its map id is appended only when PortalSSOUtil returns one.
			if (showBack.equals("yes") && 
				backToUrl != null && backToUrl.trim().length() > 0 &&
				backToLabel != null && backToLabel.trim().length() > 0) {

				String activePortalPage = (String)request.getSession().getAttribute("activePortalPage");

				String remoteMapId = (new PortalSSOUtil()).setBackToOverride(request, backToUrl, backToLabel, backToDesc, activePortalPage);
				if (remoteMapId != null) {
					viewerUrlBuf.append("&").append("portal.services.backto.id").append("=").append(remoteMapId);
				}

			}
		}
		
		// update to the session map
		viewerUrlMap.put(encodedSbipUrl, viewerUrlBuf.toString());
		
		// save updated map to session
		session.setAttribute(PortalProxyKeys.VIEWERURL_MAPKEY,viewerUrlMap);	
		
		// create the uri to open the portalviewerservlet
		StringBuffer sb = new StringBuffer();
		// Example: the context path "/app" and sbipUrl "a b" give
		// "/app/PortalViewerServlet?id=a+b". The container decodes id back to "a b", and the
		// servlet re-encodes it to find the map entry.
		sb.append(request.getContextPath()).append("/PortalViewerServlet?id=").append(encodedSbipUrl);
		retval = sb.toString();

		return retval;
	}


	public String viewerEmailUrlRequest(HttpServletRequest request, String sbipUrl) throws Exception
	{
		String retval = null;
		
		String encodedSbipUrl = URLEncoder.encode(sbipUrl, "UTF-8");

		// create query string
		StringBuffer queryString = new StringBuffer();
		queryString.append("sbipUrl").append("=");
		queryString.append(encodedSbipUrl);
		
		// add encoded sbipUrl to request
		retval = _proxyClient.executeUri(request, PortalRequestType.EMAIL_URL, queryString.toString());
		
		// Check return value
		this.checkReturnValue(retval);
		
		
		return retval;
	}


	/**
	 * Throws IllegalStateException for ILLEGAL_STATE and IllegalAccessException for ACCESS_DENIED;
	 * any other value, null included, passes through.
	 */
	private void checkReturnValue(String returnCode) throws IllegalAccessException, IllegalStateException
	{
		if (ILLEGAL_STATE.equals(returnCode)) {
			throw new IllegalStateException();
		}
		else if (ACCESS_DENIED.equals(returnCode)) {
			throw new IllegalAccessException();
		}
	}


}
