package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.util.HashMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.springframework.security.core.context.SecurityContext;

/**
 * Manages the grabbing of content from a http URL.
 *
 */
public class HTTPContentStreamer {


	private static Logger logger = Logger.getLogger(HTTPContentStreamer.class);
	
	/** The security context in the administrator's session. */
	private SecurityContext metadataUserSecurityContext;
	
	/**
	 * @return securityContext
	 */
	public SecurityContext getMetadataUserSecurityContext() {
		return metadataUserSecurityContext;
	}

	/**
	 * @param securityContext
	 */
	public void setMetadataUserSecurityContext(SecurityContext securityContext) {
		this.metadataUserSecurityContext = securityContext;
	}

	
	
	private static HTTPContentStreamer _singleton = null;
	
	/**
	 * Get singleton instance
	 * @return
	 */
	public static HTTPContentStreamer getInstance() {
		// Lazy creation is not synchronized, so two threads arriving together may each build an
		// instance; the class keeps only a settable security context, so a second instance just
		// loses that value.
		if (_singleton == null) {
			_singleton = new HTTPContentStreamer();
		}
		return _singleton;
	}
	
	
	/**
	 * Get session info required for HttpClient request.
	 * @param remoteUrl
	 * @param wrapper
	 * @return
	 */
	public String[] createSessionInfo(String remoteUrl, AuthenticatedServiceClientWrapper wrapper) {
		// A null wrapper, or a failure fetching its session context, yields null rather than an
		// exception.
		if (wrapper == null) return null;
		
		SessionContextInterface sessCtx = null;
		String[] info = null;
		try {
			sessCtx = wrapper.getSessionContextForClient();
		} catch (Exception e) {
			logger.debug("Exception getting sessionContext for wrapper: " + e.getMessage());
			return null;
		}
		try {
			info = createSessionInfo(remoteUrl, sessCtx);
		}
		catch (NoSuchObjectException e) {
			//the wrapper may hold a sessionContext that has been destroyed...reset wrapper and try again
			try {
				wrapper.destroySession();

				info = createSessionInfo(remoteUrl, wrapper.getSessionContextForClient());
			} catch (Exception e2) {
				//give up, nothing we can do
				logger.debug("Exception creating session info after reseting SessionContext: " + e.getMessage(), e);
			}
		}
		
		return info;
	}
	
	
	/**
	 * Get session info required for HttpClient request.
	 * @param remoteUrl
	 * @param remoteSessionContext
	 * @return
	 */
	private String[] createSessionInfo(String remoteUrl, SessionContextInterface remoteSessionContext) 
	throws NoSuchObjectException {
		// Stays empty only when the context is null, and that path returns null before it is used.
		String pfsParam = "";
		try  {
			if (remoteSessionContext == null) return null;
			
			// The session id goes in the second result element, separate from the URL, so the
			// caller can send it on its own.
			pfsParam = "saspfs_sessionid=" + remoteSessionContext.getEntityKey();
			WebappContextParams wacp = new WebappContextParams(remoteSessionContext);
			wacp.setStartURL(remoteUrl);
			remoteUrl = wacp.getURL();
		
			// Every request registers its attribute under the same fixed key, so a later call
			// replaces the earlier map on the same session context.
			String key = "myKey";
			HashMap map = new HashMap();
			
			remoteSessionContext.setAttribute(key, map);
			// Appended with "&", so this relies on getURL returning a URL that already carries a
			// query string.
			remoteUrl = remoteUrl + "&saspfs_sessionrequest=" + key;
		
		}
		catch(NoSuchObjectException nsoE) {
			// Rethrown on its own so the public overload can tell a destroyed session apart from
			// other failures, which are logged and turned into null.
			throw nsoE;
		}
		
		catch (Exception e) {
			logger.debug("Exception in createSessionInfo: " + e.getMessage(), e);
			return null;
		}

		// Element 0 is the rewritten URL and element 1 is the "saspfs_sessionid=..." parameter.
		String[] output = new String[2];
		output[0] = remoteUrl;
		output[1] = pfsParam;
		return output;
	}

	
	
	/**
	 * Reads the whole response body into memory, so the connection can be released before the
	 * caller sees the content.
	 */
	private HttpClientContentAsStreamWrapper getContentStream(HttpClient client, String urlString) 
	throws IOException, HttpException, MalformedURLException {
		GetMethod getMethod = null;
		try {
			// Parsed first so a malformed URL fails before any request is built.
			URL url = new URL(urlString);
			getMethod = new GetMethod( urlString );
			getMethod.setFollowRedirects(true);
			
			StringBuffer hostHeader = new StringBuffer();
			hostHeader.append(url.getHost());
			if (url.getPort() != -1) {
				hostHeader.append(":").append(url.getPort());
			}
			Header header = new Header("Host", hostHeader.toString(), true);
			getMethod.addRequestHeader(header);
			
			client.getHttpConnectionManager().getParams().getSoTimeout();
			
			client.executeMethod(getMethod);
			
	        InputStream response = getMethod.getResponseBodyAsStream();
	         	       
	        ByteArrayOutputStream out = new ByteArrayOutputStream(10000);
			byte [] b = new byte[10000];
			// Copies in 10000-byte chunks until read returns -1 at end of stream.
			for(int count = response.read(b);count != -1;count = response.read(b)) {
				out.write(b,0,count);
			}
			response.close();
			out.close();
			return new HttpClientContentAsStreamWrapper(getMethod, out);
		}
		finally {
			// Runs on both success and failure. The content has already been copied, so releasing
			// and closing idle connections does not affect the returned wrapper.
			if (getMethod != null) {
				getMethod.releaseConnection();
				client.getHttpConnectionManager().closeIdleConnections(0);
			}
		}
	}
	
	
	
	/** 
	 * Get the content of the specified URL as a UTF-8 string.
	 * @param client - http client used for the request
	 * @param urlString - URL to request
	 * @return content
	 */
	public String getContent(HttpClient client, String urlString)
		throws IOException, HttpException, MalformedURLException {

		HttpClientContentAsStreamWrapper wrapper = getContentStream(client, urlString);
        // getContentStream either returns a wrapper or throws, so this null branch is only
        // defensive.
        if (wrapper == null) return null;
        ByteArrayOutputStream stream = wrapper.getOutputStream();
        // The body is always decoded as UTF-8, whatever charset the Content-Type header declares.
        return stream.toString("UTF-8");
	}	

	
	/** 
	 * Get the content of the specified URL as bytes.
	 * @param client - http client used for the request
	 * @param urlString - URL to request
	 * @return wrapper holding the content bytes
	 */
	public HttpClientContentAsBytesWrapper getContentAsBytes(HttpClient client, String urlString)
		throws IOException, HttpException, MalformedURLException {

		HttpClientContentAsStreamWrapper wrapper = getContentStream(client, urlString);
		if (wrapper == null) return null;
		return new HttpClientContentAsBytesWrapper(wrapper);
	}	

}
