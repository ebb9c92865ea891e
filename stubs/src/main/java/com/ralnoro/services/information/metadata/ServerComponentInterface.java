/*
 * Stand-in for the outside platform: a server component of the metadata server, with host and port.
 */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

public interface ServerComponentInterface extends MetadataInterface
{
    String getHost() throws RemoteException;

    int getTcpPort() throws RemoteException;
}
