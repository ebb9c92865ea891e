/*
 * Stand-in for the outside platform: the session service (makes sessions for user contexts, finds them by key).
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionServiceInterface
{
    SessionContextInterface newSessionContext(UserContextInterface user) throws RemoteException;

    SessionContextInterface getSessionContext(String entityKey) throws RemoteException;

    SessionContextInterface getSessionContext(UserContextInterface caller, String entityKey) throws RemoteException;
}
