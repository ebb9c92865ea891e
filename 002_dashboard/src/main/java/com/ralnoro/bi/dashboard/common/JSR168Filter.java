/*
 * Guards requests that carry a jsr168 parameter, while other requests go straight down the chain
 * unless they target displayDashboard.do without a saspfs_sessionrequest parameter. On the first
 * jsr168 request, the trusted domain and trusted caller list are read from appConfig, and the
 * inner TrustedCaller table then backs every isAgentCallFromHost check. A jsr168user request from
 * a trusted caller opens a remote session and answers with its key as one text line. Other jsr168
 * requests resolve a session ID from parameters or HTTP session attributes, install a
 * SecurityContext, and then either end the session with a logoff redirect or touch it and continue
 * the chain. Each refusal or error is a single-line text body written by sendReturnMessage.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.framework.webapp.servlet.OncePerRequestFilter;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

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

public class JSR168Filter extends OncePerRequestFilter implements Filter {

    private static Logger logger = Logger.getLogger(JSR168Filter.class);

    /**
     * Null until setTrustedURLs or the first jsr168 request builds it; while null,
     * isAgentCallFromHost rejects every caller.
     */
    private TrustedCaller trustedCallers;
    /**
     * Domain handed to TrustedUserFactory when a requested user has no local context; a non-null
     * appConfig value replaces the injected one.
     */
    private String trustedDomain;
    private AppConfig appConfig;
    /**
     * Set after the first jsr168 request has read appConfig, so those settings are read once per
     * filter instance and later changes are not picked up.
     */
    private boolean isSoftwareComponentOverride = false;

    private UserServiceInterface localUserService;
    private UserServiceInterface remoteUserService;
    private SessionServiceInterface remoteSessionService;
    private ConfigurationServiceInterface configurationService;

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setLocalUserService(UserServiceInterface us) {
        this.localUserService = us;
    }

    public void setRemoteUserService(UserServiceInterface us) {
        this.remoteUserService = us;
    }

    public void setRemoteSessionService(SessionServiceInterface ss) {
        this.remoteSessionService = ss;
    }

    public void setConfigurationService(
            ConfigurationServiceInterface configurationService) {
        this.configurationService = configurationService;
    }

    public void setTrustedAuthenticationDomain(String domain) {
        this.trustedDomain = domain;
    }

    // Trusted mid tiers' root URLs
    public void setTrustedURLs(List<String> servers) {

        // Builds a new table, dropping any earlier entries; lowercasing matches the lowercased
        // remote host and header values used in lookups.
        trustedCallers = new TrustedCaller();
        for (int i = 0; i < servers.size(); i++)
            trustedCallers.addURL(servers.get(i).toLowerCase());
    }

    /**
     * Table of trusted addresses, each mapped to its allowed ports, where a missing port or port
     * 80 is stored as "NULL". The two flags record whether any IP entry and any host-name entry
     * were added, and they decide which checks isValid runs.
     */
    class TrustedCaller {
        boolean isIPExist = false;
        boolean isHostExist = false;
        /**
         * One matcher is reset for each address in addURL instead of compiling the pattern per
         * call.
         */
        Matcher ipMatcher;
        private Map<String, Set<String>> trustedUrls = new HashMap<>();
        
        public TrustedCaller() {
            // matches dotted IPv4 addresses
            Pattern ipPattern = Pattern
                    .compile("(((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?))");
            // Bound to an empty string only so that reset(addr) can supply each real address
            // later.
            ipMatcher = ipPattern.matcher("");
        }

        public void addURL(String url) {
            int pos = url.indexOf("://");
            if (pos > 0)
                url = url.substring(pos + 3);

            String addr;
            String port = null;
            // Splits on the first colon, so "web01" and "web01:80" both end up as addr "web01"
            // with port "NULL" and share one entry.
            pos = url.indexOf(':');
            if (pos < 0)
                addr = url;
            else {
                addr = url.substring(0, pos);
                port = url.substring(pos + 1);
            }

            ipMatcher.reset(addr);
            boolean isIP = ipMatcher.matches();
            if (!isIPExist && isIP)
                isIPExist = true;
            if (!isHostExist && !isIP)
                isHostExist = true;

            // port == null means default port(80)
            Set<String> portsSet = trustedUrls.get(addr);
            if (portsSet == null) {
                portsSet = new HashSet<>();
                trustedUrls.put(addr, portsSet);
            }
            // Duplicate ports collapse in the set; several URLs for one address add their ports to
            // the same set.
            portsSet.add(port == null || "80".equals(port) ? "NULL" : port);
        }

        /**
         * Accepts when either the remote IP or the lowercased remote host name is a key, ignoring
         * ports and needing no header; used only for the header path in isAgentCallFromHost.
         */
        boolean isKnownSource(HttpServletRequest request) {
            String raddr = request.getRemoteAddr();
            if (raddr != null && trustedUrls.get(raddr) != null)
                return true;
            String rhost = request.getRemoteHost();
            return rhost != null && trustedUrls.get(rhost.toLowerCase()) != null;
        }

        /**
         * A non-empty sas_jsr168_call header is required first. With IP entries, a keyed remote
         * address succeeds regardless of header content. With host entries, the header is parsed
         * as host[:port], and the host must be keyed, the port must be in its set, and the host
         * must resolve to the remote address.
         */
        public boolean isValid(HttpServletRequest request) {
            String xhost = request
                    .getHeader("sas_jsr168_call");

            logger
                    .debug("Authenticating caller source, searching call token.");
            if (xhost == null || xhost.length() == 0) {
                logger.debug("Caller source authentication failed!");
                return false;
            }

            boolean isMatched = false;
            // isMatched records that at least one check ran, so it stays false only when the table
            // is empty.
            if (isIPExist) {
                isMatched = true;
                String raddr = request.getRemoteAddr();
                logger.debug("Caller source authentication succeeded,"
                        + " testing matching for IP \"" + raddr + "\".");
                if (trustedUrls.get(raddr) != null) {
                    logger.debug("Succeeded, IP \"" + raddr
                            + "\" is trusted.");
                    return true;
                }
                logger.debug("Failed, IP \"" + raddr
                        + "\" is not trusted.");
            }

            if (isHostExist) {
                isMatched = true;
                String host = null;
                String port = null;

                // Example: header "Web01:80" gives host "web01" and port null, looked up as
                // "NULL"; "web01:" also becomes null because an empty port counts as the default.
                xhost = xhost.toLowerCase();
                int pos = xhost.indexOf(':');
                pos = xhost.indexOf(':');
                if (pos < 0)
                    host = xhost;
                else {
                    host = xhost.substring(0, pos);
                    port = xhost.substring(pos + 1);
                    if (port.length() == 0 || "80".equals(port))
                        port = null; // use default port(80)
                }

                logger.debug("Caller source authentication succeeded,"
                        + " testing matching for host:port value \"" + host + ":" + (port == null ? "80" : port )
                        + "\".");
                Set<String> portsSet = trustedUrls.get(host);
                if (portsSet != null) {
                    // Example: table {"web01": {"8080"}} and header "web01:8080" pass only if one
                    // of the addresses web01 resolves to equals getRemoteAddr().
                    if (portsSet
                            .contains(port == null ? "NULL" : port) && resolvesTo(host, request.getRemoteAddr())) {
                        logger
                                .debug("Succeeded, host:port value \""
                                        + host + ":" + (port == null ? "80" : port )
                                        + "\" is trusted.");
                        return true;
                    }
                    logger
                            .debug("Failed, host:port value \""
                                    + host + ":" + (port == null ? "80" : port )
                                    + "\" is not trusted.");
                } else
                    logger
                            .debug("Failed, host:port value \""
                                    + host + ":" + (port == null ? "80" : port )
                                    + "\" cannot be tested due to unavailable matching list,"
                                    + " please contact the administrator.");
            }

            // Reached with isMatched false only when addURL was never called on this table.
            if (!isMatched)
                logger
                        .debug("Authentication failed due to incomplete server configuration,"
                                + " please contact the administrator.");

            return false;
        }

        // true if the named host resolves to the address the request came from
        private boolean resolvesTo(String host, String remoteAddr) {
            // Compares every address the host resolves to with the remote address; any exception,
            // such as an unknown host, falls through to false.
            try {
                InetAddress remote = InetAddress.getByName(remoteAddr);
                for (InetAddress a : InetAddress.getAllByName(host)) {
                    if (a.equals(remote))
                        return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
    	super.init(config);
    }

    public void destroy() {
        // do nothing
    }

    /**
     * chainCalled marks whether the chain has been entered, letting the outer catch tell failures
     * inside the chain from failures in this filter's own checks.
     */
    protected void onDoFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        String sessId;
        boolean chainCalled = false;

        try {
            HttpServletRequest req = (HttpServletRequest) request;
            DashboardServices ds = DashboardServices.getInstance();

            // Bypass all checks unless this is a JSR168 call.
            String jsr168 = req.getParameter("jsr168");
            // Requests without jsr168 skip every trust and session check.
            if (jsr168 == null) {
                if (req.getRequestURI().indexOf("displayDashboard.do") >= 0) {
                    if (request
                            .getParameter("saspfs_sessionrequest") == null) {
                        // This is not a legal call, send a warning back to
                        // client
                        sendReturnMessage(response,
                                "UNAUTHORIZED_CALL");
                        return;
                    }
                }
                chainCalled = true;
                chain.doFilter(request, response);
                return;
            }

            // The optional values are read once; a failing or null read keeps the value from
            // setTrustedAuthenticationDomain or setTrustedURLs.
            if (!isSoftwareComponentOverride) {
                String val = null;

                try {
                    val = appConfig.getMidTierTrustedDomain();
                    if (val != null)
                        trustedDomain = val;
                } catch (Exception e) {
                    // do nothing, this parameter is optional
                }

                val = null;
                try {
                    val = appConfig.getMidTierTrustedURLs();
                    if (val != null) {
                        // Replaces the injected table only when appConfig returns a list. Example:
                        // "a:8080, ,B" yields entries a:8080 and b, with the blank entry skipped.
                        trustedCallers = new TrustedCaller();
                        String[] urlArray = val.split(",");
                        for (int i = 0; i < urlArray.length; i++) {
                            String url = urlArray[i].trim();
                            if (url.length() > 0)
                                trustedCallers.addURL(url.toLowerCase());
                        }
                    }
                } catch (Exception e) {
                    // do nothing, this parameter is optional
                }

                // Set even when both reads failed, so they are not retried.
                isSoftwareComponentOverride = true;
            }

            // Session-creation path, allowed only to trusted callers; every outcome ends the
            // request here without running the chain.
            String user = req.getParameter("jsr168user");
            if (user != null) {
                logger
                        .debug("Call from JSR168 portlet requesting WIP session for user \""
                                + user + "\".");
                if (isAgentCallFromHost(req)) {
                    logger
                            .debug("Authentication succeeded, proceeding to create WIP session.");
                } else {
                    logger
                            .debug("Authentication failed,"
                                    + " returning UNAUTHORIZED_CALL response");
                    sendReturnMessage(response,
                            "UNAUTHORIZED_CALL");
                    return;
                }

                SessionContextInterface sci = null;
                try {

                    UserContextInterface remoteUci = null;
                    // A locally known user is preferred; otherwise the trusted factory creates a
                    // remote user in trustedDomain, and an authentication failure is logged and
                    // rethrown into the catch below.
                    UserContextInterface uci = localUserService.getUser(user);
                    if (uci == null) {
                        TrustedUserFactory tuf = new TrustedUserFactory(
                                remoteUserService);
                        tuf.setDomain(trustedDomain);
                        try {
                            remoteUci = tuf.create(user);
                        } catch (TrustedAuthenticationException tae) {
                            logger.warn("Failed to authenticate user " + user
                                    + ".", tae);
                            throw tae;
                        }
                    } else {
                        // Copy the local user context into a remote one
                        remoteUci = remoteUserService.fromByteArray(uci
                                .toByteArray());
                        uci.destroy();
                    }
                    sci = remoteSessionService.newSessionContext(remoteUci);
                    // The lock is kept as attribute "_lock_bid_" so that the killsession path can
                    // fetch it and unlock the session.
                    Object lock = sci.lock("BID_JSR168");
                    sci.setAttribute("_lock_bid_", lock);
                    if (sci != null) {
                        // get session ID here
                        String skey = sci.getEntityKey();
                        logger.debug("Created new WIP session.");
                        // The body is "com.ralnoro.bip.sessionid=" followed by the session key,
                        // followed by a line terminator from println.
                        sendReturnMessage(response,
                                "com.ralnoro.bip.sessionid" + "=" + skey);
                        return;
                    }
                } catch (Exception e) {
                    // any failure returns an error message
                    logger
                            .debug("New WIP session failed, returning ERROR_GET_SESSION response.");
                    sendReturnMessage(response,
                            "ERROR_GET_SESSION");
                    return;
                }
            }

            // get session id here
            SessionContextInterface _sci = null;
            DashboardContext context = null;
            sessId = null;
            boolean isError = false;
            try {
            	HttpSession session = req.getSession();
            	// Lookup order, first non-null wins: parameter com.ralnoro.bip.sessionid,
            	// parameter saspfs_sessionid, then the HTTP session attributes
            	// sas.framework.SessionEntityKey,
            	// com.ralnoro.services.session.remote.SessionContextInterface and
            	// saspfs_sessionid.
            	sessId = request.getParameter("com.ralnoro.bip.sessionid");
            	if (sessId == null)
            		sessId = request.getParameter("saspfs_sessionid");
            	if (sessId == null) {
            		sessId = (String) session.getAttribute("sas.framework.SessionEntityKey");
            	}
            	if (sessId == null) {
            		sessId = (String) session.getAttribute("com.ralnoro.services.session.remote.SessionContextInterface"); 
            	}
            	if (sessId == null){ 
            		// the attribute holds either the session key or the session context
            		Object sess = session.getAttribute("saspfs_sessionid"); 
            		if (sess != null) {
            			// An exact String class check; any other value is cast to
            			// SessionContextInterface, and a failed cast lands in the catch as an
            			// error.
            			if (sess.getClass() == String.class)
            				sessId = (String) sess;
            			else
            				sessId = ((SessionContextInterface)sess).getEntityKey();
            		}
            	}
            	if (sessId == null)
            		isError = true;
            	else {
            		// create proper session ID
            		int lastChr =  sessId.charAt(sessId.length()-1);
            		if (lastChr == '\n')
            			sessId = sessId.substring(0, sessId.length()-1);
            		
                    // The security context is stored both in the thread holder and in the HTTP
                    // session before getDashboardContext runs.
                    SecurityContext sc = new SecurityContext(sessId);
                    SecurityContextHolder.setSecurityContext(sc);
                    session.setAttribute("waf_security", sc);
            		
    	            // Get dashboard context
    	            context = ds.getDashboardContext((HttpServletRequest)request);
    	            _sci = context.getSharedSessionContext();
    	            // sessId is replaced by the shared session's key, so the later steps work on
    	            // the dashboard's session.
    	            sessId = _sci.getEntityKey();
            	}
            } catch (Exception e) {
            	isError = true;
            }
            // Only a missing ID ends the request; an ID found before a failure is kept, and _sci
            // may then be null.
            if (isError || context == null) {
            	if (sessId == null) {
            		sessId = request.getParameter("com.ralnoro.bip.sessionid");
            		if (sessId == null) {
            			sendReturnMessage(response,
            					"ERROR_GET_SESSION");
            			return;
            		}
            	}
            }
            // Front-end applications can kill backend mid-tier server's session
            // if the call was from a trusted server.
            String killSession = request
                    .getParameter("killsession");
            if (killSession != null && "true".equals(killSession)) {
                logger.debug("JSR168 call to kill WIP session.");

                // verify if request was from a trusted server
                if (!isAgentCallFromHost(req)) {
                    sendReturnMessage(response,
                            "UNAUTHORIZED_CALL");
                    return;
                }

                SessionContextInterface sci = null;
                try {
                    // use local session context if available
                    sci = _sci != null ? _sci : remoteSessionService
                            .getSessionContext(ds.getUnrestrictedUC(), sessId);
                } catch (Exception e) {
                    // return immediately
                }
                if (sci == null)
                    return;

                try {
                    // Releases the lock taken when the session was created through jsr168user;
                    // failures are ignored so logoff still proceeds.
                    Object lock = sci.getAttribute("_lock_bid_");
                    sci.unlock(lock);
                } catch (Exception e) {
                    // ignore any exceptions
                }
                try {
                    HttpServletResponse resp = (HttpServletResponse) response;
                    // Example: with root R and key K the URL is R +
                    // "Logoff?saspfs_sessionid=K&com.ralnoro.bip.sessionid=K".
                    String logoffUrl = ds.getDashboardRoot()
                            + "Logoff?"
                            + "saspfs_sessionid"
                            + "="
                            + sci.getEntityKey()
                            + "&"
                            + "com.ralnoro.bip.sessionid"
                            + "="
                            + sci.getEntityKey();
                    HttpSession session = req.getSession();
                    // The local HTTP session is invalidated before the redirect; any failure here
                    // ends the request without a body.
                    session.invalidate();
                    resp.sendRedirect(logoffUrl);
                    return;
                } catch (Exception e) {
                    // Ignore any errors
                    return;
                }
            } else
                logger.debug("JSR168 call to get content using WIP session.");

            // if a URL is called by javascript outside the MidTier framework
            if (req.getRequestURI().indexOf("displayDashboard.do") >= 0) {
                // displayDashboard.do also needs a trusted caller, even when a session was
                // resolved.
                if (!isAgentCallFromHost(req)) {
                    sendReturnMessage(response,
                            "UNAUTHORIZED_CALL");
                    return;
                }
            }

            // verify if the session is valid, if it is, renew (touch) the map
            // from the MidTier session
            SessionContextInterface sci = null;
            boolean isExpiredTestStart = false;
            try {
                // Touches the session by storing an empty map under the name from
                // saspfs_sessionrequest. A null context from getSessionContext makes setAttribute
                // throw NullPointerException with isExpiredTestStart set, which gives
                // SESSION_EXPIRED. An NPE before that flag is set gives ERROR_GET_SESSION instead.
                String mapname = request
                        .getParameter("saspfs_sessionrequest");
                sci = remoteSessionService.getSessionContext(ds
                        .getUnrestrictedUC(), sessId);
                isExpiredTestStart = true;
                sci.setAttribute(mapname, new HashMap());
            } catch (NullPointerException npe) {
            	if (isExpiredTestStart)
            		sendReturnMessage(response, "SESSION_EXPIRED");
            	else
            		sendReturnMessage(response, "ERROR_GET_SESSION");
                return;
            } catch (Exception e) {
            	// unconfigured WIP session and invalid session are treated as unavailable session
                sendReturnMessage(response, "ERROR_GET_SESSION");
                return;
            }
            // Set before the call so that an exception from downstream is rethrown rather than
            // treated as a filter failure.
            chainCalled = true;
            chain.doFilter(request, response);

        } catch (Exception e) {
            // on any unexpected failure before the chain runs, pass the request on
            if (chainCalled)
                throw e;
            // Failures in this filter's own steps still let the request through; an exception from
            // the chain itself is rethrown instead of running the chain a second time.
            chain.doFilter(request, response);
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * A request whose "sas_sharepoint" header equals BIDASHMID (case ignored) only has to come
     * from a known address or host. Every other request goes through isValid's header token and
     * address checks.
     */
    private boolean isAgentCallFromHost(HttpServletRequest request) {

        if (trustedCallers == null)
            return false;

        // SharePoint calls are accepted from configured mid-tier hosts
        String sharepoint = request.getHeader("sas_sharepoint");
        if (sharepoint != null && "BIDASHMID".equalsIgnoreCase(sharepoint)
                && trustedCallers.isKnownSource(request))
            return true;
        return trustedCallers.isValid(request);

    }

    /**
     * Writes the message and a line terminator, then closes the writer, so nothing more can be
     * written to the response; IOExceptions are swallowed.
     */
    private void sendReturnMessage(ServletResponse response, String message) {
        try {
            PrintWriter writer = response.getWriter();
            writer.println(message);
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
            // ignore error
        }
    }
}
