/*
 * Stand-in for the outside platform: the stored process service, which makes stored process objects for a session.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;

public interface StoredProcessServiceInterface
{
    /** A new stored process object for the session; the two codes are accepted for the callers, not used here. */
    StoredProcessInterface newStoredProcess(SessionContextInterface sessionContext, int code1, int code2)
            throws RemoteException;
}
