/*
 * Stand-in for the outside platform: finds the platform services deployed in this process through the discovery
 * service.
 */
package com.ralnoro.services.webapp;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.storedprocess.StoredProcessServiceInterface;

public final class ServicesFacade
{
    private ServicesFacade()
    {
    }

    public static InformationServiceInterface getInformationService() throws ServiceException
    {
        return (InformationServiceInterface) find(InformationServiceInterface.class);
    }

    public static SessionServiceInterface getSessionService() throws ServiceException
    {
        return (SessionServiceInterface) find(SessionServiceInterface.class);
    }

    public static StoredProcessServiceInterface getStoredProcessService() throws ServiceException
    {
        return (StoredProcessServiceInterface) find(StoredProcessServiceInterface.class);
    }

    private static Object find(Class type) throws ServiceException
    {
        return DiscoveryService.defaultInstance().findService(new ServiceTemplate(new Class[] { type }));
    }
}
