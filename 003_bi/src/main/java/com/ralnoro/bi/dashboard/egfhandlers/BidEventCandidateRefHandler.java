/*
 * Polls a remote dashboard service over Axis2 RPC for indicator refs changed since a timestamp,
 * and turns each one into an event candidate ref that carries the context of the principal who
 * requested it. init resolves the service endpoint and logoff URL through the configuration
 * service, then obtains a user context: the configured admin login if there is one, otherwise an
 * unrestricted context. getEventCandidateList delegates the remote call to
 * getCandidateIndicatorList. That method builds the authenticated client wrapper from userContext
 * on demand, rebuilds both when the context is destroyed, and retries once with a fresh
 * unrestricted context when the call fails. userContext and clientWrapper are mutable state kept
 * between polls, so init must run before the first poll.
 */
package com.ralnoro.bi.dashboard.egfhandlers;

import com.ralnoro.bi.dashboard.common.DashboardEntityRequestRef;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.eventgen.BasicEventCandidateRefImpl;
import com.ralnoro.bi.eventgen.EventCandidateRefHandler;
import com.ralnoro.bi.eventgen.EventCandidateRefHandlerConfig;
import com.ralnoro.bi.eventgen.EventGenUtil;
import com.ralnoro.bi.eventgen.Impersonator;
import com.ralnoro.bi.eventgen.RPCServiceClientWrapper;
import com.ralnoro.bi.eventgen.RequestingContext;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.springframework.context.ApplicationContext;

public class BidEventCandidateRefHandler implements EventCandidateRefHandler {

	private static Logger logger = Logger.getLogger(BidEventCandidateRefHandler.class);

	ApplicationContext ctx = null;
	private EventCandidateRefHandlerConfig config = null;
	private String svcEndpoint = null;
	/**
	 * Built on demand from userContext and cleared whenever that context is replaced, so the next
	 * poll rebuilds it against the current session.
	 */
	private RPCServiceClientWrapper clientWrapper = null;
	private boolean engageSecurity;	
	private ServicesFacadeInterface services;
	private UserContextInterface userContext = null;
	private String logoffUrl = null;

	public BidEventCandidateRefHandler() {
	}

	public String getId() {
		// Null until init has run with a non-null config.
		return (this.config != null ? this.config.getId() : null);
	}

	public void init(EventCandidateRefHandlerConfig config, ConfigurationServiceInterface cs,
			ServicesFacadeInterface services) {
		this.config = config;
		this.services = services;
		// With a null config the endpoint and logoff URL stay null, but a user context is still
		// obtained below.
		if (config != null) {
			this.svcEndpoint = EventGenUtil.resolveSvcEndpoint(cs, config.getEndpointSoftwareComponentName(),
					config.getServiceEndpointUrl());
			this.logoffUrl = EventGenUtil.resolveSvcEndpoint(cs, config.getEndpointSoftwareComponentName(),
					"/PortletLogoff.do");
		}
		this.initUserContext();
	}

	/**
	 * Tries the configured admin login first, passing false as the second argument. If the login
	 * is absent or the lookup throws, it falls back to the unrestricted context. Both failures are
	 * only logged, so userContext can remain null afterwards.
	 */
	private void initUserContext() {
		Impersonator impersonator = Impersonator.getInstance();
		String adminUserLogin = null;
		if (this.config != null) {
			adminUserLogin = this.config.getAdminUserLogin();
		}
		if (adminUserLogin != null) {
			try {
				this.userContext = impersonator.getUserContextForLogin(adminUserLogin, false);
			} catch (Exception e) {
				logger.warn("Exception getting UserContext for login: " + adminUserLogin, e);
			}
		}
		// Also reached when the admin lookup threw, because userContext was never assigned in that
		// case.
		if (userContext == null) { 
			try {
				this.userContext = impersonator.getUnrestrictedUserContext();
			} catch (Exception e) {
				logger.warn("Can't get unrestricted user context: " + e.getMessage());
			}
		}
	}
	
	public long getHeartbeatInterval() {
		if (this.config != null) {
			return this.config.getHeartbeatInterval();
		} else {
			// Default heartbeat is 3 * 60 * 1000 = 180000 ms, which is three minutes.
			return 3 * 60 * 1000L;
		}
	}

	private List getCandidateIndicatorList(long sinceTimestamp, DashboardEntityRequestRef[] ofTheseRefs) {

		try {
			Impersonator impersonator = Impersonator.getInstance();

			// The wrapper is authenticated with the old context, so both are dropped before the
			// context is re-resolved.
			if (userContext.isDestroyed()) {
				logger.debug("heartbeat userContext is destroyed - flushing userContext and wrapper");
				userContext = null;
				clientWrapper = null;		// clientWrapper uses the userContext, lose it too
				initUserContext();
			}

			// authenticate the client wrapper using the user context if we don't have one.
			if (clientWrapper == null) {
				clientWrapper = EventGenUtil.makeAuthenticatedServiceClientWrapper(
						this.svcEndpoint, userContext, services, logoffUrl);
			}

			// A single return type makes the service answer arrive in responseWrapper[0] as an
			// array.
			Class[] returnTypes = new Class[] { DashboardEntityRequestRef[].class };

			QName opGetCandidateIndicatorList = new QName("http://remotesvcs.dashboard.bi.ralnoro.com",
					"getCandidateIndicatorList");

			Object[] getCandidateIndicatorListParams = new Object[1];
			getCandidateIndicatorListParams[0] = new Long(sinceTimestamp);

			Object[] responseWrapper = null;
			try {
				responseWrapper = EventGenUtil.invokeRPCBlockingAuthenticated(clientWrapper,
						opGetCandidateIndicatorList, getCandidateIndicatorListParams, returnTypes);
			} catch (Exception e) {
				// A failed first call is not fatal: the code makes one retry under a new
				// unrestricted session.
				logger.debug("Got exception invoking services call, trying again with new session", e.getCause());
				UserContextInterface newCtx = null;
				if (newCtx == null) {
					try {
						newCtx = impersonator.getUnrestrictedUserContext();
					} catch (Exception e1) {
						logger.warn("Couldn't get new unrestricted UserContext", e1);
					}
				}
				// The retry keeps the new context and wrapper for later polls. An exception thrown
				// by the retry is caught by the outer Throwable handler, which returns null.
				if (newCtx != null) {
					userContext = newCtx;
					clientWrapper = EventGenUtil.makeAuthenticatedServiceClientWrapper(
							this.svcEndpoint, newCtx, services, logoffUrl);
					responseWrapper = EventGenUtil.invokeRPCBlockingAuthenticated(
							clientWrapper, opGetCandidateIndicatorList, getCandidateIndicatorListParams, returnTypes);
				}
			}

			if (responseWrapper == null) {
				logger.debug("getCandidateIndicatorList() is returning a null response");
				return null;
			}
			Object[] response = (Object[]) responseWrapper[0];
			logger.debug("getCandidateIndicatorList(" + sinceTimestamp + ") answered "
					+ (response == null ? "null" : response.length + " refs"));
			if (response != null) {			
				List refsList = new ArrayList();
				for (int i = 0; i < response.length; i++) {
					DashboardEntityRequestRef curRef = (DashboardEntityRequestRef) response[i];
					refsList.add(curRef);
				}	
				return refsList;
			} else {
				return null;
			}
		} catch (Throwable fault) {
			logger.warn("Error getting Candidate Indicator List: " + fault.getMessage());
			logger.debug("", fault);
			return null;

		}
	}

	public List getEventCandidateList(Long sinceTimestamp, String type, List restrictedToList) {
		try {
			// A null timestamp becomes 0, which asks for every ref since the epoch.
			long t = (sinceTimestamp != null ? sinceTimestamp.longValue() : 0);

			List indicatorRefs = getCandidateIndicatorList(t, null);
			// Null from the lookup is passed straight to the caller rather than turned into an
			// empty list.
			if (indicatorRefs == null) {
				return null;
			}
			ArrayList eventCandidateRefs = new ArrayList();
			Iterator itor = indicatorRefs.iterator();
			while (itor.hasNext()) {
				DashboardEntityRequestRef ref = (DashboardEntityRequestRef) itor.next();
				String principal = ref.getRequestingPrincipal();
				RequestingContext reqCtx = null;
				// With no principal a default RequestingContext is used. A principal whose type is
				// "user" gets a false second argument. Any other type, null included, gets true;
				// for example, type "group" maps to (principal, true).
				if (principal == null) {
					reqCtx = new RequestingContext();
				}
				else {
					String reqPrincipalType = ref.getRequestingPrincipalType();
					if ("user".equals(reqPrincipalType)) {
						reqCtx = new RequestingContext(principal, false);
					} else {
						reqCtx = new RequestingContext(principal, true);
					}
				}
				// Every candidate ref gets the same type string, whatever the type argument was.
				BasicEventCandidateRefImpl eventCandidateRef = new BasicEventCandidateRefImpl(
						ref.getId(), ref.getLocation(), "sas.bid.indicator", reqCtx);
				eventCandidateRefs.add(eventCandidateRef);
			}
			return eventCandidateRefs;
		} catch (Exception ex) {
			if (ex instanceof AxisFault) {
				AxisFault aF = (AxisFault)ex;
				logger.warn("AxisFault getting Event Candidate List: " + aF.getReason());
				logger.warn(aF.getLocalizedMessage());
			} else {
				logger.warn("Exception getting Event Candidate List: " + ex.getLocalizedMessage());
			}
			logger.debug("", ex);
			return null;
		}
	}

}
