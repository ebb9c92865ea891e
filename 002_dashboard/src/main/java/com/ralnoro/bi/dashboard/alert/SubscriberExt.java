package com.ralnoro.bi.dashboard.alert;

/**
 * A Subscriber made from an identity of the metadata server: adds the identity's display name
 * and description to Subscriber.
 */
public class SubscriberExt extends Subscriber
{
    private static final long serialVersionUID = 1L;
    private String displayName;
    private String description;

    /**
     * Constructor
     */
    public SubscriberExt()
    {

    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
