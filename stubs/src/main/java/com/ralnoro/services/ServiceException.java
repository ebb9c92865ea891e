/*
 * Stand-in for the outside platform: the failure a platform service reports.
 */
package com.ralnoro.services;

public class ServiceException extends Exception
{
    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
