/*
 * Stand-in for the outside platform: a person of the metadata server as a view over a person of the in-memory
 * metadata store, seeded from the users of the stand-in settings file: display name, logins and the groups that
 * hold the person.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.rmi.RemoteException;

public class OMRPerson extends Metadata implements PersonInterface
{
    protected OMRPerson(MdObject md)
    {
        super(md);
    }

    public String getDisplayName() throws RemoteException
    {
        return getObject().getAttribute("DisplayName");
    }

    public List getLogins() throws RemoteException
    {
        return views(getObject().getAssociated("Logins"));
    }

    /** The groups that hold the person directly. */
    public List getIdentityGroups() throws RemoteException
    {
        return views(groupsOf(getObject()));
    }

    /** The person and every group that holds the person, directly or through other groups. */
    public List getIdentities() throws RemoteException
    {
        List<MdObject> identities = new ArrayList<MdObject>();
        identities.add(getObject());
        for (int i = 0; i < identities.size(); i++) {
            for (MdObject group : groupsOf(identities.get(i))) {
                if (!identities.contains(group)) {
                    identities.add(group);
                }
            }
        }
        return views(identities);
    }

    public List getUserIds() throws RemoteException
    {
        List<String> ids = new ArrayList<String>();
        for (MdObject login : getObject().getAssociated("Logins")) {
            ids.add(login.getAttribute("UserID"));
        }
        return ids;
    }

    public List getSubscribers() throws RemoteException
    {
        return views(getObject().getAssociated("Subscribers"));
    }

    public Map<String, String> getAttributes() throws RemoteException
    {
        return getObject().getAttributes();
    }

    public MetadataInterface getContainer() throws RemoteException
    {
        return getParent();
    }

    private static List<MdObject> groupsOf(MdObject identity)
    {
        List<MdObject> groups = new ArrayList<MdObject>();
        for (MdObject group : MdStore.ofType("IdentityGroup")) {
            if (group.getAssociated(MdObject.MEMBERS).contains(identity)) {
                groups.add(group);
            }
        }
        return groups;
    }
}
