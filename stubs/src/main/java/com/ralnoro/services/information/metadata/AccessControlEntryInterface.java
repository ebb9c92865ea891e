/*
 * Stand-in for the outside platform: an access control entry of a metadata object: identities and the permissions
 * granted to them.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface AccessControlEntryInterface extends MetadataInterface
{
    List getIdentities() throws RemoteException;

    List getPermissions() throws RemoteException;
}
