/*
 * Holds one alert's setup as three plain references: the gauge conditions that trigger it, how
 * notification is configured, and who receives it. Every field starts null, and each setter stores
 * the caller's object as given, so callers share the list instances with this object.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.List;

import com.ralnoro.bi.dashboard.alert.Subscriber;

public class AlertConfig extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setGaugeAlertConditions is called, so readers of getGaugeAlertConditions
     * must handle null as well as an empty list.
     */
    private List<GaugeAlertCondition> gaugeAlertConditions = null;
    private NotificationConfig notificationConfig = null;
    private List<Subscriber> subscribers = null;

    public AlertConfig() {
        super();
    }


    public void setGaugeAlertConditions(List<GaugeAlertCondition> gaugeAlertConditions) {
        this.gaugeAlertConditions = gaugeAlertConditions;
    }


    public List<GaugeAlertCondition> getGaugeAlertConditions() {
        return gaugeAlertConditions;
    }


    public NotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public void setNotificationConfig(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }


    public void setSubscribers(List<Subscriber> subscribers) {
        this.subscribers = subscribers;
    }


    public List<Subscriber> getSubscribers() {
        return subscribers;
    }
}
