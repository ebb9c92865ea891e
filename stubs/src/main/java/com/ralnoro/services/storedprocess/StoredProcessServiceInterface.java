/*
 * Stand-in for the outside platform: the stored process service, which makes stored process objects for a session.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;

public interface StoredProcessServiceInterface
{
    /** A new stored process object; the two codes (server and source kind) are accepted, not used, here. */
    StoredProcessInterface newStoredProcess(SessionContextInterface sessionContext, int serverType, int sourceType)
            throws RemoteException;
}
