/*
 * Stand-in for the outside platform: a folder of the metadata server as the report repository sees it (the folder
 * view of the in-memory metadata store, with the repository's OMRID); its service object is the directory adapter.
 */
package com.ralnoro.report.repository;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.report.repository.adapter.BaseMetadataAdapter;
import com.ralnoro.services.information.metadata.Folder;
import java.rmi.RemoteException;

public class OMRReportDirectory extends Folder
{
    public OMRReportDirectory(MdObject md)
    {
        super(md);
    }

    public OMRID getOMRID() throws RemoteException
    {
        return new OMRID(MdStore.repositoryObject().getName());
    }

    public Object newServiceObject() throws RemoteException
    {
        return new BaseMetadataAdapter(this);
    }
}
