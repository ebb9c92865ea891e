package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * This wrapper wraps the http client
 *
 */
public class HttpClientWrapper extends AuthenticatedUserServiceClientWrapper {

	private static Logger logger = Logger.getLogger(HttpClientWrapper.class);
	
	HttpClient client;
	
	private String logoffUrl = null;
	
	
	/**
	 * Ctor
	 * 
	 * @param userCtx
	 * @param services
	 * @param client
	 * @param logoffUrl
	 * @throws Exception
	 */
	public HttpClientWrapper(UserContextInterface userCtx, ServicesFacadeInterface services, HttpClient client, String logoffUrl) throws Exception {
		// The superclass constructor may throw, and that failure propagates before the client and
		// logoff URL are stored.
		super(userCtx, services);

		this.client = client;
		this.setLogoffUrl(logoffUrl);
	}
	

	/**
	 * Logs off by sending a GET to the logoff URL with the same client, so the remote server ends
	 * that client's session. Failures are only logged.
	 */
	@Override
	public void destroyServiceClientSession() {
		GetMethod getMethod = new GetMethod(this.logoffUrl);

		try {
			this.client.executeMethod(getMethod);
		} catch (Exception e) {
			logger.debug("Exception destroying http session: " + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Get Http Client
	 * @return
	 */
	public HttpClient getHttpClient() {
		return this.client;
	}
	
	
	/**
	 * Set logoff URL
	 * @param logoffUrl
	 */
	public void setLogoffUrl(String logoffUrl) {
		this.logoffUrl = logoffUrl;
	}
	
	
	/**
	 * Get logoff URL
	 * @return
	 */
	public String getLogoffUrl() {
		return this.logoffUrl;
	}
}
