/*
 * Contract for a reference to a tracked candidate: its id, location, handler id, requesting
 * context, status and timestamps. Status codes 0 to 4 run from waiting for a requestor, through
 * being requested and being processed, to success or failure.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

public interface EventCandidateRef {
	public static final int WAITING_FOR_REQUESTOR = 0;
	public static final int BEING_REQUESTED = 1;
	public static final int BEING_PROCESSED = 2;
	public static final int PROCESSING_COMPLETE_SUCCESS = 3;
	public static final int PROCESSING_COMPLETE_FAILED = 4;

	public String getId();
	public ObjectLocation getLocation();
	public String getRequestHandlerId();
	public void setRequestingContext(RequestingContext reqCtx);
	public RequestingContext getRequestingContext();
	public boolean equals(Object o);
	public boolean equalsIgnoreStatus(EventCandidateRef otherRef);
	public void setStatus(int status);
	public int getStatus();
	public String toString();
	public long getCreationTimestamp();
	public long getStatusChangeTimestamp();
}
