/*
 * Stand-in for the outside platform: one execution of a stored process (status 1 running, 2 or 4 failed,
 * 3 completed), with its log, output parameters and streams.
 */
package com.ralnoro.services.storedprocess;

import java.io.InputStream;
import java.rmi.RemoteException;

public interface ExecutionInterface
{
    int getStatus() throws RemoteException;

    /** The status after waiting at most the given milliseconds for completion. */
    int waitForCompletion(int milliseconds) throws RemoteException;

    /** count lines of the log from line firstLine (1 is the first); count -1 means all the rest. */
    String readSASLog(int firstLine, int count) throws RemoteException;

    String getSessionID() throws RemoteException;

    String getOutputParameter(String name) throws RemoteException;

    InputStream getInputStream(String name) throws RemoteException;

    void destroy() throws RemoteException;
}
