/*
 * Stand-in for the outside platform: a repository of the metadata server as a user sees it: objects fetched by key,
 * found by path, searched with filters and browsed; here MetadataRepository over the in-memory metadata store.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;
import java.rmi.RemoteException;

public interface RepositoryInterface
{
    String getISName() throws RemoteException;

    String getUniqueId() throws RemoteException;

    UserContextInterface getUserContext() throws RemoteException;

    MetadataInterface fetch(String key) throws ServiceException, RemoteException;

    MetadataInterface getObjectByPath(PathUrl pathUrl) throws RemoteException;

    FolderInterface getRootFolder(String name) throws RemoteException;

    List getRootFolders() throws RemoteException;

    List search(FilterInterface filter) throws RemoteException;

    List searchTreeFromBase(String basePath, String type) throws RemoteException;

    BrowseMetadataInterface browseFetch(String key, FilterInterface filter) throws RemoteException;

    List browseSearch(Filter filter) throws RemoteException;

    MetadataInterface newMetadataByModel(PropertyInterface model, String name) throws RemoteException;

    void addEntity(PropertyInterface entity) throws RemoteException;
}
