/*
 * Stand-in for the outside platform: the user service (user contexts of the signed-on users, copies of a
 * user context from its bytes).
 */
package com.ralnoro.services.user;

import java.rmi.RemoteException;

public interface UserServiceInterface
{
    UserContextInterface getUser(String name) throws RemoteException;

    UserContextInterface fromByteArray(byte[] bytes) throws RemoteException;

    void setGroupLoginEnabled(boolean enabled) throws RemoteException;
}
