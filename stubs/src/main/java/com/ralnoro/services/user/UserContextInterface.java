/*
 * Stand-in for the outside platform: a signed-on user (identity, groups, roles, credentials, the metadata
 * servers and repositories the user reaches, and the user's own session).
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface UserContextInterface
{
    String getName() throws RemoteException;

    List getIdentities() throws RemoteException;

    UserIdentityInterface getIdentityByDomain(String domain) throws RemoteException;

    Set getPrincipals() throws RemoteException;

    Set getPrivateCredentials() throws RemoteException;

    boolean isInGroup(String group) throws RemoteException;

    boolean isInRole(String role) throws RemoteException;

    void enableLocalAdminMode(String domain) throws RemoteException;

    SessionContextInterface getSessionContext() throws RemoteException;

    void setLocale(Locale locale) throws ServiceException;

    byte[] toByteArray() throws RemoteException;

    boolean isDestroyed() throws RemoteException;

    void destroy() throws RemoteException;

    IdentityInterface getPerson() throws RemoteException;

    List getServers() throws RemoteException;

    ServerInterface getServer(String name) throws RemoteException;

    ServerInterface getAuthServer() throws RemoteException;

    List getRepositories() throws RemoteException;

    RepositoryInterface getRepository(String name) throws RemoteException;

    RepositoryInterface getAuthRepository() throws RemoteException;

    String getAuthRepositoryName() throws RemoteException;
}
