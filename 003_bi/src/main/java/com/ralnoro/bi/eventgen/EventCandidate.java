/*
 * Contract for a generated candidate that exposes its originating ref and a type string.
 */
package com.ralnoro.bi.eventgen;

public interface EventCandidate {
	public EventCandidateRef getEventCandidateRef();
	public String getType();
}
