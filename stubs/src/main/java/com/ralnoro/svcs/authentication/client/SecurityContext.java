/*
 * Stand-in for the outside platform: names the session (by its key) that calls on this thread act for.
 */
package com.ralnoro.svcs.authentication.client;

public class SecurityContext
{
    private final String sessionEntityKey;

    public SecurityContext(String sessionEntityKey)
    {
        this.sessionEntityKey = sessionEntityKey;
    }

    public String getSessionEntityKey()
    {
        return sessionEntityKey;
    }
}
