/*
 * Stand-in for the outside platform: an alert a subscriber registered: when an event of its name meets its
 * conditions, the subscriber gets a notification.
 */
package com.ralnoro.svcs.alerts.client;

import java.util.ArrayList;
import java.util.List;

public class Alert
{
    private final String eventName;
    private final String subscriber;
    private final short deliveryType;
    private final String name;
    private final String targetDirective;
    private final String targetParams;
    private final List<AlertCondition> conditions;
    private String application;
    private String targetUrl;
    private short subscriberType;
    private int notificationHoldInterval;

    public Alert(String eventName, String subscriber, short deliveryType, String name, String targetDirective,
        String targetParams, List<AlertCondition> conditions)
    {
        this.eventName = eventName;
        this.subscriber = subscriber;
        this.deliveryType = deliveryType;
        this.name = name;
        this.targetDirective = targetDirective;
        this.targetParams = targetParams;
        this.conditions = conditions == null ? new ArrayList<AlertCondition>() : conditions;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getSubscriber()
    {
        return subscriber;
    }

    public String getName()
    {
        return name;
    }

    public String getTargetParams()
    {
        return targetParams;
    }

    public List<AlertCondition> getConditions()
    {
        return conditions;
    }

    public void setApplication(String application)
    {
        this.application = application;
    }

    public void setTargetUrl(String targetUrl)
    {
        this.targetUrl = targetUrl;
    }

    public void setSubscriberType(short subscriberType)
    {
        this.subscriberType = subscriberType;
    }

    public void setNotificationHoldInterval(int notificationHoldInterval)
    {
        this.notificationHoldInterval = notificationHoldInterval;
    }
}
