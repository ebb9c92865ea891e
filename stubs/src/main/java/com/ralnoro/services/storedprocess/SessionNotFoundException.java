/*
 * Stand-in for the outside platform: the stored process server session named for an execution no longer exists.
 */
package com.ralnoro.services.storedprocess;

public class SessionNotFoundException extends Exception
{
    public SessionNotFoundException(String message)
    {
        super(message);
    }
}
