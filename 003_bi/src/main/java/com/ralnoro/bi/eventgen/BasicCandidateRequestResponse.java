/*
 * Gathers the outcome of one candidate request: the request, the candidates produced with a status
 * code for each ref, and the refs that failed. Refs serve as hash map keys, so the ref type's
 * equals and hashCode decide which entries match. markProcessingComplete writes the final status
 * back onto each ref object.
 */
package com.ralnoro.bi.eventgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A BasicCandidateRequestResponse is a simple data container for use as the
 * resulting candidate request response from implementors.
 *  
 */
public class BasicCandidateRequestResponse implements CandidateRequestResponse {
	
	private CandidateRequest candidateReq = null;
	private int requestStatusCode = CandidateRequestResponse.STATUS_UNKNOWN;
	private List eventCandidateRefs = null;
	private HashMap eventCandidateRefsToCandidatesMap = new HashMap();
	private HashMap eventCandidateRefsToStatusMap = new HashMap();
	private List eventCandidates = new java.util.ArrayList();
	private List failedEventCandidateRefs = new java.util.ArrayList();

	public CandidateRequest getCandidateRequest() {
		return candidateReq;
	}
	
	public void setCandidateRequest(CandidateRequest candidateReq) {
		this.candidateReq = candidateReq;
	}
	
	/**
	 * A ref never passed to addEventCandidate reports STATUS_UNKNOWN (-1).
	 */
	public int getRefStatusCode(EventCandidateRef ref) {
		Integer statusCode = (Integer)eventCandidateRefsToStatusMap.get(ref);
		if (statusCode == null)
			return CandidateRequestResponse.STATUS_UNKNOWN;
		else
			return statusCode.intValue();
	}
	
	public void markProcessingComplete() {
		if (eventCandidates != null) {
			Iterator itor = eventCandidates.iterator();
			while (itor.hasNext()) {
				EventCandidate candidate = (EventCandidate)itor.next();
				// A null candidate is skipped, so its ref keeps its current status. For each other
				// candidate, the ref it returns is marked a success, not the key given to
				// addEventCandidate.
				if (candidate != null) {
					EventCandidateRef ref = candidate.getEventCandidateRef();
					ref.setStatus(EventCandidateRef.PROCESSING_COMPLETE_SUCCESS);
				}
			}			
		}
		// Failed refs are marked after the successful ones, so a ref found in both ends as
		// PROCESSING_COMPLETE_FAILED.
		if (failedEventCandidateRefs != null) {
			Iterator itor = failedEventCandidateRefs.iterator();
			while (itor.hasNext()) {
				EventCandidateRef ref = (EventCandidateRef)itor.next();
				ref.setStatus(EventCandidateRef.PROCESSING_COMPLETE_FAILED);
			}
		}
	}
	
	public List getEventCandidateRefs() {
		// Returns the refs of the request, not those added here, or null when no request has been
		// set.
		if (candidateReq == null)
			return null;
		else
			return candidateReq.getEventCandidateRefs();
	}

	public void addEventCandidate(EventCandidateRef ref,
			EventCandidate candidate, int statusCode) {
		// Null candidates are still added to the list but get no map entry. The status is recorded
		// either way, and adding the same ref again overwrites its status.
		eventCandidates.add(candidate);
		if (candidate != null) {
			eventCandidateRefsToCandidatesMap.put(ref, candidate);
		}
		eventCandidateRefsToStatusMap.put(ref, new Integer(statusCode));
	}

	public List getEventCandidates() {
		return eventCandidates;
	}
	
	public void addFailedCandidateRef(EventCandidateRef ref) {
		failedEventCandidateRefs.add(ref);
	}
	
	public List getFailedEventCandidateRefs() {
		return failedEventCandidateRefs;
	}
}
