/*
 * Stand-in for the outside platform: an object of the metadata server as the information services hand it out; here
 * a view (Metadata) over an object of the in-memory metadata store.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public interface MetadataInterface
{
    String getName() throws RemoteException;

    void setName(String name) throws RemoteException;

    String getDescription() throws RemoteException;

    void setDescription(String description) throws RemoteException;

    String getType() throws RemoteException;

    String getIdentifier() throws RemoteException;

    String getReposId() throws RemoteException;

    String getEntityKey() throws ServiceException, RemoteException;

    String getEntityURL() throws RemoteException;

    PathUrl getPathUrl() throws RemoteException;

    String getParentPath(String rootFolderName) throws RemoteException;

    FolderInterface getParent() throws RemoteException;

    Date getModifyDate() throws RemoteException;

    RepositoryInterface getRepository() throws RemoteException;

    String getRepositoryName() throws RemoteException;

    PrimaryType getRepositoryEntity() throws RemoteException;

    List<PropertyInterface> getObjectProperties() throws RemoteException;

    void addObjectProperty(String name, String propertyName, String value, String sqlType) throws RemoteException;

    List getAccessControls() throws RemoteException;

    void addPermissions(List identities, List permissions) throws RemoteException;

    boolean isAuthorized(String permission) throws RemoteException;

    boolean isDeleted() throws RemoteException;

    Object newServiceObject() throws RemoteException;

    void refresh() throws RemoteException;

    void update() throws RemoteException;

    void delete() throws RemoteException;
}
