/*
 * Stand-in for the outside platform: the light "browse" form of a metadata object (name, keys, type, modification
 * time, members); here BrowseMetadata over the in-memory metadata store.
 */
package com.ralnoro.services.information.browse;

import java.util.List;
import java.rmi.RemoteException;

public interface BrowseMetadataInterface
{
    String getName() throws RemoteException;

    String getReposId() throws RemoteException;

    String getISEntityKey() throws RemoteException;

    String getSmartType() throws RemoteException;

    boolean isAFolder() throws RemoteException;

    long getModifyDate() throws RemoteException;

    List<BrowseMetadataInterface> getMembers() throws RemoteException;
}
