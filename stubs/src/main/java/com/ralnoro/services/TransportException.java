/*
 * Stand-in for the outside platform: a failure carrying data to or from a server.
 */
package com.ralnoro.services;

public class TransportException extends java.io.IOException
{
    public TransportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
