/*
 * Stand-in for the outside platform: a folder of the metadata server as a view over a folder (tree) of the in-
 * memory metadata store: its members are found by name and type, made, moved in and deleted there; the report
 * repository's folder (OMRReportDirectory) extends it.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;

import java.util.ArrayList;
import java.util.List;
import java.rmi.RemoteException;

public class Folder extends Metadata implements FolderInterface
{
    protected Folder(MdObject md)
    {
        super(md);
    }

    public List getChildren() throws RemoteException
    {
        return views(getObject().getAssociated(MdObject.MEMBERS));
    }

    public List getItems() throws RemoteException
    {
        List<MdObject> items = new ArrayList<MdObject>();
        for (MdObject member : getObject().getAssociated(MdObject.MEMBERS)) {
            if (!"Tree".equals(member.getType())) {
                items.add(member);
            }
        }
        return views(items);
    }

    public MetadataInterface getItem(String name) throws RemoteException
    {
        return of(MdStore.child(getObject(), name, null), getRepository());
    }

    public List getItemsByType(String type) throws RemoteException
    {
        List<MdObject> items = new ArrayList<MdObject>();
        for (MdObject member : getObject().getAssociated(MdObject.MEMBERS)) {
            if (MdStore.isOfType(member, type)) {
                items.add(member);
            }
        }
        return views(items);
    }

    public List getSubfolders() throws RemoteException
    {
        return getItemsByType("Folder");
    }

    public FolderInterface getSubfolder(String name) throws RemoteException
    {
        return (FolderInterface) of(MdStore.child(getObject(), name, "Folder"), getRepository());
    }

    public boolean hasDuplicate(String name, String type) throws RemoteException
    {
        return MdStore.child(getObject(), name, type) != null;
    }

    public boolean hasDuplicateSubfolder(String name) throws RemoteException
    {
        return hasDuplicate(name, "Folder");
    }

    public FolderInterface makeSubfolder(String name) throws RemoteException
    {
        return (FolderInterface) addNewItem(name, "Folder");
    }

    public void addSubfolder(FolderInterface folder) throws RemoteException
    {
        addItem(folder);
    }

    public void addChild(FolderInterface folder) throws RemoteException
    {
        addItem(folder);
    }

    /** Moves the item into this folder. */
    public void addItem(MetadataInterface item) throws RemoteException
    {
        MdStore.move(((Metadata) item).getObject(), getObject());
    }

    public MetadataInterface addNewItem(String name, String type) throws RemoteException
    {
        boolean folder = "Folder".equalsIgnoreCase(type) || "Directory".equalsIgnoreCase(type) || "Tree".equalsIgnoreCase(type);
        MdObject item = MdStore.create(folder ? "Tree" : type, name, getObject());
        item.setPublicType(folder ? "Folder" : type);
        return of(item, getRepository());
    }

    public boolean isObjectAlive() throws RemoteException
    {
        return !isDeleted();
    }
}
