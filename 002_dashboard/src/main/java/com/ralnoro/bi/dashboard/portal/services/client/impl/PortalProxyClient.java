/*
 * Forwards dashboard requests to the portal's service endpoint over HTTP and returns the reply
 * body. init starts a background thread that finds the portal root URL and builds the services
 * base URL and the back-to-portal URL from it. The setters must run before init, and calls made
 * before that thread finishes still see those URLs as null. executeUri tries a request once, then
 * retries it with the SSO session parameters from PortalSSOUtil if the reply lacks the success
 * prefix. HTTP cookie state is kept in the user's HTTP session, so successive requests reuse the
 * same portal session.
 */
package com.ralnoro.bi.dashboard.portal.services.client.impl;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class PortalProxyClient {

	private static final String SYSTEM_PROP_PORTAL_SOFTWARECOMPONENT_NAME = "PortalSoftwareComponentName";
	private static final String PORTAL_SOFTWARECOMPONENT_NAME_PREFIX = "Information Delivery Portal";
	/**
	 * Names the system property whose value replaces the host and port of the services URL.
	 */
	private static final String HOST_PORT_OVERRIDE = "sas.portal.secure.host.port.override";
	private static final String SERVICE_PATH = "/service";
	private static final String BACK_TO_PORTAL_ACTION = "/backToMain.do";
	private static final String HTTP_STATE = "PortalProxyClient.HTTP_STATE";
	/**
	 * A successful portal reply starts with this prefix; executeUri uses it both to decide on a
	 * retry and to strip the status.
	 */
	private static String PORTAL_SERVICES_OK = "PORTAL_SERVICES_OK:";

	private ConfigurationServiceInterface _configurationService;

	private UrlGeneratorInterface _urlGenerator;

	private String _servicesBaseUrl;
	private String _backToPortalUrl;

	public void setConfigurationService(ConfigurationServiceInterface configurationService) {
		this._configurationService = configurationService;
	}

	public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
		this._urlGenerator = urlGenerator;
	}

	public void init() {
		Thread initializer = new Initializer();
		initializer.start();
	}

	String getBackToPortalUri() {
		return this._backToPortalUrl;
	}

	/** build the HTTPClient request then execute it
	 * @param request
	 * @param requestType - i.e. 'logon.do'
	 * @param queryString -
	 * @return the response without the status prefix
	 */
	String executeUri(HttpServletRequest request, PortalRequestType requestType, String queryString) throws Exception{

		String retval = null;

		// 1. First time through will fail if not logged on.
		//   If no failure, continue
		retval = execute(request, requestType, queryString);

		// 2. Add portal session request parameters and make second attempt.
		if(retval.startsWith(PORTAL_SERVICES_OK) == false) {
			PortalSSOUtil pss = new PortalSSOUtil();
			// The retry appends the SSO parameters to the same query; if the second reply also
			// lacks the prefix, it is returned as is.
			queryString = queryString + pss.addSSOParams(request);
			retval = execute(request, requestType, queryString);
		}

		// 3. Strip off status and return rest of response.
		if(retval.startsWith(PORTAL_SERVICES_OK)) {
			retval = retval.substring(PORTAL_SERVICES_OK.length());
		}

		return retval;
	}

	/**
	 * Execute a request
	 *
	 * @param request
	 * @param requestType  - i.e. logon.do
	 * @param queryString  - all of the parms/name-value pairs for the servlet/action
	 *
	 * @return - string result
	 * @throws Exception
	 */
	private String execute(HttpServletRequest request, PortalRequestType requestType, String queryString) throws Exception {
		StringBuffer retval = new StringBuffer();
		HttpClient client = null;
		HttpMethod method = null;
		BufferedReader reader = null;

		StringBuffer uri = new StringBuffer();
		// The URI is the base URL, then the type's path, then "?", then the query, e.g. base +
		// "/sbipurl.do?" + query.
		uri.append(_servicesBaseUrl).append(requestType.getPathInfo()).append("?").append(queryString);

		HttpState httpState = null;
		HttpSession session = null;
		try {
			client = new HttpClient();
			session = request.getSession();
			// getSession creates a session when none exists; state saved by an earlier call is
			// loaded so that its cookies go out with this request.
			httpState = (HttpState)session.getAttribute(HTTP_STATE);
			if (httpState != null) {
				client.setState(httpState);
			}

			if (requestType.isGet()) {
				method = new GetMethod(uri.toString());
			} else if (requestType.isPost()){
				method = new PostMethod(uri.toString());
			} else {
				throw new Exception("Could not determine request type");
			}

			client.executeMethod(method);
			reader = new BufferedReader(
					new InputStreamReader(
							method.getResponseBodyAsStream(),"UTF-8"));

			String line = null;
			// readLine drops line terminators, so a multi-line body comes back as one joined line.
			while ((line = reader.readLine()) != null) {
				retval.append(line);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}

			if (client != null) {
				// Saves the client's state to the session even when the request failed, then
				// closes idle connections and releases this method's connection.
				httpState = client.getState();
				session.setAttribute(HTTP_STATE, httpState);
				client.getHttpConnectionManager().closeIdleConnections(0L);
			}

			if (method != null) {
				method.releaseConnection();
			}
		}

		return retval.toString();
	}

	class Initializer extends Thread {
		@Override
		public void run() {
			Logger initializerLogger = Logger.getLogger(Initializer.class);
			String portalSoftwareComponentName = getPortalSoftwareComponentName();
			String rootUrl = PortalProxyClient.this._urlGenerator.getRootUrl(portalSoftwareComponentName);
			PortalProxyClient.this._backToPortalUrl = rootUrl + BACK_TO_PORTAL_ACTION;
	        String servicesBaseUrl = rootUrl + SERVICE_PATH;
	        String hostPortOverride = System.getProperty(HOST_PORT_OVERRIDE);

	        if (hostPortOverride != null) {
	        	// The override swaps only the host and port; the result is parsed just to log a
	        	// malformed value, and the value is kept either way.
	        	PortalProxyClient.this._servicesBaseUrl = getOverrideUrl(hostPortOverride,servicesBaseUrl);
	        	initializerLogger.debug(getClass()
	        			+ ": using -D"
	        			+ HOST_PORT_OVERRIDE
	        			+ "="
	        			+ hostPortOverride);
				// only validates the override URL
				try {
					new URL(PortalProxyClient.this._servicesBaseUrl);
				} catch (MalformedURLException e) {
					initializerLogger.error(e);
				}
	        } else {
	        	PortalProxyClient.this._servicesBaseUrl = servicesBaseUrl;
	        }
		}


        /** For the given host:port which replaces the configured host:port given
         * @param overrideHostPort
         * @param urlString
         * @return
         */
        private String getOverrideUrl(String overrideHostPort, String urlString) {
        	StringBuffer retval = new StringBuffer();
        	int pos1 = urlString.indexOf(SERVICE_PATH);
        	String baseUrl = urlString.substring(0,pos1);
        	String pathInfo = urlString.substring(pos1);
            String protocol = urlString.substring(0,
            		urlString.indexOf("://") + 3);
        	int pos2 = baseUrl.lastIndexOf("/");
        	String servletContextPath = baseUrl.substring(pos2);

        	retval.append(protocol).append(overrideHostPort).append(servletContextPath).append(pathInfo);

        	return retval.toString();
        }

		private String getPortalSoftwareComponentName() {
			String retval = null;
			// The system property wins; otherwise the first configured application name with the
			// portal prefix is used, and the result is null if none matches.
			retval = System.getProperty(SYSTEM_PROP_PORTAL_SOFTWARECOMPONENT_NAME);

			if (retval == null) {
				List<String> appNames = PortalProxyClient.this._configurationService.getApplicationNames();

				for (String name: appNames) {
					if (name.startsWith(PORTAL_SOFTWARECOMPONENT_NAME_PREFIX)) {
						retval = name;
						break;
					}
				}
			}
			return retval;
		}
	}
}
