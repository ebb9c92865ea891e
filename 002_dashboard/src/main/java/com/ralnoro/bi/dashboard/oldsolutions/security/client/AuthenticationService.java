/*
 * Remote interface for a login service: login with a user id and password, and reconnect with a
 * key string, both return a ClientLoginDTO, logout takes the SecurityDTO, and every call may fail
 * with RemoteException.
 */
package com.ralnoro.bi.dashboard.oldsolutions.security.client;

import com.ralnoro.bi.dashboard.oldsolutions.security.dto.SecurityDTO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AuthenticationService extends Remote
   {
   public ClientLoginDTO login(String userid, String password)
      throws RemoteException;
   public void logout(SecurityDTO security)
      throws RemoteException;
   public ClientLoginDTO reconnect(String securityEntityKey)
      throws RemoteException;
   public ContextDTO[] getContexts()
      throws RemoteException;
   public boolean licenseCheck(String license )
      throws RemoteException;
   }
