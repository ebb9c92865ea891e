/*
 * Stand-in for the outside platform: a folder of the report repository as a directory service: entries made and
 * found by name; here com.ralnoro.report.repository.adapter.BaseMetadataAdapter.
 */
package com.ralnoro.report.repository;

import com.ralnoro.services.information.metadata.MetadataInterface;
import java.rmi.RemoteException;

public interface DirectoryInterface
{
    MetadataInterface getMetadataObject() throws RemoteException;

    EntryInterface createEntry(String name, OMRGeneralEntry instantiator) throws RepositoryException, RemoteException;

    EntryInterface getEntry(String name, OMRGeneralEntry instantiator) throws RepositoryException, RemoteException;
}
