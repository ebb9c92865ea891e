/*
 * Stand-in for the outside platform: a stored process definition in the metadata repository, a content object of
 * public type StoredProcess (stand-ins.properties: metadata.content.<n>, metadata.publictype.StoredProcess), found
 * by path. Its service object is a stored process of the stored process service with the definition's name and
 * folder path as its source (it runs no code: see com.ralnoro.services.storedprocess.StoredProcess).
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.webapp.ServicesFacade;

import java.rmi.RemoteException;

public class OMRStoredProcess extends Metadata implements StoredProcessInterface
{
    public OMRStoredProcess(Transformation transformation)
    {
        bind(((TransformationImpl) transformation).getObject());
    }

    public com.ralnoro.services.storedprocess.StoredProcessInterface newServiceObject(SessionContextInterface sessionContext)
            throws RemoteException
    {
        com.ralnoro.services.storedprocess.StoredProcessInterface storedProcess;
        try {
            storedProcess = ServicesFacade.getStoredProcessService().newStoredProcess(sessionContext, 1, 16);
        } catch (ServiceException e) {
            throw new RemoteException("no stored process service", e);
        }
        String path = MdStore.pathOf(getObject());
        storedProcess.setName(getName());
        storedProcess.setSourceFromFile(path.substring(0, path.lastIndexOf('/')), getName());
        return storedProcess;
    }
}
