/*
 * Stand-in for the outside platform: the information service (repositories of the metadata server); here the in-
 * memory MetadataServer.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface InformationServiceInterface
{
    MetadataInterface fetchEntityByKey(UserContextInterface userContext, String key) throws RemoteException;

    void setIsolated();
}
