/*
 * Stand-in for the outside platform: an identity (person or group) of the metadata server; views over the in-memory
 * metadata store.
 */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

public interface IdentityInterface extends MetadataInterface
{
    String getDisplayName() throws RemoteException;
}
