/*
 * Stand-in for the outside platform: a stored process object of the stored process service (source, parameters,
 * input streams; execute).
 */
package com.ralnoro.services.storedprocess;

import java.rmi.RemoteException;
import java.util.Map;

public interface StoredProcessInterface
{
    void setName(String name) throws RemoteException;

    void setSourceFromFile(String directory, String fileName) throws RemoteException;

    void setParameterValue(String name, String value) throws RemoteException;

    /** Each value of the map is a String or a String[]. */
    void setParameterValues(Map parameters) throws RemoteException;

    void addInputStream(String name) throws RemoteException;

    /**
     * Runs the stored process in the named server session (a new one when sessionId is null). The listener and the
     * flag are accepted for the callers; this stand-in does not use them.
     */
    ExecutionInterface execute(boolean wait, Object listener, boolean flag, String sessionId)
            throws SessionNotFoundException, RemoteException;

    void destroy() throws RemoteException;
}
