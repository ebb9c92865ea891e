/*
 * Stand-in for the outside platform: a person of the metadata server; here OMRPerson over the in-memory metadata
 * store.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.util.Map;
import java.rmi.RemoteException;

public interface PersonInterface extends IdentityInterface
{
    List getLogins() throws RemoteException;

    List getIdentityGroups() throws RemoteException;

    List getIdentities() throws RemoteException;

    List getUserIds() throws RemoteException;

    List getSubscribers() throws RemoteException;

    Map<String, String> getAttributes() throws RemoteException;

    MetadataInterface getContainer() throws RemoteException;
}
