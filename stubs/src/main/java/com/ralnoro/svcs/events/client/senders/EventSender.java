/*
 * Stand-in for the outside platform: the event sender, in memory. It keeps the events sent in this process (and
 * logs each with the indicator and subscriber its conditions name and the sizes of its notification variables) and
 * matches each against the alerts registered in this process: an alert of the event's name whose conditions the
 * event's values meet (a condition the event carries no value for is not checked; an event without alertable
 * conditions meets no alert) gives its subscriber a notification.
 */
package com.ralnoro.svcs.events.client.senders;

import com.ralnoro.svcs.alerts.client.Alert;
import com.ralnoro.svcs.alerts.client.AlertCondition;
import com.ralnoro.svcs.alerts.client.AlertsService;
import com.ralnoro.svcs.events.alerts.SimpleAlertableEvent;
import com.ralnoro.svcs.notifications.client.AlertNotification;
import com.ralnoro.svcs.notifications.client.AlertNotificationService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EventSender implements EventSenderInterface
{
    private static final List<SimpleAlertableEvent> SENT = new ArrayList<SimpleAlertableEvent>();

    public void send(SimpleAlertableEvent event)
    {
        synchronized (SENT) {
            SENT.add(event);
        }
        Map<String, Object> values = event.getAlertableConditions();
        Logger.getLogger(EventSender.class).info("Event " + event.getEventName() + " received for " + values.get("IndicatorId")
            + ", subscriber " + values.get("Subscriber") + ", variables " + event.getNotificationVariables());
        if (values.isEmpty()) {
            return;
        }
        for (Alert alert : AlertsService.registered()) {
            if (!event.getEventName().equals(alert.getEventName())) {
                continue;
            }
            boolean met = true;
            for (AlertCondition c : alert.getConditions()) {
                if (values.containsKey(c.getName()) && !c.isMetBy(values.get(c.getName()))) {
                    met = false;
                    break;
                }
            }
            if (met) {
                AlertNotificationService.add(alert.getSubscriber(),
                    new AlertNotification(event.getEventName(), alert.getName(), alert.getTargetParams(), new Date()));
            }
        }
    }

    public static List<SimpleAlertableEvent> sent()
    {
        synchronized (SENT) {
            return new ArrayList<SimpleAlertableEvent>(SENT);
        }
    }
}
