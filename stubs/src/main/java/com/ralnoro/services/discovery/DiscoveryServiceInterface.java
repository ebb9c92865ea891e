/*
 * Stand-in for the outside platform: the discovery service (the services deployed in this process).
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;

import java.util.Iterator;

public interface DiscoveryServiceInterface
{
    Iterator getLocalServices() throws ServiceException;

    Iterator getRemoteServices() throws ServiceException;

    Object findService(ServiceTemplate template) throws ServiceException;

    void addService(Object service, boolean remote);

    void destroy() throws ServiceException, java.rmi.RemoteException;
}
