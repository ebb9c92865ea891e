/*
 * Screens requests from a portlet agent. Requests without a jsr168 parameter pass through, except
 * displayDashboard.do calls lacking saspfs_sessionrequest, which get UNAUTHORIZED_CALL. The first
 * jsr168 request may replace the setter-supplied domain and caller list with application
 * properties. A jsr168user request must pass isAgentCallFromHost, which checks the user agent and
 * then TrustedCaller.isValid, before a local user is copied into a new remote session whose key is
 * returned as text. Other jsr168 requests either end a session (killsession=true) or must name a
 * live session before the chain continues.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet Filter implementation class JSR168Filter
 * 
 */

public class JSR168Filter extends OncePerRequestFilter implements Filter {
	
	/**
	 * Built by setTrustedURLs or rebuilt in onDoFilter from Midtier.trusted.URLs;
	 * isAgentCallFromHost dereferences it, so one of the two must have run before any agent check.
	 */
	private TrustedCaller trustedCallers;  	// valid caller server map
	/**
	 * Passed to newUser when a portlet user has no local account; Midtier.trusted.domain replaces
	 * it when present.
	 */
	private String trustedDomain;			// trusted authentication domain
	/**
	 * Becomes true after the first jsr168 request reads the application properties, so they are
	 * read once per filter instance.
	 */
	private boolean isSoftwareComponentOverride = false;
	
	/**
	 * The local service finds or creates users; the remote services rebuild the serialized user
	 * and open its session.
	 */
	private UserServiceInterface localUserService;	
	private UserServiceInterface remoteUserService;
	private SessionServiceInterface remoteSessionService;
	public void setLocalUserService(UserServiceInterface uci) {localUserService = uci;}
	public void setRemoteUserService(UserServiceInterface uci) {remoteUserService = uci;}
	public void setRemoteSessionService(SessionServiceInterface uci) {remoteSessionService = uci;}

	public void setTrustedAuthenticationDomain(String trustedDomain) {
		this.trustedDomain = trustedDomain;
	}
	
	/**
	 * Entries are lower-cased so they compare equal to the lower-cased header host in isValid.
	 */
	public void setTrustedURLs(List<String> trustedServers) {
		trustedCallers = new TrustedCaller();
		for (int i=0; i<trustedServers.size(); i++) {
			trustedCallers.addURL(((String)trustedServers.get(i)).toLowerCase());
		}		
	}
	
	/**
	 * Maps each listed address to its set of ports; the two flags record whether any IP or any
	 * host name was added, so isValid only tries lookups that can match.
	 */
	class TrustedCaller {
		boolean isIPExist  = false;
		boolean isHostExist = false;
		Matcher ipMatcher;
		private Map<String, Set<String>> trustedUrls = new HashMap<String, Set<String>>();
		
		public TrustedCaller() {
			Pattern pattern = Pattern.compile("(((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?))");
			// A single matcher is reset and reused by every addURL call.
			ipMatcher = pattern.matcher("");
		}
		
		// url : http://myhost:8080 or http://myhost.example:8080 -- any scheme prefix is stripped
		public void addURL(String url) {
			int pos = url.indexOf("://");
			if (pos > 0) url = url.substring(pos+3);
			String port = null;
		
		    pos = url.indexOf(':');
		    String addr = null;
		    if (pos < 0) {  // no port given, port will be 80
		    	addr = url;
		    }
		    else {
		    	addr = url.substring(0, pos);
		    	port = url.substring(pos+1);
		    }
		    
		    // check if it's IP or machine name
		    ipMatcher.reset(addr);
		    boolean isIP = ipMatcher.matches();
		    if (!isIPExist && isIP)
		    	isIPExist = true;
		    if (!isHostExist && !isIP)
		    	isHostExist = true;
			
			Set<String> portsSet = (Set<String>) trustedUrls.get(addr);
			if (portsSet == null) {
			   portsSet = new HashSet<String>();
			   trustedUrls.put(addr, portsSet);
			}
			// No port and port 80 are both stored as "NULL", so "myhost" and "myhost:80" share one
			// entry; isValid maps its port the same way, and repeated entries collapse in the set.
			portsSet.add( port != null && !"80".equals(port) ? port : "NULL");
		}
		
		// xhost : myhost.example:8080 (or myhost.example, port will be 80)
		public boolean isValid(HttpServletRequest req) {
			// A missing or empty sas_jsr168_call header fails at once; its value is the caller's
			// host with an optional port.
			String xhost = req.getHeader("sas_jsr168_call");
			Logger.debug(this, "Authenticating caller source, searching call token.");
			if (xhost == null || xhost.length() == 0) {				
				Logger.debug(this, "Caller source authentication failed!");
			}
			else {
				boolean isMatched = false;
				
				// test if caller source is a trusted IP
				if (isIPExist) {
					isMatched = true;
		   			String raddr = req.getRemoteAddr();
		   			Logger.debug(this, "Caller source authentication succeeded, testing matching for IP \"" + raddr + "\".");
		   			if (trustedUrls.get(raddr) != null) {
		   				Logger.debug(this, "Succeeded, IP \"" + raddr + "\" is trusted.");
		   				return true;
		   			}
		   			Logger.debug(this, "Failed, IP \"" + raddr + "\" is not trusted.");
				}

				if (isHostExist) {
					isMatched = true;
		   			String host = null;
		   			String port = null;
		   			// Example: "MyHost:80" becomes host "myhost" with port null, which is looked
		   			// up as "NULL".
		   			xhost = xhost.toLowerCase();
		   			int pos = xhost.indexOf(':');
		   			pos = xhost.indexOf(':');
		   			if (pos < 0) {  // no port given
		   				host = xhost;
		   			}
		   			else {
		   				host = xhost.substring(0, pos);
		   				port = xhost.substring(pos+1);
		   				// An empty port, as in "myhost:", is treated like port 80.
		   				if (port.length() == 0 || "80".equals(port))
		   					port = null;
		   			}  			
		   			Logger.debug(this, "Caller source authentication succeeded, testing matching for host:port value \"" 
		   					                               + host + ":" + (port == null ? "80" : port) + "\".");
		   			Set<String> portsSet = (Set<String>) trustedUrls.get(host);
		   			if (portsSet != null) {
		   				// Both the port must be listed for the host and the host name must resolve
		   				// to the request's remote address.
		   				if ( portsSet.contains(port != null ? port : "NULL") && resolvesTo(host, req.getRemoteAddr())) {
		   					Logger.debug(this, "Succeeded, host:port value \"" + host + ":" + (port == null ? "80" : port) + "\" is trusted.");
		   					return true;
		   				}
		   				Logger.debug(this, "Failed, host:port value \"" + host + ":" + (port == null ? "80" : port) + "\" is not trusted.");			
		   			}
		   			else {
		   				Logger.debug(this, "Failed, host:port value \"" + host + ":" + (port == null ? "80" : port) 
		   						                               + "\" cannot be tested due to unavailable matching list, please contact the administrator.");
		   			}
				} 

				// Reached only when neither flag is set, meaning no entry was ever added.
				if (!isMatched) {
					Logger.debug(this, "Authentication failed due to incomplete server configuration, please contact the administrator.");
		   		}		
			}  
			// Every path that did not return true ends here, including a missing header.
			return false;  
		}
		
		// true if the named host resolves to the address the request came from
		private boolean resolvesTo(String host, String remoteAddr) {
			// Lookup failures are swallowed and count as no match; addresses compare by
			// InetAddress equality.
			try {
				InetAddress remote = InetAddress.getByName(remoteAddr);
				for (InetAddress a : InetAddress.getAllByName(host)) {
					if (a.equals(remote)) return true;
				}
			} catch (Exception e) {}
			return false;
		}
	}
	
	public void init(FilterConfig fConfig) throws ServletException {
		super.init(fConfig);
	}
	
	public void destroy() {
	}

	protected void onDoFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException 
	{
		
		HttpServletRequest req = (HttpServletRequest)request; 
		
    	String jsr168 = req.getParameter("jsr168"); 
    	if (jsr168 == null) {
    		// Without jsr168 the only gate is on displayDashboard.do.
    		if (req.getRequestURI().indexOf("displayDashboard.do") >= 0) {
               // disable dashboard deep links
		  	   if (request.getParameter("saspfs_sessionrequest") == null) {
		  	   	   sendReturnMessage(response, "UNAUTHORIZED_CALL");
		  	   	   return;
		  	   }
    		}
    		chain.doFilter(request, response); 
    		return;
    	}

		DashboardServices ds = DashboardServices.getInstance();
		
        //===== Section to check for custom settings in the application properties =======
		if (isSoftwareComponentOverride == false) {
	    	String val = null;
	    	try {
	        	val = ds.getApplicationProperties().getProperty("Midtier.trusted.domain");
	        	if (val != null) {
	        	   trustedDomain = val;
	        	}
	    	} catch (Exception e) {}
	    	
	    	val = null;
	    	try {
	    		val = ds.getApplicationProperties().getProperty("Midtier.trusted.URLs"); // optional property
	    		if (val != null) {
			   		trustedCallers = new TrustedCaller();
			   		String[] urlArray = val.split(",");
			      	for (int i=0; i<urlArray.length; i++) {
			         	String url = urlArray[i].trim();
			         	if (url.length() > 0)
			            	trustedCallers.addURL(url.toLowerCase()); // url is already trimmed
			      	}
			   	}
	    	} catch (Exception e) {}
	    	
	    	// Set even if reading failed, so the properties are not retried.
	    	isSoftwareComponentOverride = true;
    	}
		
    	String user = req.getParameter("jsr168user");
    	if (user != null) {
    		Logger.debug(this, "Call from JSR168 portlet requesting WIP session for user \"" + user + "\".");
    		if (!isAgentCallFromHost(req)) {
    			Logger.debug(this, "Authentication failed, returning UNAUTHORIZED_CALL response");
    		    sendReturnMessage(response, "UNAUTHORIZED_CALL");
				return;
    		}
    		Logger.debug(this, "Authentication succeeded, proceeding to create WIP session.");
    		SessionContextInterface sci = null;
            try {
            	// Reuses an existing local user, otherwise creates one under the admin context
            	// with the configured domain.
            	UserContextInterface uci = localUserService.getUser(user);
            	if (uci == null) {
            		uci = localUserService.newUser((UserContext) ds.getAdminUC(), user, "", trustedDomain);
            	}
            	
            	// The user moves to the remote service as a byte array, and the local copy is
            	// destroyed afterwards.
            	UserContextInterface remoteUci = (UserContextInterface) remoteUserService.fromByteArray(uci.toByteArray());
            	uci.destroy();
            	sci = remoteSessionService.newSessionContext(remoteUci);
				// The lock is kept in the session under "_lock_bid_" so the killsession branch can
				// fetch and release it.
				Object lock = sci.lock("BID_JSR168");
				sci.setAttribute("_lock_bid_", lock); 
            	if (sci != null) {
            		String skey = sci.getEntityKey();
    				Logger.debug(this, "Created new WIP session.");
					// Later requests can carry this key in the com.ralnoro.bip.sessionid
					// parameter, which the fallback below reads.
					sendReturnMessage(response, "com.ralnoro.bip.sessionid=" + skey);
					return;
            	} 			
           } catch(Exception e) {
        	   // Any failure while creating the user, session or lock gives the same reply.
        	   Logger.debug(this, "New WIP session failed, returning ERROR_GET_SESSION response.");
        	   sendReturnMessage(response, "ERROR_GET_SESSION");
        	   return;
           }
           // cache the portal root from the request host
           try {  // failures are ignored
        	   if (ds.getPortalRoot() == null) {  // don't overwrite it
		           String portalRoot = req.getHeader("host");
		           if (portalRoot == null)  portalRoot = req.getRemoteAddr();
	               ds.setPortalRoot(URLDecoder.decode(portalRoot, "UTF-8"));
        	   }
           } catch(Exception e) {}           
           return;
    	}
    	else {  
    		// a check of valid call to get WIP session
    		SessionContextInterface sharedSci = null;
    		DashboardContext context = null;
    		String sessId = null;
    		boolean isError = false;    		
    		try {
    		   // The dashboard context's shared session supplies the key first; any failure, or a
    		   // null context, falls back to the request parameter.
    		   context = ds.getDashboardContext((HttpServletRequest)request); 
    		   sharedSci = context.getSharedSessionContext();
    		   sessId = sharedSci.getEntityKey(); 
    		} catch (Exception e) {isError = true;}
    		
    		if (isError || context == null) {    			
    		   sessId = request.getParameter("com.ralnoro.bip.sessionid");
    		   if (sessId == null) {
    			   sendReturnMessage(response, "ERROR_GET_SESSION");
    			   return; 
    		   }
    		}
    		
    		String killSession = request.getParameter("killsession");
    		// Ending a session needs the same agent and caller check as creating one.
    		if (killSession != null && "true".equals(killSession)) {
    			Logger.debug(this, "JSR168 call to kill WIP session.");
        		if (!isAgentCallFromHost(req)) {
        			sendReturnMessage(response, "UNAUTHORIZED_CALL");
    				return;
        		}
        		

    		    SessionContextInterface sci = null;
    		    try {
    		    	// The shared session is preferred; otherwise the key is looked up under the
    		    	// admin context.
    		    	sci = (sharedSci != null) ? sharedSci : (SessionContextInterface)remoteSessionService.getSessionContext(ds.getAdminUC(), sessId);
    		    } catch (Exception e) {}
    		    if (sci != null) {
    		       try {
    		    	   // Lock release errors are ignored so the logoff redirect still happens.
    		    	   Object lock = sci.getAttribute("_lock_bid_");
    		    	   sci.unlock(lock);
    		       } catch (Exception e) {}
    		       try {
	    		       HttpServletResponse resp = (HttpServletResponse)response;
	    		       // Example: with dashboard root R and key K the target is
	    		       // "RLogoff?saspfs_sessionid=K&com.ralnoro.bip.sessionid=K".
	    		       StringBuilder sb = new StringBuilder().append(ds.getDashboardRoot());
	    		       sb.append("Logoff?").append("saspfs_sessionid").append("=");
	    			   sb.append(sci.getEntityKey());
	    			   sb.append("&com.ralnoro.bip.sessionid=").append(sci.getEntityKey());
	    			   String logoffUrl = sb.toString();
	    			   // getSession() creates an HTTP session if none exists, then it is
	    			   // invalidated before the redirect.
	    			   req.getSession().invalidate();
	    			   resp.sendRedirect(logoffUrl);
    		       } catch (Exception e) {}    			   
    		    }
    		   return; 
    		}
    		
    		Logger.debug(this, "JSR168 call to get content using WIP session.");
    		
    		// With jsr168, only displayDashboard.do needs the agent check; other URIs are admitted
    		// on session validity alone.
    		if (req.getRequestURI().indexOf("displayDashboard.do") >= 0) { // disabled for deep link using WIP session
    			if (!isAgentCallFromHost(req)) {
        			sendReturnMessage(response, "UNAUTHORIZED_CALL");
    				return;
        		}
    		}
    		
    		SessionContextInterface sci = null;
    		boolean isExpiredTestStart = false;
			try {
				  // The session is probed by storing an empty map under the name from
				  // saspfs_sessionrequest.
				  String mapname = request.getParameter("saspfs_sessionrequest");
			      sci = (SessionContextInterface)remoteSessionService.getSessionContext(ds.getAdminUC(), sessId);
			      isExpiredTestStart = true;
			      
			      // test: create mapname in saspfs_sessionrequest					  
				  sci.setAttribute(mapname, new HashMap());
				  		    	
			    } catch(NullPointerException npe) {  // exception thrown if session expired
			    	// The flag separates a null pointer after the lookup returned, reported as
			    	// SESSION_EXPIRED, from one before it, reported as ERROR_GET_SESSION.
			    	if (isExpiredTestStart) sendReturnMessage(response, "SESSION_EXPIRED");
			        else sendReturnMessage(response, "ERROR_GET_SESSION");
			        return;
			    } catch (Exception e) {
			    	sendReturnMessage(response, "ERROR_GET_SESSION");
			    	return;
			    }
			    // The chain runs only after the probe succeeds.
			    chain.doFilter(request, response);  // verified for session requests from JSR168 portlet
			    return;	
    	}
	}
		
    private boolean isAgentCallFromHost(HttpServletRequest req) {
    	// The header must contain "jakarta commons-httpclient" regardless of case; a missing
    	// header fails before the caller check.
    	String callingUser = req.getHeader("user-agent");  // check httpclient for surrogate token call
		Logger.debug(this, "Authenticating call, examining user agent, value = \"" + callingUser + "\".");
		if (callingUser != null) {
			if ( callingUser.toLowerCase().indexOf("jakarta commons-httpclient") >= 0 ) {  
		    	Logger.debug(this, "Call authentication succeeded, proceed to authenticating caller source.");
		       	return (trustedCallers.isValid(req));  // authenticate caller servers
			}
		}
		Logger.debug(this, "Call authentication failed!");
		return false;
    }
    
    /**
     * Writes the message and a line separator, then closes the writer so the response ends; write
     * errors are ignored.
     */
    private void sendReturnMessage(ServletResponse response, String msg) {
    	try {
	   		PrintWriter writer = response.getWriter();
	   		writer.println(msg);
	   		writer.flush();
	   		writer.close();
    	} catch (java.io.IOException ioe) {}
    }

}
