/*
 * Stand-in for the outside platform: a stored process object that can also write a result package.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValuesInterface;

import java.rmi.RemoteException;

public interface StoredProcess2Interface extends StoredProcessInterface
{
    boolean isPackageCapable() throws RemoteException;

    /** The values of the stored process's prompts; they are passed as parameters when it runs. */
    PromptValuesInterface getPromptValues() throws RemoteException;
}
