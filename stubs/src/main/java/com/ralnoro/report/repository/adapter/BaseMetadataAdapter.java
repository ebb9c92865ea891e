/*
 * Stand-in for the outside platform: the directory service of a folder of the report repository. Entries are made
 * in the folder (new stored transformations of the in-memory metadata store, typed by the instantiator) and found
 * there by name.
 */
package com.ralnoro.report.repository.adapter;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRReportDirectory;
import com.ralnoro.report.repository.RepositoryException;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;
import java.rmi.RemoteException;

public class BaseMetadataAdapter implements DirectoryInterface
{
    private final OMRReportDirectory directory;

    public BaseMetadataAdapter(OMRReportDirectory directory)
    {
        this.directory = directory;
    }

    public MetadataInterface getMetadataObject() throws RemoteException
    {
        return directory;
    }

    /** A new entry of the instantiator's type; a RepositoryException when the folder holds that name already. */
    public EntryInterface createEntry(String name, OMRGeneralEntry instantiator) throws RepositoryException, RemoteException
    {
        if (MdStore.child(directory.getObject(), name, null) != null) {
            throw new RepositoryException(name + " exists already in " + directory.getPathUrl());
        }
        MdObject object = MdStore.create("Transformation", name, directory.getObject());
        OMRGeneralEntry.initialize(instantiator, object);
        return OMRGeneralEntry.bind(instantiator, Metadata.of(object, directory.getRepository()));
    }

    /** The entry of that name in the folder; a RepositoryException when there is none. */
    public EntryInterface getEntry(String name, OMRGeneralEntry instantiator) throws RepositoryException, RemoteException
    {
        MdObject object = MdStore.child(directory.getObject(), name, null);
        if (object == null) {
            throw new RepositoryException(name + " is not in " + directory.getPathUrl());
        }
        return OMRGeneralEntry.bind(instantiator, Metadata.of(object, directory.getRepository()));
    }
}
