/*
 * Answers batched candidate requests by fetching indicator data for all of a request's refs in one
 * remote RPC call. Each result becomes an IndicatorEventCandidate, and a missing or null result
 * marks the ref as failed. init resolves the endpoint, logoff URL, requestor type and batch limit,
 * and takes a cache from the Spring context. Calls run under the requesting principal's session
 * through a per-principal client wrapper held in that cache. A shared unrestricted wrapper is used
 * when there is no principal or no user context for it. getIndicators escalates on failure: first
 * it rebuilds the wrapper, then it also flushes the user context before a final try.
 */
package com.ralnoro.bi.dashboard.egfhandlers;

import com.ralnoro.bi.dashboard.alert.IndicatorDTOAlerts;
import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.eventgen.AbstractEventCandidateRequestHandler;
import com.ralnoro.bi.eventgen.Axis2RPCInvocationException;
import com.ralnoro.bi.eventgen.BasicCandidateRequestResponse;
import com.ralnoro.bi.eventgen.CandidateRequest;
import com.ralnoro.bi.eventgen.CandidateRequestResponse;
import com.ralnoro.bi.eventgen.EventCandidate;
import com.ralnoro.bi.eventgen.EventCandidateRef;
import com.ralnoro.bi.eventgen.EventCandidateRequestHandlerConfig;
import com.ralnoro.bi.eventgen.EventGenUtil;
import com.ralnoro.bi.eventgen.Impersonator;
import com.ralnoro.bi.eventgen.RPCServiceClientWrapper;
import com.ralnoro.bi.eventgen.RequestingContext;
import com.ralnoro.bi.eventgen.SessionContextCreationException;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.List;

import javax.xml.namespace.QName;

public class IndicatorRequestHandler extends AbstractEventCandidateRequestHandler {

	private static Logger logger = Logger.getLogger(IndicatorRequestHandler.class);

	/**
	 * Shared by every request that lacks a usable principal. It is created on demand and replaced
	 * after a failed call.
	 */
	private RPCServiceClientWrapper unrestrictedClientWrapper = null;
	private EventCandidateRequestHandlerConfig config = null;
	private ConfigurationServiceInterface confSvc = null;
	private String svcEndpoint = null;
	private ServicesFacadeInterface _services = null;
	private Cache clientWrapperCache = null;
	private String logoffUrl = null;
	/**
	 * Holds the most recent request; it is set before processing, so it holds the request even
	 * when processing then fails.
	 */
	private CandidateRequest curReq = null;

	public void init(EventCandidateRequestHandlerConfig config,
			ConfigurationServiceInterface cs,
			ServicesFacadeInterface services,
			String username,
			String password ) 
	{
		this.config = config;
		this.confSvc = cs;
		this._services = services;
		if (config != null) {
			setRequestorType(config.getRequestorType());
			this.svcEndpoint = EventGenUtil.resolveSvcEndpoint(cs, config.getEndpointSoftwareComponentName(),
					config.getServiceEndpointUrl());
			this.logoffUrl = EventGenUtil.resolveSvcEndpoint(cs, config.getEndpointSoftwareComponentName(),
					"/PortletLogoff.do");
			
			Integer maxNumRequestsToBatch = config.getMaxNumRequestsToBatch();
			// When the limit is not configured, the base class setting is left as it is.
			if (maxNumRequestsToBatch != null) {
				setMaxNumRequestsToBatch(maxNumRequestsToBatch.intValue());
			}
		}

		// clientWrapperCache is a map from Principal to RPCServiceClientWrapper
		CacheFactory cacheFactory = (CacheFactory)SpringApplicationContext.getBean("cacheFactory");
		this.clientWrapperCache = cacheFactory.getCache("rpcServiceClientWrapper");
	}

	public CandidateRequestResponse doCandidateRequest(CandidateRequest candidateReq) {
		
		// A null request or ref list yields null rather than an empty response.
		if (candidateReq == null || candidateReq.getEventCandidateRefs() == null) {
			return null;
		}
		curReq = candidateReq;

		BasicCandidateRequestResponse reqResponse = new BasicCandidateRequestResponse();
		reqResponse.setCandidateRequest(candidateReq);
		
		try {
			
			List refs = candidateReq.getEventCandidateRefs();
			RequestingContext reqCtx = candidateReq.getRequestingContext();
			String principal = (reqCtx != null ? reqCtx.getPrincipal() : null);

			// ids and locs are parallel to refs, so index i of the service answer is matched back
			// to ref i.
			String[] ids = new String[refs.size()];
			ObjectLocation[] locs = new ObjectLocation[refs.size()];			
			for (int i = 0; i < ids.length; i++) {
				EventCandidateRef ref = (EventCandidateRef)refs.get(i);
				String id = ref.getId();
				ids[i] = id;
				locs[i] = ref.getLocation();
			}

			IndicatorDTOAlerts[] indicatorDTOs = getIndicators(ids, locs, principal, reqCtx != null && reqCtx.isUser());
			// A null answer produces a response with neither candidates nor failed refs.
			if (indicatorDTOs != null) {
				for (int i = 0; i < ids.length; i++) {
					// If the service returns fewer DTOs than ids, the trailing refs get a null DTO
					// and are marked failed. For example, 3 refs and 2 DTOs leave ref 2 failed.
					// Extra DTOs are ignored.
					EventCandidateRef ref = (i < refs.size() ? (EventCandidateRef)refs.get(i) : null);
					IndicatorDTOAlerts indicatorDTO = (i < indicatorDTOs.length ? indicatorDTOs[i] : null);

					// All candidates share the configured default type.
					String candidateType = config.getDefaultEventCandidateType();
					if ((indicatorDTO != null) && (!indicatorDTO.getIsNull())) {
						EventCandidate eventCandidate = new IndicatorEventCandidate(ref, candidateType, indicatorDTO);
						reqResponse.addEventCandidate(ref, eventCandidate, CandidateRequestResponse.STATUS_SUCCESS);
					} else {
						reqResponse.addFailedCandidateRef(ref);
					}
				}
			}


		} catch (Throwable t) {
			logger.warn("Error getting and processing indicators: " + t.getLocalizedMessage());
			logger.debug("", t);
		} 
		return reqResponse;
	}

	/**
	 * Looks up the cached wrapper for the principal. flushCache discards it, and flushUserCtx is
	 * passed to the impersonator so a fresh login can be forced. A new wrapper is cached under the
	 * principal. Null is returned when no user context exists, which sends the caller to the admin
	 * wrapper.
	 */
	private RPCServiceClientWrapper getClientWrapperForPrincipal(String principal, boolean isUser, 
			boolean flushCache, boolean flushUserCtx) throws Exception
	{
		Impersonator impersonator = Impersonator.getInstance();
		
		RPCServiceClientWrapper clientWrapper = (RPCServiceClientWrapper)clientWrapperCache.get(principal);
		if (flushCache && clientWrapper != null) {
			logger.debug("Flushing client wrapper for principal " + principal);
			clientWrapper = null;
			clientWrapperCache.remove(principal);
		}
		if (clientWrapper == null) {    
			// login the user and get a clientWrapper
			UserContextInterface userCtx = impersonator.getUserContextForPrincipal(principal, isUser, flushUserCtx);
			if (userCtx == null) {
				return null;
			}
			clientWrapper = EventGenUtil.makeAuthenticatedServiceClientWrapper(svcEndpoint, userCtx, _services, logoffUrl);
			clientWrapperCache.put(principal, clientWrapper);
		}
		return clientWrapper;
	}

	private IndicatorDTOAlerts[] getIndicators( String[] ids, ObjectLocation[] locs, String principal, boolean isUser) throws Exception {

		RPCServiceClientWrapper clientWrapper = null;
		boolean isAdminWrapper = false;
		Impersonator impersonator = Impersonator.getInstance();
		if (principal != null) {
			clientWrapper = getClientWrapperForPrincipal(principal, isUser, false, false);
		} 
		// Reached with no principal, or when the principal has no user context.
		if (clientWrapper == null) {
			// The call does not have a valid authenticated user so use an unrestricted administrator
			if (this.unrestrictedClientWrapper == null) {
				UserContextInterface userCtx = impersonator.getUnrestrictedUserContext();
				this.unrestrictedClientWrapper = EventGenUtil.makeAuthenticatedServiceClientWrapper(svcEndpoint, userCtx, _services, logoffUrl);
			}
			clientWrapper = this.unrestrictedClientWrapper;
			isAdminWrapper = true;
		}
		if (clientWrapper == null) {
			return null;
		}

		Class[] returnTypes = new Class[]{IndicatorDTOAlerts[].class};

		QName opGetIndicators = new QName("http://remotesvcs.dashboard.bi.ralnoro.com", "getAlertIndicators");

		// The principal is passed to the service as well, and may be null on the admin path.
		Object[] getIndicatorsParams = new Object[]{ids, locs, principal};
		Object[] responseWrapper = null;
		boolean sccException = false;
		boolean sccExceptionRetry = false;

		// Only these two exception types are absorbed here; anything else propagates to
		// doCandidateRequest.
		try {
			responseWrapper = EventGenUtil.invokeRPCBlockingAuthenticated(clientWrapper, opGetIndicators, getIndicatorsParams, returnTypes);
		} catch (Axis2RPCInvocationException e) {
			logger.debug("Couldn't getIndicatorDTO because of Axis fault, going to try resetting sessionWrapper", e);
		} catch (SessionContextCreationException e) {
			sccException = true;
			logger.debug("Couldn't getIndicatorDTO because of SessionContextException, going to try resetting sessionWrapper", e);
		}

		// Second attempt. The admin path builds a new wrapper from a fresh unrestricted context.
		// The principal path drops the cached wrapper, and flushes the user context only when the
		// first failure was a session-context error.
		if (responseWrapper == null) {
			if (isAdminWrapper) {
				UserContextInterface userCtx = impersonator.getUnrestrictedUserContext();
				this.unrestrictedClientWrapper = EventGenUtil.makeAuthenticatedServiceClientWrapper(svcEndpoint, userCtx, _services, logoffUrl);
				clientWrapper = this.unrestrictedClientWrapper;		
			} else {
				clientWrapper = getClientWrapperForPrincipal(principal, isUser, true, sccException);
			}

			try {
				responseWrapper = EventGenUtil.invokeRPCBlockingAuthenticated(clientWrapper, opGetIndicators, getIndicatorsParams, returnTypes);
			} catch (SessionContextCreationException e) {
				// A repeated session-context error, or one on the admin path, ends the retries.
				// Only a principal whose first failure was an Axis fault earns a third try.
				if (sccException) {
					logger.warn("Couldn't getIndicatorDTO after flushing user context and resetting the client Wrapper.  Giving up. ");
					logger.debug("Stack trace is:", e);
				} else if (isAdminWrapper){
					logger.warn("Couldn't getIndicatorDTO after resetting client Wrapper.  Admin wrapper - Giving up. ");
					logger.debug("Stack trace is:", e);
				} else {
					sccExceptionRetry = true;
					logger.debug("Couldn't getIndicatorDTO because of SessionContextException, flushing user context and trying one more time ", e);
				}
			} catch (Exception e) {
				logger.warn("Unable to getIndicatorDTO after resetting the clientWrapper. Giving up.");
				logger.debug("Stack trace is: ", e);
			}
		}

		// Third attempt flushes both the cached wrapper and the user context.
		if ((responseWrapper == null) && sccExceptionRetry) {
			clientWrapper = getClientWrapperForPrincipal(principal, isUser, true, true);
			try {
				responseWrapper = EventGenUtil.invokeRPCBlockingAuthenticated(clientWrapper, opGetIndicators, getIndicatorsParams, returnTypes);
			} catch (Exception e) {
				logger.warn("Unable to getIndicatorDTO after resetting user context and clientWrapper. Giving up.");
				logger.debug("Stack trace is: ", e);
			}
		}
		if (responseWrapper == null) {
			return null;
		}
		Object[] response = (Object[])responseWrapper[0];

		if (response != null) {
			// Copies element by element so the caller gets a typed IndicatorDTOAlerts array.
			IndicatorDTOAlerts[] dtos = new IndicatorDTOAlerts[response.length];
			for (int i = 0; i < response.length; i++) {
				dtos[i] = (IndicatorDTOAlerts)response[i];
			}
			return dtos;
		} else {
			return null;
		}

	}

	public CandidateRequest getCurrentCandidateRequest() {
		return curReq;
	}
}
