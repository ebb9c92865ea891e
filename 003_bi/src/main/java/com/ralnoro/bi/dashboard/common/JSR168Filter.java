/*
 * Gates portlet-style requests, marked by a jsr168 parameter, before they reach the dashboard, and
 * lets other requests pass. Requests without that parameter go down the chain, except dashboard
 * display requests lacking a session-request parameter, which get an UNAUTHORIZED_CALL text reply.
 * With a jsr168user parameter and a trusted caller, it creates a WIP session context (logging on
 * an authentication client and getting a ticket when the user is not already known) and writes the
 * session id and ticket back as text. Otherwise it finds a session id from parameters, the HTTP
 * session or a header, restores the authentication client into the holder, then either ends the
 * session by redirecting to Logoff or passes the request on. The inner TrustedCaller keeps trusted
 * addresses and host names with their ports; it is built from setTrustedURLs and replaced once
 * from AppConfig on the first jsr168 request.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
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
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationContext;

public class JSR168Filter  extends OncePerRequestFilter implements Filter {
    private static Logger logger = Logger.getLogger (com.ralnoro.bi.dashboard.common.JSR168Filter.class);
    /**
     * Used by every trust check; built by setTrustedURLs and replaced on the first jsr168 request
     * when AppConfig supplies a URL list.
     */
    private TrustedCaller trustedCallers;
    /**
     * Handed to TrustedUserFactory when a requested user is unknown to the local user service;
     * AppConfig may replace it once.
     */
    private String trustedDomain;
    private AppConfig appConfig;
    /**
     * Set after the first jsr168 request so the AppConfig override runs only once per filter
     * instance.
     */
    private boolean isSoftwareComponentOverride = false;

    private UserServiceInterface localUserService;

    /**
     * Starts null and is looked up from the Spring context on a request while it is still null.
     */
    private SessionServiceInterface localSessionService = null;

    /**
     * Either injected here or, while still null, looked up as "svcs.urlGenerator" on a request.
     */
    private UrlGeneratorInterface urlGenerator = null;
    
    public void setAppConfig (AppConfig appConfig) {
    	this.appConfig = appConfig;
    }
    
    public void setLocalUserService(UserServiceInterface us ){
        localUserService = us;
    }
    public void setUrlGenerator(UrlGeneratorInterface urlGenerator ){
        this.urlGenerator = urlGenerator;
    }

    public void setTrustedAuthenticationDomain (String domain) {
        this.trustedDomain = domain;
    }
    
    /**
     * Replaces the whole trusted set; entries are lowercased so they compare with the lowercased
     * remote host and call header. An empty list leaves both kind flags false, so isValid then
     * refuses every caller.
     */
    public void setTrustedURLs(List<String> servers)
    {
        trustedCallers = new TrustedCaller();
        for (int i = 0; i < servers.size(); ++i) {
            trustedCallers.addURL(servers.get(i).toLowerCase());
        }
    }
    
    /**
     * Maps each trusted address or host name to the set of ports allowed for it, with the default
     * port kept as the text "NULL".
     */
    class TrustedCaller {
        /**
         * Record whether any IP entry and any host-name entry were added, so isValid only tries
         * the kinds of match that can succeed.
         */
        boolean isIPExist = false, isHostExist = false;
        Matcher ipMatcher;
        
        private Map<String, Set<String>> trustedUrls = new HashMap<String, Set<String>>();
        public TrustedCaller () {
            // Matches a dotted IPv4 address whose four parts are each 0 to 255; matches() in
            // addURL needs the whole address part to fit.
            Pattern ipPattern = Pattern.compile("(((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?))");
            ipMatcher = ipPattern.matcher("");
        }
        
        public void addURL (String url) {
            //  normalize url
            int pos = url.indexOf("://");
            // Only strips a scheme that has text before "://".
            if (pos > 0)
                url = url.substring(pos+3);

            String port=null;
            
            //  parse the server url
            pos = url.indexOf(':');
            String addr;
            if (pos < 0)
                addr = url;
            else {
                addr = url.substring(0, pos);
                port = url.substring(pos+1);
            }
            
            //  check if is ip address
            ipMatcher.reset(addr);
            boolean isIP = ipMatcher.matches();
            if (!isIPExist && isIP)
                isIPExist = true;
            if (!isHostExist && !isIP)
                isHostExist = true;
            
            //  insert; the default port 80 is stored as "NULL"
            Set<String> portsSet = trustedUrls.get(addr);
            if (portsSet == null) {
                portsSet = new HashSet<String>();
                trustedUrls.put(addr, portsSet);
            }
            // Absent port and "80" both become "NULL", so a caller naming host or host:80 finds
            // the same entry.
            portsSet.add(port==null? "NULL" : (!"80".equals(port)? port : "NULL"));
        }

        /**
         * Port-free check: the remote IP, then the lowercased remote host name, must be a key of
         * the map exactly as added.
         */
        public boolean isTrustedAddress (HttpServletRequest request) {
            String raddr = request.getRemoteAddr();
            if (raddr != null && trustedUrls.get(raddr) != null)
                return true;
            String rhost = request.getRemoteHost();
            return rhost != null && trustedUrls.get(rhost.toLowerCase()) != null;
        }

        /**
         * Needs a non-empty call header naming the caller's host[:port]. With IP entries, the
         * remote address alone as a key is enough; with host entries, the header's host and port
         * must both be listed and the host must resolve to the remote address.
         */
        public boolean isValid (HttpServletRequest request) {            
            String xhost = request.getHeader ("sas_jsr168_call");
            logger.debug("Authenticating caller source, searching call token.");
            // Without the call header even a listed IP is refused.
            if ( xhost == null || xhost.length() == 0 ) {
                logger.debug("Caller source authentication failed!");
                return false;
            }
            boolean isMatched = false;
            if (isIPExist) {
                isMatched = true;
                String raddr = request.getRemoteAddr();
                logger.debug("Caller source authentication succeeded, testing matching for IP \""+raddr+"\".");
                if (trustedUrls.get(raddr) != null) {
                    logger.debug("Succeeded, IP \""+raddr+"\" is trusted.");
                    return true;
                }
                logger.debug("Failed, IP \""+raddr+"\" is not trusted.");
            }
            if (isHostExist) {
                isMatched = true;
                String host=null, port=null;
                // Example: header "Portal01:80" becomes host "portal01" with port null, looked up
                // as "NULL".
                xhost = xhost.toLowerCase();
                int pos = xhost.indexOf(':');
                pos = xhost.indexOf(':');
                if (pos < 0)
                    host = xhost;
                else {
                    host = xhost.substring(0, pos);
                    port = xhost.substring(pos+1);
                    // An empty port after the colon counts as the default port.
                    if (port.length() == 0 || "80".equals(port))
                        port = null;
                }
                logger.debug("Caller source authentication succeeded, testing matching for host:port value \""+host+":"+(port==null?"80":port)+"\".");
                Set<String> portsSet = trustedUrls.get(host);
                if (portsSet != null) {
                    // The DNS check means the header cannot vouch for a listed host unless that
                    // host maps to the connecting address.
                    if (portsSet.contains(port==null? "NULL" : port) && resolvesTo(host, request.getRemoteAddr())) {
                        logger.debug("Succeeded, host:port value \""+host+":"+(port==null?"80":port)+"\" is trusted.");
                        return true;
                    }
                    logger.debug("Failed, host:port value \""+host+":"+(port==null?"80":port)+"\" is not trusted.");
                }
                else {
                    logger.debug("Failed, host:port value \""+host+":"+(port==null?"80":port)+"\" cannot be tested due to unavailable matching list, please contact the administrator.");
                }
            }
            // Reached unmatched only when neither an IP nor a host entry was ever added.
            if (!isMatched) {
                logger.debug("Authentication failed due to incomplete server configuration, please contact the administrator.");
            }
            return false;
        }

        //  true if the named host resolves to the address the request came from
        private boolean resolvesTo (String host, String remoteAddr) {
            // Any lookup failure, such as an unknown host, leaves the result false.
            try {
                InetAddress remote = InetAddress.getByName(remoteAddr);
                for (InetAddress a : InetAddress.getAllByName(host)) {
                    if (a.equals(remote)) return true;
                }
            } catch (Exception e) {}
            return false;
        }
    }
    
    public void init(FilterConfig config) throws ServletException {
        super.init (config);
    }

	public void destroy() {
    }

    /**
     * getSession() creates an HTTP session when none exists, so this never sees a null session.
     */
    private Object getUserInfoFromSession (HttpServletRequest req, String infoName) {
        HttpSession session = req.getSession();
        return session.getAttribute(infoName);
    }

    private String getUserInfoFromRequestHeader (HttpServletRequest req, String infoName) {
        return req.getHeader(infoName);
    }

    private String getUserInfoFromRequestParameter (HttpServletRequest req, String infoName) {
        return req.getParameter(infoName);
    }

    /**
     * Tries the context, then its parent; exceptions from either lookup are dropped, and null
     * comes back when neither has the bean.
     */
    private Object getService(ApplicationContext appContext, String serviceName) {
        Object service = null;
        try {
            service = appContext.getBean(serviceName);
        } catch (Exception e) {}
        if (service == null) {
            try {
                service = appContext.getParent().getBean(serviceName);
            } catch (Exception e) {}
        }
        return service;
    }

    protected void onDoFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        ApplicationContext appContext = SpringApplicationContext.getContext();
        // A null lookup result leaves the field null, so the lookup is tried again on the next
        // request.
        if(localSessionService == null){   
            localSessionService = (SessionServiceInterface) getService(appContext,"localSessionService");
        }
        if(urlGenerator == null){
            urlGenerator = (UrlGeneratorInterface) getService(appContext,"svcs.urlGenerator");
        }
        // Tells downstream failures, which are rethrown, from this filter's own failures, which
        // fall back to passing the request on.
        boolean chainCalled = false;
        try {
        try {
            HttpServletRequest req = (HttpServletRequest) request;

            logger.info(" ");
            logger.info("****************** session: " + req.getSession().getId()) ;
            logger.info("****************** request: "
                    + req.getRequestURL().toString() + "?" + req.getQueryString());
            String nextUrl = getUserInfoFromRequestParameter(req, "jsr168url");
            if (nextUrl != null) {
                logger.info("****************** nexturl: " + nextUrl);
            }
            logger.info(" ");

            DashboardServices ds = DashboardServices.getInstance();

            String jsr168=req.getParameter("jsr168");
            if (jsr168 == null) {
                // Any URI containing displayDashboard.do counts, wherever it appears.
                if (req.getRequestURI().indexOf("displayDashboard.do")>=0) {
                    //  can be normal sh/bi call or attempted jsr168 call without token

                    //  give a chance to proceed as normal web call
                    if (request.getParameter("saspfs_sessionrequest") == null) {
                        sendReturnMessage(response, "UNAUTHORIZED_CALL");
                        return;
                    }
                }
                chainCalled = true;
                chain.doFilter(request, response);
                return;
            }

            //  one time override of trusted domain/urls
            if (!isSoftwareComponentOverride) {
                String val=null;
                // Only a non-null configured value replaces the injected domain; lookup errors
                // keep the old value.
                try {val = appConfig.getMidTierTrustedDomain();if (val != null) {trustedDomain=val;}} catch(Exception ignored){}
                val=null;
                try {
                    val = appConfig.getMidTierTrustedURLs();
                    if (val != null) {
                        trustedCallers = new TrustedCaller();
                        String urlArray[] = val.split(",");
                        for (int i=0; i<urlArray.length; i++) {
                            String url=urlArray[i].trim();
                            if (url.length()>0)
                                trustedCallers.addURL(url.toLowerCase());
                        }
                    }
                } catch(Exception ignored){}
                // Set even when both lookups failed, so the override is never retried.
                isSoftwareComponentOverride = true;
            }

            String user =
                    getUserInfoFromRequestParameter(req, "jsr168user");

            String sessId = null;

            if (user != null) {

                logger.debug("Call from JSR168 portlet requesting WIP session for user \""+user+"\".");
                // The trust check comes before any user or session work.
                if (!isAgentCallFromHost (req)) {
                    logger.debug("Authentication failed, returning UNAUTHORIZED_CALL response");
                    sendReturnMessage(response, "UNAUTHORIZED_CALL");
                    return;
                }
                logger.debug("Authentication succeeded, proceeding to create WIP session.");
                
                SessionContextInterface sci = null;
                try {
                    // create a temporary session, using fake authenticated useridentity
                    // (without actually seeking credential from sas metadata server)
                    UserContextInterface userContext = localUserService.getUser(user);
                    String ticket=null;
                    AuthenticationClient client=null;
                    
                    // A user already known to the local service skips ticket creation, leaving
                    // client and ticket null.
                    if (userContext == null) {
                        TrustedUserFactory tuf = new TrustedUserFactory (localUserService);
                        tuf.setDomain (trustedDomain);
                        try {
                            userContext = tuf.create(user);
                        }
                        catch (Exception uie) {
                            logger.warn("Failed to authenticate user "+user+".", uie);
                            throw uie;
                        } 
                        
                        // ticket ensures a logon to WIP app
                        // client retains id to the temporary sas metadata session
                        // bearing their id of the user interacting with this WIP session.                     
                        try {
                            String logonApp = appConfig.getSASLogonApplicationName();
                            // The logon URL comes from the configured logon application name with
                            // empty extra arguments.
                            String casUrl=urlGenerator.generateExternalUrl(logonApp, "", "");
                            // A generated identity of the new user is used for the logon, so no
                            // password comes from the request.
                            UserIdentityInterface uii = userContext.getAuthServer().generatePassword(null);
                            client = new AuthenticationClient(casUrl);
                            client.logon((String)uii.getPrincipal(), (String)uii.getCredential());
                                                        
                            // Stored in the holder so later requests of this session can read the
                            // client back.
                            AuthenticationClientHolder.set(client);
    						String url = getUserInfoFromRequestParameter(req, "jsr168url");
    						ticket = client.acquireTicket(url, true);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                    
                    // create the session
                    sci = localSessionService.newSessionContext(userContext);

                    // 将“saspfs_sessionrequest”传递到session里
                    String sessionRequest=request.getParameter("saspfs_sessionrequest");
                    // The client (null for already known users) and the session-request value are
                    // kept on the session context for later requests.
                    sci.setAttribute("_bidAuthClient_", client);
                    sci.setAttribute("_bidSessionRequest_", sessionRequest);
                    // The lock is stored on the context so the killsession path can release it
                    // with the same object.
                    Object lock = sci.lock("BID_JSR168");
                    sci.setAttribute("_lock_bid_", lock);

                    if (sci != null) {
                        sessId = sci.getEntityKey();
                        logger.debug("Created new WIP session, id = "+sessId);
                        HttpSession session = req.getSession();
                        session.setAttribute("jsr168context", userContext);

                        // Reply is two lines, the session id line then "ticket=" plus the ticket,
                        // which string concatenation prints as "null" for known users.
                        sendReturnMessage(response, "com.ralnoro.bip.sessionid=" + sessId+
                                System.getProperty("line.separator")+"ticket="+ticket);
                        return;
                    }
                }
                catch (Exception e) {
                    // Any failure in user, logon, ticket or session creation ends as an
                    // ERROR_GET_SESSION reply.
                    logger.debug("New WIP session failed, returning ERROR_GET_SESSION response.");
                    sendReturnMessage(response, "ERROR_GET_SESSION");
                    return;
                }
            }

            // look up the session id: request parameters first, then the http session, then the header
            SessionContextInterface existingSci = null;
            boolean isError = false;
            try {
                        HttpSession session = req.getSession();
            	        // Lookup order: the bip session id parameter, the saspfs parameter, the
            	        // HTTP session attribute, then the request header.
            	        sessId = getUserInfoFromRequestParameter(req, "com.ralnoro.bip.sessionid");
            	        if (sessId == null)
                	        sessId = getUserInfoFromRequestParameter(req, "saspfs_sessionid");
            	        if (sessId == null) {
                    	        Object sess = getUserInfoFromSession(req, "saspfs_sessionid");
                    	        if (sess != null) {
                        		// The session attribute may hold either the id text or a session
                        		// context whose entity key is the id.
                        		if (sess.getClass() == String.class)
                            		sessId = (String) sess;
                        		else
                            		sessId = ((SessionContextInterface) sess).getEntityKey();
                    	        }
            	        }
            	        if (sessId == null)
            	                sessId = getUserInfoFromRequestHeader(req, "saspfs_sessionid");
            	        if (sessId == null)
            	                isError = true;
            	        else {
            	                // Saving the id in the HTTP session lets later requests of this
            	                // browser session omit it.
            	                session.setAttribute("saspfs_sessionid", sessId);
                	        AuthenticationClient client = AuthenticationClientHolder.get();
                	        // When the holder is empty, the client saved on the session context at
                	        // creation is put back.
                	        if (client == null) {
                    		JSR168Util jsr168Util = JSR168Util.getInstance();
                    		SessionContextInterface sci = jsr168Util.getSessionContext (sessId);
                    		client = (AuthenticationClient)sci.getAttribute("_bidAuthClient_");
                    		AuthenticationClientHolder.set(client);
                	        }
            	        }
            }
            catch (Exception e) {
            	// An id found before the failure is kept, so the request can still go on.
            	isError = true;
            }

            // if no session id was found, try using the sessionid passed as URL arg (killSession)
            if (isError && sessId == null) {
            	sessId = request.getParameter("com.ralnoro.bip.sessionid");
            	if(sessId == null) {
                	sendReturnMessage(response, "ERROR_GET_SESSION");
                	return;
            	}
        	}

            String killSession = request.getParameter("killsession");
            // Only the exact value "true" ends a session.
            if (killSession != null && "true".equals(killSession)) {
                logger.debug("JSR168 call to kill WIP session "+sessId);
                // Ending a session needs the same trusted-caller check as creating one.
                if (!isAgentCallFromHost (req)) {
                    sendReturnMessage(response, "UNAUTHORIZED_CALL");
                    return;
                }

                SessionContextInterface sci = null;
                try {
                    // The session context is fetched with the unrestricted user context; a failed
                    // lookup leaves it null.
                    sci = (existingSci!=null)? existingSci : localSessionService.getSessionContext(ds.getUnrestrictedUC(),sessId);
                } catch (Exception ignored) {}
                if (sci != null ) {
                    try {
                        Object lock = sci.getAttribute("_lock_bid_");
                        // Releases the lock taken under "BID_JSR168" when the session was created.
                        sci.unlock(lock);
                    } catch(Exception ignored) {}
                    try {
                        HttpServletResponse resp = (HttpServletResponse) response;
                        // Example: with key K, the target is the dashboard root plus
                        // "Logoff?saspfs_sessionid=K&com.ralnoro.bip.sessionid=K".
                        String logoffUrl = ds.getDashboardRoot()
                                + "Logoff?" + "saspfs_sessionid" + "="
                                + sci.getEntityKey()
								+ "&" + "com.ralnoro.bip.sessionid" + "="
								+ sci.getEntityKey();
                        // Invalidating first drops the stored session id and jsr168context before
                        // the redirect.
                        req.getSession().invalidate();
                        resp.sendRedirect(logoffUrl);
                        return;
                    } catch (Exception ignored) {}
                }
                // When the context cannot be found the response is left empty.
                return;
            } else {
            	logger.debug("JSR168 call to get content using WIP session "+sessId);
            	// Display requests need a trusted caller even when a session id is present.
            	if (req.getRequestURI().indexOf("displayDashboard.do")>=0) {
            		if (!isAgentCallFromHost (req)) {
            			sendReturnMessage(response, "UNAUTHORIZED_CALL");
            			return;
            		}
            	}
            	chainCalled = true;
            	chain.doFilter(request, response);
            	return;
            }

        }
        catch (Exception e) {
            // Errors from the chain itself are rethrown; errors in this filter's own steps let the
            // request through unfiltered.
            if (chainCalled)
                throw e;
            chain.doFilter(request, response);
            return;
        }
        }
        catch (Throwable e) {
                throw e;
        }
    }

    /**
     * A caller-type header equal to BIDASHMID, ignoring case, is checked by address only; any
     * other caller must pass the full header-and-DNS check.
     */
    private boolean isAgentCallFromHost (HttpServletRequest request) {
        String sharepoint = request.getHeader("sas_sharepoint");
        if ( sharepoint != null && "BIDASHMID".equalsIgnoreCase(sharepoint))
            return trustedCallers.isTrustedAddress(request);
        return trustedCallers.isValid(request);
    }

    /**
     * Writes the message as one line, flushes and closes the writer; write errors are ignored, and
     * callers return right after without calling the chain.
     */
    private void sendReturnMessage(ServletResponse response, String message) {
        try {
            PrintWriter writer = response.getWriter();
            writer.println(message);
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
        }
    }

}
