/*
 * Stand-in for the outside platform: sends events.
 */
package com.ralnoro.svcs.events.client.senders;

import com.ralnoro.svcs.events.alerts.SimpleAlertableEvent;

public interface EventSenderInterface
{
    void send(SimpleAlertableEvent event);
}
