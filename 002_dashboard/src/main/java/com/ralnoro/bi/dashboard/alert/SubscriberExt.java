package com.ralnoro.bi.dashboard.domain;

/**
 * Adds no state or behavior of its own to Subscriber.
 */
public class SubscriberExt extends Subscriber
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public SubscriberExt()
    {

    }
}
