/*
 * Stand-in for the outside platform: deploys the stand-in services of this process into a discovery service,
 * making one instance of each class the metadata source lists.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;

public final class ServiceLoader
{
    private ServiceLoader()
    {
    }

    public static void deployServices(MetadataSourceInterface source, DiscoveryServiceInterface discovery)
        throws ServiceException, InitializationException
    {
        deploy(source, discovery, false);
    }

    public static void lookupRemoteDiscoveryServices(MetadataSourceInterface source,
        DiscoveryServiceInterface discovery) throws ServiceException, InitializationException
    {
        deploy(source, discovery, true);
    }

    private static void deploy(MetadataSourceInterface source, DiscoveryServiceInterface discovery, boolean remote)
        throws InitializationException
    {
        for (String className : source.getServiceClassNames(remote)) {
            try {
                discovery.addService(Class.forName(className).newInstance(), remote);
            } catch (Exception e) {
                InitializationException ie = new InitializationException("cannot deploy " + className);
                ie.initCause(e);
                throw ie;
            }
        }
    }
}
