/*
 * Stand-in for the outside platform: a connection to a server (its remote object).
 */
package com.ralnoro.services.connection;

public interface ConnectionInterface
{
    org.omg.CORBA.Object getObject();

    void close();
}
