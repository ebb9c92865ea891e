/*
 * Stand-in for the outside platform: an error that a stored process execution reports.
 */
package com.ralnoro.services.storedprocess;

public class ExecutionException extends Exception
{
    public ExecutionException(String message)
    {
        super(message);
    }
}
