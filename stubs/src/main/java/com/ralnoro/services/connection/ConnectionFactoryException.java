/*
 * Stand-in for the outside platform: a connection factory could not be made.
 */
package com.ralnoro.services.connection;

public class ConnectionFactoryException extends Exception
{
    public ConnectionFactoryException(String message)
    {
        super(message);
    }
}
