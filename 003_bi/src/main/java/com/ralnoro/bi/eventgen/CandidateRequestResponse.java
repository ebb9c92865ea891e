package com.ralnoro.bi.eventgen;

import java.util.List;

/**
 * A CandidateRequestResponse is a simple data container for use as the
 * resulting candidate request response from implementors.
 *  
 */
public interface CandidateRequestResponse {
	/**
	 * Codes a response reports per ref; unknown is the fallback for refs with no recorded code.
	 */
	public final static int STATUS_UNKNOWN = -1;
	public final static int STATUS_SUCCESS = 0;
	public final static int STATUS_ERROR_SHOULD_RETRY = 1;
	public final static int STATUS_ERROR_SHOULD_NOT_RETRY = 2;
	
	public CandidateRequest getCandidateRequest();
	
	public List getEventCandidateRefs();

	public List getEventCandidates();
	
	public List getFailedEventCandidateRefs();
	
	public void markProcessingComplete();
}
