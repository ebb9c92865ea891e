/*
 * Stand-in for the outside platform: an event that alerts are matched against (its name and the values of its
 * alertable conditions), with the template and variables for its notifications.
 */
package com.ralnoro.svcs.events.alerts;

import com.ralnoro.svcs.events.client.messages.NotificationVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAlertableEvent
{
    private final String eventName;
    private Map<String, Object> alertableConditions = new HashMap<String, Object>();
    private String notificationTemplate;
    private final List<NotificationVariable> notificationVariables = new ArrayList<NotificationVariable>();

    public SimpleAlertableEvent(String eventName)
    {
        this.eventName = eventName;
    }

    public String getEventName()
    {
        return eventName;
    }

    public Map<String, Object> getAlertableConditions()
    {
        return alertableConditions;
    }

    public void setAlertableConditions(HashMap<String, Object> conditions)
    {
        this.alertableConditions = conditions == null ? new HashMap<String, Object>() : conditions;
    }

    public void setNotificationTemplate(String template)
    {
        this.notificationTemplate = template;
    }

    public void addNotificationVariable(NotificationVariable variable)
    {
        notificationVariables.add(variable);
    }

    public List<NotificationVariable> getNotificationVariables()
    {
        return notificationVariables;
    }
}
