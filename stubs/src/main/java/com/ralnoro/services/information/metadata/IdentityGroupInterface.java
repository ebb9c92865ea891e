/*
 * Stand-in for the outside platform: a group of the metadata server; here OMRIdentityGroup over the in-memory
 * metadata store.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface IdentityGroupInterface extends IdentityInterface
{
    List getLogins() throws RemoteException;
}
