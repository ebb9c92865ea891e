package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.mock.DashboardServicesMock;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.io.File;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.exolab.castor.mapping.Mapping;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.xml.sax.InputSource;

public class EventGenUtil {

    private static Logger logger = Logger.getLogger(EventGenUtil.class);

    private static String CONFIG_CASTOR_PATH = "com/ralnoro/bi/eventgen/config/";

    /**
     * Loads every listed Castor mapping into one Mapping, in order, using the class loader of the
     * given object so its own resources are found.
     */
    public static Mapping getMapping(Object object, String[] mappings) {
        ClassLoader cl = object.getClass().getClassLoader();

        Mapping mapping = new Mapping();

        for (String mappingFile : mappings) {
            String castorMapping = null;
            // A "path=" prefix means a full classpath resource; otherwise the name is resolved
            // under CONFIG_CASTOR_PATH. For example "path=a/b.xml" loads "a/b.xml", while "b.xml"
            // loads "com/ralnoro/bi/eventgen/config/b.xml".
            if (mappingFile.startsWith("path=")) {
                castorMapping = mappingFile.substring(5);
            } else {
                castorMapping = CONFIG_CASTOR_PATH + mappingFile;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Getting mapping stream: " + castorMapping);
            }
            InputStream mappingIn = cl.getResourceAsStream(castorMapping);

            // Run castor initialization
            mapping.loadMapping(new InputSource(mappingIn));
        }

        return mapping;
    }

    public static String resolveSvcEndpoint(ConfigurationServiceInterface cs, String componentName, String svcEndpointUrl) {
        String retval = null;

        // A null or blank component name means svcEndpointUrl is used as given, with no registry
        // lookup.
        if ( (componentName == null) || componentName.trim().length() == 0) {
            retval = svcEndpointUrl;
        } else {
            String retUrl = null;
            ApplicationRegistration registration = null;
            try {
                registration = cs.getRegistration(componentName);
            } catch (IllegalStateException e) {
                logger.error("Couldn't find Software Component: " + componentName);
                // Null tells the caller the component could not be resolved; an unregistered
                // component gives null as well.
                return null;
            }
            if (registration == null) {
                return null;
            } 
            retUrl = registration.getUrl();

			DashboardServicesMock ds = (DashboardServicesMock) DashboardServicesMock.getInstance();
			String secureHostPortOverride = ds.getSecureHostPortOverride();
			if (secureHostPortOverride != null) {
				retUrl = geBaseUrlOverride(secureHostPortOverride, retUrl);
			    System.out.println(EventGenUtil.class.getName() + ": set secureHostPortOverride:" + secureHostPortOverride);
			    System.out.println(EventGenUtil.class.getName() + ": using :" + retUrl);

			}

			// One trailing slash is dropped so joining with an endpoint path that starts with "/"
			// gives no "//".
			retUrl = retUrl.endsWith("/") ? retUrl.substring(0, retUrl.length() - 1) : retUrl;
            retval = retUrl + svcEndpointUrl;
        }
        return retval;
    }

    public static RPCServiceClientWrapper makeAuthenticatedServiceClientWrapper(String svcEndpoint,
            UserContextInterface clientUserContext, ServicesFacadeInterface services, String logoffUrl) throws Exception {

        RPCServiceClient serviceClient = null;

        serviceClient = new RPCServiceClient(null, null);

        Options options = serviceClient.getOptions();
        options.setCallTransportCleanup(true);

        options.setProperty(org.apache.axis2.transport.http.HTTPConstants.CHUNKED, false);
        options.setProperty(org.apache.axis2.transport.http.HTTPConstants.HTTP_PROTOCOL_VERSION, org.apache.axis2.transport.http.HTTPConstants.HEADER_PROTOCOL_10);

        // Get HTTP proxy server host/port from JVM system properties and configure the RPCServiceClient 
        // so it can connect to external systems through a proxy server
        // E.g. -Dhttp.proxyServer=proxy.example -Dhttp.proxyPort=3128
        String proxyServer = System.getProperty("http.proxyServer");
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 80 is used when the proxy port property is absent or not a number; no proxy is set
        // unless http.proxyServer is present.
        int proxyPortNum = 80;
        if (proxyServer != null) {
            if (proxyPort != null) {
                try {
                    proxyPortNum = Integer.parseInt(proxyPort);
                } catch (NumberFormatException e) {
                    // Do nothing, use port 80 if proxyPort is not a valid number 
                }
            }
            HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
            proxyProperties.setProxyName(proxyServer);
            proxyProperties.setProxyPort(proxyPortNum);
            options.setProperty(HTTPConstants.PROXY, proxyProperties);
        }
        EndpointReference targetEPR = new EndpointReference(svcEndpoint);


        options.setManageSession(true);
        

        // If there is an HTTP cookie name to use for the web service call, have the web service client invoke it, e.g. JSESSIONID
        DashboardServicesMock ds = (DashboardServicesMock) DashboardServicesMock.getInstance();
        String sessionCookieName = ds.getSessionCookieName();
        if (sessionCookieName != null) {
            options.setProperty("customCookieID", sessionCookieName);
            System.out.println(EventGenUtil.class.getName() + ": set customCookieID:" + sessionCookieName);

        }

        // A timeout of zero or less leaves the Axis2 default in place.
        long webServiceTimeout = ds.getWebServiceTimeout();
        if (webServiceTimeout > 0) {
            options.setTimeOutInMilliSeconds(webServiceTimeout);
        }

        options.setTo(targetEPR);

        return new RPCServiceClientWrapper(clientUserContext, services, serviceClient, logoffUrl);
    }

    /**
     * Returns null for a null wrapper. An exception other than AxisFault or
     * SessionContextCreationException is logged at debug level and swallowed, so the result is
     * then null.
     */
    public static Object[] invokeRPCBlockingAuthenticated(RPCServiceClientWrapper wrapper, QName call, Object[] params,
            Class[] returnTypes) throws Axis2RPCInvocationException, SessionContextCreationException {
        if (wrapper == null) {
            return null;
        }

        RPCServiceClient serviceClient = wrapper.getRPCServiceClient();

        Object[] responseWrapper = null;
        // The original endpoint is saved so the per-call ticket URL is never left on the client;
        // the finally block puts it back.
        EndpointReference origERef = serviceClient.getOptions().getTo();
        long webServiceTimeout = serviceClient.getOptions().getTimeOutInMilliSeconds();

		try {
			// Point the endpoint reference at a URL carrying a CAS proxy ticket
			// obtained from the mock metadata user's security context.
			HTTPContentStreamer streamer = HTTPContentStreamer.getInstance();

			// Get the link from the original web service endpoint reference
			String link = origERef.getAddress();

			SecurityContext metadataUserSecurityContext = streamer.getMetadataUserSecurityContext();
			Authentication auth = metadataUserSecurityContext.getAuthentication();
			// Only CAS authentication can supply a proxy ticket; any other token type aborts the
			// call.
			if (!(auth instanceof CasAuthenticationToken)) {
			    throw new RuntimeException("ERROR: Authentication token is of wrong type: " + auth.getClass());
			}
			CasAuthenticationToken casAuth = (CasAuthenticationToken)auth;

			// The proxy ticket is requested for the exact original address, so the service
			// validates against that same URL before "?ticket=" is appended.
			String proxyTicket = casAuth.getAssertion().getPrincipal().getProxyTicketFor(link);
			String remoteUrl = link + "?ticket=" + proxyTicket;
			serviceClient.getOptions().setTo(new EndpointReference(remoteUrl));

			if (logger.isDebugEnabled()) {
				logger.debug("invoking - " + call.getLocalPart() + ", timeout=" + webServiceTimeout);
			}
            responseWrapper = serviceClient.invokeBlocking(call, params, returnTypes);
            if (logger.isDebugEnabled()) {
                logger.debug("done invoking - " + call.getLocalPart());
            }
        } catch (Exception ae) {
            logger.debug("Exception invoking " + call.getLocalPart() + ", which may be ok if session timed out: " + ae.getMessage());
            if (ae instanceof AxisFault) {
                throw new Axis2RPCInvocationException(((AxisFault) ae));
            } else if (ae instanceof SessionContextCreationException) {
                throw (SessionContextCreationException) ae;
            }
            return responseWrapper;
        } finally {
            // Restore target endpoint, in case we'll need it next time
            serviceClient.getOptions().setTo(origERef);

            // Stateless wrappers drop their session after every call, whether it succeeded or
            // failed.
            if (wrapper.isStateless()) {
                wrapper.destroySession();
            }
        }

        return responseWrapper;
    }
    
    /**
     * Appends the platform separator only when missing, so calling this repeatedly is harmless; a
     * null path throws.
     */
    public static String fixDirPath(String curPath) {
		if (!curPath.endsWith(File.separator)) {
			curPath += File.separator;
		}
		return curPath;
	}

	private static String geBaseUrlOverride(String overrideHostPort,
			String baseUrl) {
		StringBuffer retval = new StringBuffer();
		String protocol = baseUrl.substring(0,
				baseUrl.indexOf("://") + 3);
		int pos1 = baseUrl.indexOf("/", protocol.length());
		String servletContextPath = pos1 >= 0 ? baseUrl.substring(pos1) : "";
		retval.append(protocol).append(overrideHostPort)
				.append(servletContextPath);
		return retval.toString();
	}

	/**
	 * Limits the number of times a warning is issued to the logger, to make sure the log is not flooded.
	 * The first attempt is always warned about, and after that a warning is issued every frequency attempts;
	 * other attempts are only logged at debug level.
	 */
	public static void limitRepeatedWarnings(Logger logger, String msg, int attempt, int frequency) {
		
		if (logger == null) {
			return;
		}
		
		if (attempt == 1) {
			// No matter what, record the first attempt warning
			logger.warn(msg);
		} else if ((attempt % frequency) == 0) {
			// Issue the warning every frequency attempts
			logger.warn(msg);
		} else {
			// Record the action only in debug mode, so it does not interfere with normal operations
			if (logger.isDebugEnabled()) {
				logger.debug(msg);
			}
		}	
	}
}
