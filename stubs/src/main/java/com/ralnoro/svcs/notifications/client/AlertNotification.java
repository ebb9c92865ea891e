/*
 * Stand-in for the outside platform: a notification a subscriber got because an event met an alert.
 */
package com.ralnoro.svcs.notifications.client;

import java.util.Date;

public class AlertNotification
{
    private final String eventName;
    private final String description;
    private final String targetParms;
    private final Date createdOn;

    public AlertNotification(String eventName, String description, String targetParms, Date createdOn)
    {
        this.eventName = eventName;
        this.description = description;
        this.targetParms = targetParms;
        this.createdOn = createdOn;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getTargetParms()
    {
        return targetParms;
    }

    public Date getCreatedOn()
    {
        return createdOn;
    }
}
