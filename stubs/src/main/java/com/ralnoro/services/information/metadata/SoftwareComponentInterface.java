/*
 * Stand-in for the outside platform: a software component of the metadata server, with its version and property
 * sets.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface SoftwareComponentInterface extends MetadataInterface
{
    String getSoftwareVersion() throws RemoteException;

    List getPropertySets() throws RemoteException;
}
