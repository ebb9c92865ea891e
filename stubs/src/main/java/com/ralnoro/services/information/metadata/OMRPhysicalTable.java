/*
 * Stand-in for the outside platform: a physical table of the metadata server as a view over the in-memory metadata
 * store: its columns are the column objects it holds, its library the object holding it.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;

import java.util.List;
import java.rmi.RemoteException;

public class OMRPhysicalTable extends Metadata implements PhysicalTableInterface
{
    protected OMRPhysicalTable(MdObject md)
    {
        super(md);
    }

    public String getTableName() throws RemoteException
    {
        return getPhysicalTableAttributes().getSasTableName();
    }

    public List getColumns() throws RemoteException
    {
        return views(getObject().getAssociated("Columns"));
    }

    public RelationalSchemaInterface getLibrary() throws RemoteException
    {
        return getSchema();
    }

    public RelationalSchemaInterface getSchema() throws RemoteException
    {
        MdObject parent = getObject().getParent();
        return parent == null ? null : (RelationalSchemaInterface) of(parent, getRepository());
    }

    public PhysicalTableAttributes getPhysicalTableAttributes() throws RemoteException
    {
        return new PhysicalTableAttributes();
    }

    /** The table's name in its library and its data base kind. */
    public class PhysicalTableAttributes
    {
        public String getSasTableName() throws RemoteException
        {
            String name = getObject().getAttribute("TableName");
            return name != null ? name : getName();
        }

        public String getDbmsType()
        {
            return getObject().getAttribute("DBMSType");
        }
    }
}
