/*
 * Stand-in for the outside platform: a server known to the information services (name, host, port, repositories,
 * home folders); here the in-memory MetadataServer.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.FolderInterface;
import java.rmi.RemoteException;

public interface ServerInterface
{
    String getName() throws RemoteException;

    String getHost() throws RemoteException;

    int getPort() throws RemoteException;

    RepositoryInterface getRepository(String name) throws RemoteException;

    FolderInterface getHomeFolder(String user, UserFolderType type, String locale, boolean create) throws RemoteException;
}
