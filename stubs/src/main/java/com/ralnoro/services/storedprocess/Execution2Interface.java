/*
 * Stand-in for the outside platform: an execution that also reports its condition code, its errors and its
 * result package.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.publish.ResultPackageInterface;

import java.rmi.RemoteException;

public interface Execution2Interface extends ExecutionInterface
{
    int getSASConditionCode() throws RemoteException;

    ExecutionException[] getExceptions() throws RemoteException;

    /** The result package the stored process wrote, or null when it wrote none. */
    ResultPackageInterface getResultPackage() throws RemoteException;
}
