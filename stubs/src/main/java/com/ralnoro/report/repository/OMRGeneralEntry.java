/*
 * Stand-in for the outside platform: a content entry of the report repository. Made with a public type, transform
 * role and usage version it is the template (instantiator) for new entries of that type; bound to a stored object
 * of the in-memory metadata store it reads and writes that object's attributes and content bytes.
 */
package com.ralnoro.report.repository;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

public class OMRGeneralEntry implements EntryInterface, EntryInstantiatorInterface, Cloneable
{
    private final OMRID omrid;
    private final String publicType;
    private final String transformRole;
    private final String usageVersion;
    private MetadataInterface metadata;

    public OMRGeneralEntry(OMRID omrid)
    {
        this(omrid, null, null, null);
    }

    public OMRGeneralEntry(OMRID omrid, String publicType, String transformRole, String usageVersion)
    {
        this.omrid = omrid;
        this.publicType = publicType;
        this.transformRole = transformRole;
        this.usageVersion = usageVersion;
    }

    /** An entry like the instantiator, bound to the stored object of the metadata view. */
    public static OMRGeneralEntry bind(OMRGeneralEntry instantiator, MetadataInterface metadata)
    {
        try {
            OMRGeneralEntry entry = (OMRGeneralEntry) instantiator.clone();
            entry.metadata = metadata;
            return entry;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives a new stored object this entry type's public type, transform role and usage version. */
    public static void initialize(OMRGeneralEntry instantiator, MdObject object)
    {
        object.setPublicType(instantiator.publicType);
        object.setTransformRole(instantiator.transformRole);
        if (instantiator.usageVersion != null) {
            object.setUsageVersion(Double.parseDouble(instantiator.usageVersion));
        }
    }

    public String getImportFileName() throws RemoteException
    {
        return null;
    }

    public boolean isValidType(String type) throws RemoteException
    {
        return publicType != null && publicType.equalsIgnoreCase(type);
    }

    public boolean isValidEntry() throws RemoteException
    {
        return true;
    }

    public MetadataInterface getMetadataObject()
    {
        return metadata;
    }

    public String getName() throws RemoteException
    {
        return metadata.getName();
    }

    public String getDescription() throws RemoteException
    {
        return metadata.getDescription();
    }

    public Object getAttribute(String name) throws RemoteException
    {
        return stored().getAttribute(name);
    }

    public void setAttribute(String name, String value) throws RemoteException
    {
        stored().setAttribute(name, value);
    }

    public InputStream getInputStream() throws RemoteException
    {
        return new ByteArrayInputStream(stored().getContent());
    }

    /** A stream whose bytes become the entry's content on each flush and on close. */
    public OutputStream getOutputStream() throws RemoteException
    {
        final MdObject object = stored();
        return new ByteArrayOutputStream() {
            public void flush()
            {
                object.setContent(toByteArray());
            }

            public void close()
            {
                flush();
            }
        };
    }

    public void renameTo(String name) throws RemoteException
    {
        metadata.setName(name);
    }

    public void deleteContent() throws RemoteException
    {
        stored().setContent(new byte[0]);
    }

    public void delete() throws RemoteException
    {
        metadata.delete();
    }

    private MdObject stored()
    {
        return ((Metadata) metadata).getObject();
    }
}
