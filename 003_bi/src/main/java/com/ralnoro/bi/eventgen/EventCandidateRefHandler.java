/*
 * Contract for a handler that is initialised with its config, the configuration service and a
 * services facade. It builds candidate lists for a topic, a subscription type and a list, and
 * reports its id and heartbeat interval.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.List;

public interface EventCandidateRefHandler {
    public void init(EventCandidateRefHandlerConfig config,
            ConfigurationServiceInterface configService,
            ServicesFacadeInterface servicesFacade);

    public List getEventCandidateList(Long topicId, String subscriptionType, List obList);

    public long getHeartbeatInterval();

    public String getId();
}
