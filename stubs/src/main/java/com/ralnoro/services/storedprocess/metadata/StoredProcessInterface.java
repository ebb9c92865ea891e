/*
 * Stand-in for the outside platform: a stored process definition in the metadata repository, which makes the
 * stored process object that runs it.
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;

public interface StoredProcessInterface extends MetadataInterface
{
    com.ralnoro.services.storedprocess.StoredProcessInterface newServiceObject(SessionContextInterface sessionContext)
            throws RemoteException;
}
