/*
 * Stand-in for the outside platform: a platform service that could not be set up.
 */
package com.ralnoro.services;

public class InitializationException extends Exception
{
    public InitializationException(String message)
    {
        super(message);
    }
}
