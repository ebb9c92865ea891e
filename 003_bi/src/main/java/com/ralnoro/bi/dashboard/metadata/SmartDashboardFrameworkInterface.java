package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.EntryInstantiatorInterface;
import com.ralnoro.report.repository.ReportEntryInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * Base interface for the dashboard metadata objects.
 * 
 *
 */
public interface SmartDashboardFrameworkInterface extends ReportEntryInterface
{
	/**
	 * Returns the class to instantiate to create the service type for this entry.
	 * 
	 * @return The class to instantiate to create the service type for this entry.
	 * @throws RemoteException
	 */
	public Class<?> getServiceObjectClass() throws RemoteException;
	
	/**
	 * This method instantiates the service entry.
	 * 
	 * @param factory The factory used to instantiate.
	 * @return The service object.
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public Object newServiceObject(EntryInstantiatorInterface factory)	throws ServiceException, RemoteException;
}
