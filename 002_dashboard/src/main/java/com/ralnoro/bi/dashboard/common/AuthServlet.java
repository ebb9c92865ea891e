package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is used for user authentication.
 * <p>
 * User login credentials are passed as request parameters.
 * <ul>
 * <li>Parameter: {ux,px}
 * <li>Parameter Description: ux=username px=password
 * </ul>
 * The credentials are posted to SAS Logon and the query string of the logon
 * redirect location is written back to the caller.
 */
public class AuthServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	@SuppressWarnings("deprecation")
	private static Logger logger 	  		               = Logger.getLogger(AuthServlet.class);
	
	int threadNum 								       = 0;

	public AuthServlet() 
	{
		super();
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		URL url;
		HttpURLConnection httpURLConnection = null;
		int responseCode;
		String header;
		
		resp.setContentType("text/html");
		boolean debug = logger.isDebugEnabled();
		
		// Invalidate the current session if we have one
		try
		{
			// Only an existing, non-new session is invalidated; passing false means no session is
			// created here.
			HttpSession sess = req.getSession(false);
			if ( sess != null && !sess.isNew())
			{
				sess.invalidate();
			}
		}
		catch(Exception e) {
			if ( debug )
				logger.debug("Unable to invalidate previous session - " + e.getMessage());
		}
			
		// Retrieve the userid and password posted by the caller
		try {
			PrintWriter writer = resp.getWriter();
			String username = req.getParameter("ux");
			String password = req.getParameter("px");
		
			AppConfig appConfig = AppConfig.getInstance();
			String bidName;
			try
			{
				// The application name becomes the _sasapp query value, so spaces and reserved
				// characters must be encoded.
				bidName = URLEncoder.encode(appConfig.getApplicationName(), "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				// Fallback encoding only replaces spaces with plus signs.
				bidName = appConfig.getApplicationName().replace(" ", "+");
			}
			
			// Get the SAS Logon URL from the application configuration
			String sasLogon = appConfig.getSASLogonRoot();
			String urlStr = sasLogon + "Logon.do?_sasapp=" + bidName + "&";
			
			// The user name and password are sent as the form-encoded request body
			String loginStr = "ux=" + URLEncoder.encode(String.valueOf(username), "UTF-8")
					+ "&px=" + URLEncoder.encode(String.valueOf(password), "UTF-8");

			String type = "application/x-www-form-urlencoded"; 
			
			// Look for the caller's JSESSIONID cookie
			Cookie[] cookies = req.getCookies();
			String jSessionId = null;
			if ( null != cookies )
			{
				// If several JSESSIONID cookies are sent, the last one wins.
				for (Cookie cookie : cookies) 
				{
				    if (cookie.getName().equals("JSESSIONID")) 
				    {
				    	jSessionId = cookie.getValue();				    
				    }
				}
			}
			
			url = new URL(urlStr); 
			httpURLConnection = (HttpURLConnection) url.openConnection(); 
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type", type);
			// The length counts chars, which equals the byte count only while the body is ASCII,
			// as URL-encoded text is.
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(loginStr.length()));
			
			// Retain the JSESSIONID cookie if it exists
			if ( null != jSessionId )
				httpURLConnection.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
			
			// Do not follow redirects, we will handle that ourselves
			httpURLConnection.setInstanceFollowRedirects(false);
			 
			httpURLConnection.connect(); 
			OutputStream os = httpURLConnection.getOutputStream();
			os.write(loginStr.getBytes());
			os.flush();
			os.close();
			 
			responseCode = httpURLConnection.getResponseCode();
			header = httpURLConnection.getHeaderField("Location");
			httpURLConnection.disconnect();
			
			if ( debug )
				logger.debug("ResponseCode=" + responseCode + " -- Authentication Servlet Header-" + header );
			
			// Extract the query string portion of the redirect.
			String redirectQueryStr = header.substring(header.indexOf("?"));
			
			if ( debug )
				logger.debug( "RedirectString-" + redirectQueryStr );
			
			// Return the query string to the caller
			writer.println(redirectQueryStr);
			writer.close();
		} 
		catch (Exception ex )
		{ 
			// Any failure closes the connection and answers an error status with an empty body.
			logger.error("Authentication failed", ex);
			try { if ( null != httpURLConnection ) httpURLConnection.disconnect(); } catch(Exception e) {}
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
