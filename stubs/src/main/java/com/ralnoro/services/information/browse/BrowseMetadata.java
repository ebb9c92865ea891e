/*
 * Stand-in for the outside platform: the browse form of one object of the in-memory metadata store, read from the
 * stored object.
 */
package com.ralnoro.services.information.browse;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;

import java.util.ArrayList;
import java.util.List;
import java.rmi.RemoteException;

public class BrowseMetadata implements BrowseMetadataInterface
{
    private final MdObject object;

    public BrowseMetadata(MdObject object)
    {
        this.object = object;
    }

    public String getName() throws RemoteException
    {
        return object.getName();
    }

    public String getReposId() throws RemoteException
    {
        return object.getId();
    }

    public String getISEntityKey() throws RemoteException
    {
        String repos = MdStore.repositoryObject().getName();
        String type = object.getPublicType() != null ? object.getPublicType() : object.getType();
        return type + "+omi://" + repos + "/reposname=" + repos + "/" + object.getType() + ";id=" + object.getId();
    }

    public String getSmartType() throws RemoteException
    {
        return object.getPublicType();
    }

    public boolean isAFolder() throws RemoteException
    {
        return "Tree".equals(object.getType());
    }

    public long getModifyDate() throws RemoteException
    {
        return object.getModified();
    }

    public List<BrowseMetadataInterface> getMembers() throws RemoteException
    {
        List<BrowseMetadataInterface> members = new ArrayList<BrowseMetadataInterface>();
        for (MdObject member : object.getAssociated(MdObject.MEMBERS)) {
            members.add(new BrowseMetadata(member));
        }
        return members;
    }
}
