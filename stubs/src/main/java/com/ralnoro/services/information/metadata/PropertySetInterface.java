/*
 * Stand-in for the outside platform: a property set of the metadata server (a software component's settings).
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface PropertySetInterface extends MetadataInterface
{
    List<PropertyInterface> getSetProperties() throws RemoteException;

    void addSetProperty(PropertyInterface property) throws RemoteException;
}
