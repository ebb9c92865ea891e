/*
 * Stand-in for the outside platform: a library of the metadata server as a view over the in-memory metadata store:
 * its libref and the tables it holds.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;

import java.util.List;
import java.rmi.RemoteException;

public class OMRSASLibrary extends Metadata implements RelationalSchemaInterface
{
    protected OMRSASLibrary(MdObject md)
    {
        super(md);
    }

    public List getTables() throws RemoteException
    {
        return views(getObject().getAssociated(MdObject.MEMBERS));
    }

    public String getLibref() throws RemoteException
    {
        return getObject().getAttribute("Libref");
    }

    /** The libref, or one made from the first eight letters and digits of the name when none is set. */
    public String generateLibref() throws RemoteException
    {
        String libref = getLibref();
        if (libref == null) {
            libref = getName().replaceAll("[^A-Za-z0-9_]", "");
            libref = libref.substring(0, Math.min(8, libref.length()));
        }
        return libref;
    }

    public boolean isPreassigned() throws RemoteException
    {
        return "1".equals(getObject().getAttribute("IsPreassigned"));
    }
}
