/*
 * Stand-in for the outside platform: a login (user id in an authentication domain) of the metadata server.
 */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

public interface LoginInterface extends MetadataInterface
{
    String getUserId() throws RemoteException;

    String getDomain() throws RemoteException;
}
