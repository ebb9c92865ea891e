/*
 * Adds a heartbeat interval in milliseconds, 180000 by default, to the secure service client
 * config.
 */
package com.ralnoro.bi.eventgen;

public class EventCandidateRefHandlerConfig extends
		SecureSasServiceClientConfig {

	// heartbeat default interval is 3 mins
	private long heartbeatInterval = 3 * 60 * 1000;

	public long getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setHeartbeatInterval(long heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

}
