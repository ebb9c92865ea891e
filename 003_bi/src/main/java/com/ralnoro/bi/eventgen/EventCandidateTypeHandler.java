package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.events.client.senders.EventSenderInterface;

/**
 * Interface for those components that can generate custom
 * events such as notifications and the like for their
 * associated EventCandidate type. 
 *
 */

public interface EventCandidateTypeHandler {
	/**
	 * Called before use; the config store is passed so the handler can load its own settings.
	 */
	void init(ConfigurationServiceInterface configSvc, ServicesFacadeInterface services,
			EventCandidateTypeHandlerConfig config, LocalStore configStore);
	/**
	 * Invoked by EventGenerator for candidates whose type matches getType.
	 */
	public void processEventCandidate(EventCandidate eventCandidateResponse);
	public String getType();
	public void setEventSender(EventSenderInterface meSender);
}
