/*
 * Stand-in for the outside platform: the view over the other objects of the in-memory metadata store: files,
 * logins, logical servers and their server components (host, port), software components (version, property sets),
 * property sets and access control entries. Each reads its own part of the stored object.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;

import java.util.List;
import java.rmi.RemoteException;

public class OMRObject extends Metadata implements FileInterface, LoginInterface, LogicalServerInterface, ServerComponentInterface,
    SoftwareComponentInterface, PropertySetInterface, AccessControlEntryInterface
{
    protected OMRObject(MdObject md)
    {
        super(md);
    }

    public String getUserId() throws RemoteException
    {
        return getObject().getAttribute("UserID");
    }

    public String getDomain() throws RemoteException
    {
        return getObject().getAttribute("Domain");
    }

    public String getReposKey() throws RemoteException
    {
        return getEntityKey();
    }

    public List getServers() throws RemoteException
    {
        return views(getObject().getAssociated(MdObject.MEMBERS));
    }

    public String getHost() throws RemoteException
    {
        return getObject().getAttribute("Host");
    }

    public int getTcpPort() throws RemoteException
    {
        String port = getObject().getAttribute("Port");
        return port == null ? 0 : Integer.parseInt(port);
    }

    public String getSoftwareVersion() throws RemoteException
    {
        return getObject().getAttribute("SoftwareVersion");
    }

    public List getPropertySets() throws RemoteException
    {
        return views(getObject().getAssociated("PropertySets"));
    }

    public List<PropertyInterface> getSetProperties() throws RemoteException
    {
        return views(getObject().getAssociated(MdObject.MEMBERS));
    }

    public void addSetProperty(PropertyInterface property) throws RemoteException
    {
        getObject().associate(MdObject.MEMBERS, ((Metadata) property).getObject());
    }

    public List getIdentities() throws RemoteException
    {
        return views(getObject().getAssociated("Identities"));
    }

    public List getPermissions() throws RemoteException
    {
        return permissionNames();
    }
}
