/*
 * Stand-in for the outside platform: a property (name and value) of a metadata object; here OMRProperty over the
 * in-memory metadata store.
 */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

public interface PropertyInterface extends MetadataInterface
{
    String getValue() throws RemoteException;

    void setValue(String value) throws RemoteException;

    String getAttribute(String name) throws RemoteException;
}
