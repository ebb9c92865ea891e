/*
 * Plain ref implementation holding an id, a location, a request handler id and a requesting
 * context, plus a status that starts at WAITING_FOR_REQUESTOR. Equality ignores status, location
 * and timestamps: two refs are equal when id, handler id and requesting context each match, and
 * null matches only null. setStatus stamps the change time, which callers can read next to the
 * creation time.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

public class BasicEventCandidateRefImpl implements EventCandidateRef {
	RequestingContext reqCtx = null;
	int status = WAITING_FOR_REQUESTOR;
	long creationTimestamp;
	long statusChangeTimestamp;
	String requestHandlerId = null;
	String id = null;
	ObjectLocation loc = null;

	public BasicEventCandidateRefImpl(String id, ObjectLocation loc,
			String requestHandlerId, RequestingContext reqCtx) {
		this.id = id;
		this.loc = loc;
		this.requestHandlerId = requestHandlerId;
		this.reqCtx = reqCtx;
		// The two timestamps come from separate clock reads and can differ by a millisecond.
		creationTimestamp = System.currentTimeMillis();
		statusChangeTimestamp = System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public ObjectLocation getLocation() {
		return loc;
	}
	
	public void setLocation(ObjectLocation loc) {
		this.loc = loc;
	}

	public String getRequestHandlerId() {
		return this.requestHandlerId;
	}
	
	public long getCreationTimestamp() {
		return creationTimestamp;
	}
	
	public long getStatusChangeTimestamp() {
		return statusChangeTimestamp;
	}
	public void setRequestingContext(RequestingContext reqCtx) {
	    this.reqCtx = reqCtx;
	}
	public RequestingContext getRequestingContext() {
		return reqCtx;
	}

	public boolean equals(Object o) {
		// Only another BasicEventCandidateRefImpl can be equal, although equalsIgnoreStatus
		// accepts any EventCandidateRef.
		if ((o == null) || !(o instanceof BasicEventCandidateRefImpl))
			return false;

		BasicEventCandidateRefImpl otherRef = (BasicEventCandidateRefImpl)o;

		return equalsIgnoreStatus(otherRef);
	}

	/**
	 * Refs with the same id and handler id but different contexts get the same hash and are told
	 * apart by equals.
	 */
	public int hashCode() {
		// Only the String fields are hashed, which keeps the result consistent with equals.
		int result = (id == null) ? 0 : id.hashCode();
		return 31 * result + ((requestHandlerId == null) ? 0 : requestHandlerId.hashCode());
	}
	
	public boolean equalsIgnoreStatus(EventCandidateRef otherRef) {
		// Each field passes when both values are null, or when equals holds in both directions.
		// For example, id "a" against null fails because "a".equals(null) is false.
		if (!(((id == null) && (otherRef.getId() == null)) ||
				(((id == null) || id.equals(otherRef.getId())) &&
				((otherRef.getId() == null) || otherRef.getId().equals(id)))))
			return false;

		if (!(((requestHandlerId == null) && (otherRef
				.getRequestHandlerId() == null))
				|| (((requestHandlerId == null) || requestHandlerId
						.equals(otherRef.getRequestHandlerId()))
				&& ((otherRef.getRequestHandlerId() == null) || otherRef
						.getRequestHandlerId().equals(requestHandlerId)))))
			return false;

		// The requesting context is compared with its own equals, so its notion of equality
		// decides whether two refs match.
		if (!(((reqCtx == null) && (otherRef
				.getRequestingContext() == null))
				|| (((reqCtx == null) || reqCtx.equals(otherRef
						.getRequestingContext()))
				&& ((otherRef.getRequestingContext() == null) || otherRef
						.getRequestingContext().equals(reqCtx)))))
			return false;

		return true;
	}

	/**
	 * Setting the same status again still moves the change timestamp forward.
	 */
	public void setStatus(int status) {
		this.status = status;
		this.statusChangeTimestamp = System.currentTimeMillis();
	}

	public int getStatus() {
		return status;
	}

	public String toString() {
		return "referenceId: " + id + ", requestHandlerId: " + requestHandlerId
				+ ", requestingContext: " + reqCtx +
				", status: " + status;
	}
}
