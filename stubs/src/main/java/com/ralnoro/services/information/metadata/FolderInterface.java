/*
 * Stand-in for the outside platform: a folder of the metadata server; here a view (Folder) over a folder of the in-
 * memory metadata store.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface FolderInterface extends MetadataInterface
{
    List getChildren() throws RemoteException;

    List getItems() throws RemoteException;

    MetadataInterface getItem(String name) throws RemoteException;

    List getItemsByType(String type) throws RemoteException;

    List getSubfolders() throws RemoteException;

    FolderInterface getSubfolder(String name) throws RemoteException;

    boolean hasDuplicate(String name, String type) throws RemoteException;

    boolean hasDuplicateSubfolder(String name) throws RemoteException;

    FolderInterface makeSubfolder(String name) throws RemoteException;

    void addSubfolder(FolderInterface folder) throws RemoteException;

    void addChild(FolderInterface folder) throws RemoteException;

    void addItem(MetadataInterface item) throws RemoteException;

    MetadataInterface addNewItem(String name, String type) throws RemoteException;

    boolean isObjectAlive() throws RemoteException;
}
