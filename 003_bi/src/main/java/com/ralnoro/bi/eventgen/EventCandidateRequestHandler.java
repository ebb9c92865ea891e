package com.ralnoro.bi.eventgen;

import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

/**
 * Interface for those components that can request further information 
 * about EventCandidateRef instances. In particular, these components
 * implement a doCandidateRequest for each different type of
 * EventCandidateRef available within the EventGen framework. 
 * These components are meant to supply the dashboard framework with
 * EventCandidates which are objects that are inputs to the mapping of menu items
 * to specific business events. 
 *
 */

public interface EventCandidateRequestHandler extends PoolableRequestor {
	/**
	 * Called for each ref taken from the manager's queue; any candidates in the response are
	 * handed back through processEventCandidates.
	 */
	public CandidateRequestResponse doCandidateRequest(CandidateRequest ecRequest)
	    throws CandidateRequestException;
	    
	
	/**
	 * Gives the handler the manager it pulls refs from and reports results to.
	 */
	public void setEventCandidateRequestManager(EventCandidateRequestManager mgr);
	/**
	 * The username and password come from the admin identity for DefaultAuth, or the alternate
	 * auth domain if that has none.
	 */
	public void init(EventCandidateRequestHandlerConfig config,
	    ConfigurationServiceInterface cs, ServicesFacadeInterface services,
		String username, String password);
}
