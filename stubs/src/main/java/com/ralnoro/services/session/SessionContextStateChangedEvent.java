/*
 * Stand-in for the outside platform: tells a session's listeners that its state changed (DESTROYED when it ends).
 */
package com.ralnoro.services.session;

public class SessionContextStateChangedEvent
{
    public static final int DESTROYED = 2;

    private final SessionContextInterface source;
    private final int stateChange;

    public SessionContextStateChangedEvent(SessionContextInterface source, int stateChange)
    {
        this.source = source;
        this.stateChange = stateChange;
    }

    public int getStateChange()
    {
        return stateChange;
    }
}
