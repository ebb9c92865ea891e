/*
 * Stand-in for the outside platform: a group (or role) of the metadata server as a view over a group of the in-
 * memory metadata store, seeded from the groups and roles of the stand-in settings file; its members are persons
 * and groups.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;

import java.util.List;
import java.rmi.RemoteException;

public class OMRIdentityGroup extends Metadata implements IdentityGroupInterface
{
    protected OMRIdentityGroup(MdObject md)
    {
        super(md);
    }

    public String getDisplayName() throws RemoteException
    {
        return getName();
    }

    public List getMembers() throws RemoteException
    {
        return views(getObject().getAssociated(MdObject.MEMBERS));
    }

    public List getLogins() throws RemoteException
    {
        return views(getObject().getAssociated("Logins"));
    }
}
