/*
 * Stand-in for the outside platform: the exception the framework's service calls throw.
 */
package com.ralnoro.framework.services;

public class SASServicesException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SASServicesException(String message)
    {
        super(message);
    }
}
