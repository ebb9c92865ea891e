/*
 * Stand-in for the outside platform: a property of a metadata object as a view over a property of the in-memory
 * metadata store (name, property name, value).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;

public class OMRProperty extends Metadata implements PropertyInterface
{
    /** A new property with no name or value. */
    public OMRProperty() throws RemoteException
    {
        super(MdStore.create("Property", null, null));
    }

    /** A new property with name, property name, value and context, not yet attached to an object. */
    public OMRProperty(RepositoryInterface repository, String name, String propertyName, String value, String context)
        throws RemoteException
    {
        super(MdStore.create("Property", name, null));
        getObject().setAttribute("PropertyName", propertyName);
        getObject().setAttribute("Context", context);
        getObject().setDefaultValue(value);
    }

    protected OMRProperty(MdObject md)
    {
        super(md);
    }

    public String getValue() throws RemoteException
    {
        return getObject().getDefaultValue();
    }

    public void setValue(String value) throws RemoteException
    {
        getObject().setDefaultValue(value);
    }

    public String getAttribute(String name) throws RemoteException
    {
        return "Name".equals(name) ? getName() : getObject().getAttribute(name);
    }
}
