/*
 * Stand-in for the outside platform: a user's session with the platform services (attributes, locks, end).
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface
{
    String getEntityKey() throws RemoteException;

    UserContextInterface getUserContext() throws RemoteException;

    Object getAttribute(String name) throws RemoteException;

    void setAttribute(String name, Object value) throws RemoteException;

    /** Stores the value under a new key, which it returns. */
    String setAttribute(Object value) throws RemoteException;

    void removeAttribute(String name) throws RemoteException;

    Object lock(String owner) throws RemoteException;

    void unlock(Object lock) throws RemoteException;

    void setTimeoutDisabled(boolean disabled) throws RemoteException;

    boolean isDestroyPending() throws RemoteException;

    void destroy() throws RemoteException;
}
