/*
 * Stand-in for the outside platform: one identity of a user in an authentication domain (user id and, for a
 * user who signed on with a password, that password).
 */
package com.ralnoro.services.user;

import java.rmi.RemoteException;

public interface UserIdentityInterface
{
    String getDomain() throws RemoteException;

    Object getPrincipal() throws RemoteException;

    Object getCredential() throws RemoteException;

    String getResolvedUserName() throws RemoteException;

    String getUserIdentity() throws RemoteException;
}
