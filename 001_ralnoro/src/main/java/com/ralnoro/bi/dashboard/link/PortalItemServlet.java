/*
 * Handles a GET by rebuilding the request's query string without jsr168return, URL-encoding each
 * value in UTF-8. It then redirects to the single sign-on URL that RemoteContextManager builds
 * from that query, the context's return URL and a localized back label. Before redirecting, it
 * sets the locale attribute on the shared session context and stores that context in the HTTP
 * session. Errors are logged rather than rethrown, so a failing step leaves the client without a
 * redirect.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.webapp.remote.session.RemoteContextManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalItemServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    {
    	try
    	{
    		DashboardContext ctx = null;
    		SessionContextInterface sci = null;
    		String entityKey = null;
    	   
    		try
    		{
    			DashboardServices ds = DashboardServices.getInstance();
    		    ctx = ds.getDashboardContext(req);
    		    sci = ctx.getSharedSessionContext();
    		    entityKey = sci.getEntityKey();
    		    sci.setAttribute("com.ralnoro.bip.locale", ctx.getLocale());
    		}
    		catch (Exception e)
    		{
    			Logger.error(this, "Failed to session context.");
    			Logger.log(this, e);
    		}
    		
    		
    	    // Names arrive in the container's enumeration order. Each value is encoded, so a value
    	    // such as a b is sent as a+b.
    	    Enumeration<String> pnames = req.getParameterNames();
    	    StringBuffer sb = new StringBuffer();
    	    boolean isFirst = true;
    	    while(pnames.hasMoreElements())
    	    {
    	    	String pname = pnames.nextElement();
    	    	// The return URL is passed separately to getSSOUrl as the back URL, so it is kept
    	    	// out of the forwarded query.
    	    	if("jsr168return".equals(pname))
    	    	{
    	    		continue;
    	    	}
    	    	if(isFirst)
    	    	{
    	    		isFirst = false;
    	    	}
    	    	else
    	    	{
    		    	sb.append('&');
    	    	}
    	    	sb.append(pname);
    	    	sb.append('=');
    	    	sb.append(URLEncoder.encode(req.getParameter(pname), "UTF-8"));
    	    }
    	    String url = sb.toString();
    	    
			List<String> backLabelList = new ArrayList<String>();
			List<String> backURLList = new ArrayList<String>();
			
			String backURL = ctx.getJsr168ReturnUrl();
					
			String backLabel = DashboardUtil.getLocalizedString("BACK.txt", ctx.getLocale());
			
			backURLList.add(backURL);
			backLabelList.add(backLabel);

		    // The HTTP session gets the same shared context object whose locale was set above.
		    req.getSession().setAttribute("com.ralnoro.services.session.remote.SessionContextInterface", sci);

    	    
    	    String redirectUrl = "";
			try
			{
				String redirectUrl2 = 
					RemoteContextManager.getSSOUrl(
						req,
						url,
						backURL,
						backLabel, 
						backLabel);
				// The redirect is sent only if building the SSO URL succeeded. Otherwise the
				// failure is logged and no response body is written.
				resp.sendRedirect(redirectUrl2);
			}
			catch (Exception e)
			{
				Logger.error(this, "Failed to redirect to: " + redirectUrl);
				Logger.log(this, e);
			}		
			
    	}
    	catch (Exception e)
    	{
    		Logger.error(this, "Problem creating Portal item object.");
    	}

    }
}
