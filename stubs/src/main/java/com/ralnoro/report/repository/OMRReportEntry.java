/*
 * Stand-in for the outside platform: a content object of the report repository as a metadata object - the base of
 * the dashboard's Smart* classes. It is a view over a stored transformation of the in-memory metadata store; its
 * service object is an entry of getServiceObjectClass() bound to it.
 */
package com.ralnoro.report.repository;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.services.information.metadata.Metadata;

import java.rmi.RemoteException;

public class OMRReportEntry extends Metadata implements ReportEntryInterface
{
    public OMRReportEntry() throws RemoteException
    {
    }

    public OMRReportEntry(Transformation transformation) throws RemoteException
    {
        if (transformation instanceof TransformationImpl) {
            bind(((TransformationImpl) transformation).getObject());
        }
        else if (transformation instanceof TransformationImpl_Stub) {
            bind(((TransformationImpl_Stub) transformation).getObject());
        }
        else {
            bind((MdObject) transformation);
        }
    }

    public OMRReportEntry(TransformationImpl impl) throws RemoteException
    {
        bind(impl.getObject());
    }

    public OMRReportEntry(TransformationImpl_Stub stub) throws RemoteException
    {
        bind(stub.getObject());
    }

    /** The entry class of this content type. */
    public Class<?> getServiceObjectClass() throws RemoteException
    {
        return OMRGeneralEntry.class;
    }

    public Object newServiceObject() throws RemoteException
    {
        try {
            OMRID omrid = new OMRID(MdStore.repositoryObject().getName());
            OMRGeneralEntry instantiator = (OMRGeneralEntry) getServiceObjectClass().getConstructor(OMRID.class).newInstance(omrid);
            return OMRGeneralEntry.bind(instantiator, this);
        }
        catch (ReflectiveOperationException e) {
            throw new RemoteException("cannot make the entry of " + this, e);
        }
    }

    public Object newServiceObject(EntryInstantiatorInterface factory) throws RemoteException
    {
        return OMRGeneralEntry.bind((OMRGeneralEntry) factory, this);
    }
}
