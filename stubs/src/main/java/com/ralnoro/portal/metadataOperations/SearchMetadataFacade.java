/*
 * Stand-in for the outside platform: finds a metadata object by its SBIP path URL in the in-memory metadata
 * repository, as the user sees it.
 */
package com.ralnoro.portal.metadataOperations;

import com.ralnoro.services.information.MetadataRepository;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public final class SearchMetadataFacade
{
    private SearchMetadataFacade()
    {
    }

    public static MetadataInterface getObjectFromLocation(String pathUrl, UserContextInterface userContext)
        throws RemoteException
    {
        return new MetadataRepository(userContext).getObjectByPath(new PathUrl(pathUrl));
    }
}
