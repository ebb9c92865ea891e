/*
 * Fetches an image named by the "url" request parameter and returns its bytes as Base64 text.
 * doGet reads the URL. If it points at a stored-process address on this same server, it appends a
 * CAS proxy ticket from the current security context. It then reads the whole response into
 * memory, encodes it and writes the encoded text to the servlet output. doPost hands its requests
 * to doGet.
 */
package com.ralnoro.bi.dashboard.util;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import flex.messaging.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class ImageRetriever extends HttpServlet {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	static private Logger logger = Logger.getLogger(ImageRetriever.class);

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		try {
			String urlString = req.getParameter("url");

			resp.setContentType("text/plain"); // set content type
			ServletOutputStream out = resp.getOutputStream();
			DashboardServices.getInstance().getDashboardContext(req);
			logger.debug("[Image Retriever] received URL: "+urlString);
			// The checks short-circuit, so the null test guards the later calls. A ticket is added
			// only for a URL that has a query string, contains one of the two markers, and has a
			// host equal to this request's server name, ignoring case.
			if (urlString != null && urlString.length()>0
					&& urlString.indexOf("?") !=-1
					&&  (urlString.indexOf("SBIP")!=-1 || urlString.indexOf("SASStoredProcess")>=0)
					&& req.getServerName().equalsIgnoreCase(new URL(urlString).getHost())) {
				SecurityContext securityContext = SecurityContextHolder.getContext();
				Authentication authentication = securityContext.getAuthentication();
				if (!(authentication instanceof CasAuthenticationToken)) {
					throw new RuntimeException("ERROR: Authentication token is of wrong type: " + authentication.getClass());
				}

				CasAuthenticationToken casAuth = (CasAuthenticationToken) authentication;
				// The ticket is requested for the URL before any parameter is appended.
				String proxyTicket = casAuth.getAssertion().getPrincipal().getProxyTicketFor(urlString);
				// A trailing "&" is reused, so "...?a=1&" and "...?a=1" both become
				// "...?a=1&ticket=" plus the ticket.
				urlString = (urlString.endsWith("&") ? urlString : urlString + "&");
				urlString = urlString + "ticket=" + proxyTicket;
				
				// the proxy ticket is a credential and is kept out of the log
				logger.debug("[Image Retriever] modified URL: "+urlString.substring(0, urlString.lastIndexOf("ticket=")) + "ticket=<hidden>");
			}
			
			URL url = new URL(urlString);
			// only web images are fetched, no local files or other schemes
			if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())) {
				throw new MalformedURLException("not an http or https URL: " + url.getProtocol());
			}
			URLConnection connection = url.openConnection();
			InputStream is = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(is);
			// The buffer starts at 64000 bytes and grows as needed; read returns -1 at end of
			// stream, which ends the loop.
			ByteArrayOutputStream outputBytes = new ByteArrayOutputStream(64000);
			byte[] buffer = new byte[1024];
			for (;;) {
				int bytesRead = in.read(buffer);
				if (bytesRead < 0)
					break;
				outputBytes.write(buffer, 0, bytesRead);
			}
			in.close();

			logger.debug("[Image Retriever] Bytes read: "+outputBytes.size());
			
			// The encoder is sized to the number of bytes read.
			Base64.Encoder encoder = new Base64.Encoder(outputBytes.size());
			encoder.encode(outputBytes.toByteArray());
			// drain the Base64 encoded string from the encoder
			String encoded = encoder.drain();
			
			logger.debug("[Image Retriever] Encoded image length: "+encoded.length());
			
			outputBytes.close();
			out.write(encoded.getBytes());
			out.flush();
			out.close();
		} catch (Throwable t) {
			// Any failure is logged only at debug level, including a malformed URL, a wrong token
			// type or a rejected scheme, and the encoded text is not written.
			logger.debug("[Image Retriever] ", t);
		}
	}
		

	/**
	 * POST requests take the same path, reading "url" from the request parameters.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		doGet(req, resp);
	}
}
