/*
 * Callback told, with no arguments, that items were enqueued.
 */
package com.ralnoro.bi.eventgen;

public interface EventCandidateRefEnqueueListener {
	public void itemsEnqueued();
}
