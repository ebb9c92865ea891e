/*
 * Stand-in for the outside platform: one audit record (who did what to which object, when, and whether it
 * succeeded).
 */
package com.ralnoro.svcs.audit.client;

import java.util.Date;

public class Audit
{
    private String sessionId;
    private Date timestamp;
    private String actionType;
    private String objectType;
    private String objectId;
    private String userId;
    private boolean actionSucceeded;

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public boolean isActionSucceeded()
    {
        return actionSucceeded;
    }

    public void setActionSucceeded(boolean actionSucceeded)
    {
        this.actionSucceeded = actionSucceeded;
    }
}
