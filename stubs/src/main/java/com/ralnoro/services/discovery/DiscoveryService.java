/*
 * Stand-in for the outside platform: the discovery service, in memory. It holds the stand-in services the
 * deployment service made in this process and finds them by the interfaces they have.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryService implements DiscoveryServiceInterface
{
    private static final DiscoveryService DEFAULT = new DiscoveryService();

    private final List<Object> localServices = new CopyOnWriteArrayList<Object>();
    private final List<Object> remoteServices = new CopyOnWriteArrayList<Object>();

    public static DiscoveryServiceInterface defaultInstance()
    {
        return DEFAULT;
    }

    public Iterator getLocalServices()
    {
        return new ArrayList<Object>(localServices).iterator();
    }

    public Iterator getRemoteServices()
    {
        return new ArrayList<Object>(remoteServices).iterator();
    }

    public void addService(Object service, boolean remote)
    {
        (remote ? remoteServices : localServices).add(service);
    }

    public Object findService(ServiceTemplate template) throws ServiceException
    {
        for (Object service : localServices) {
            if (template.matches(service)) {
                return service;
            }
        }
        for (Object service : remoteServices) {
            if (template.matches(service)) {
                return service;
            }
        }
        throw new ServiceException("no service deployed for the template");
    }

    public void destroy()
    {
        localServices.clear();
        remoteServices.clear();
    }
}
