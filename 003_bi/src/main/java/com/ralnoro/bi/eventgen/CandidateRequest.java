/*
 * Pairs a requesting context with the refs requested under it. Both are fixed at construction, and
 * the list is kept as passed.
 */
package com.ralnoro.bi.eventgen;

import java.util.List;

public class CandidateRequest {
	private RequestingContext reqCtx = null;
	private List refs = null;
	
	public CandidateRequest(RequestingContext reqCtx, List refs) {
		this.reqCtx = reqCtx;
		this.refs = refs;
	}
	
	public RequestingContext getRequestingContext() {
		return reqCtx;
	}

	public List getEventCandidateRefs() {
		return refs;
	}
}
