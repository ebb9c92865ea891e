/*
 * Stand-in for the outside platform: the factory of the remote metadata API; hands out a connection and the utility
 * object, both over the in-memory metadata store.
 */
package com.ralnoro.metadata.remote;

public class MdFactoryImpl
{
    private final MdOMRConnection connection = new MdOMRConnection();

    public MdOMRConnection getConnection()
    {
        return connection;
    }

    public MdOMIUtil getOMIUtil()
    {
        return new MdOMIUtil(connection);
    }
}
