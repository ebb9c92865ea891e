package com.ralnoro.bi.dashboard.metadata;

import java.rmi.RemoteException;

/**
 * SmartDashboardInterface is a simple interface that extends the
 * SmartDashboardFrameworkInterface for dashboard metadata definitions.
 * 
 *
 */
public interface SmartDashboardInterface extends SmartDashboardFrameworkInterface
{
    /**
     * Declared to throw RemoteException because implementations read from remote metadata.
     */
    public String getWidth() throws RemoteException;
}
