/*
 * Holds one alert setup for an indicator: its gauge conditions, subscribers and notification
 * settings. The two lists are untyped, and AlertsManager and AlertConfigInfo cast their elements
 * to GaugeAlertCondition and Subscriber.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

import java.util.ArrayList;

public class AlertConfig extends DashboardFrameworkEntity {
    private ArrayList gaugeAlertConditions = null;
    /**
     * Null by default; AlertsManager registers nothing for a config whose subscriber list is null.
     */
    private ArrayList subscribers = null;
    private NotificationConfig notificationConfig = null;

    public void setGaugeAlertConditions(ArrayList gaugeAlertConditions) {
        this.gaugeAlertConditions = gaugeAlertConditions;
    }
    public ArrayList getGaugeAlertConditions() {
        return gaugeAlertConditions;
    }

    public NotificationConfig getNotificationConfig() {
        return notificationConfig;
    }
    public void setNotificationConfig(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public ArrayList getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(ArrayList subscribers) {
        this.subscribers = subscribers;
    }
}
