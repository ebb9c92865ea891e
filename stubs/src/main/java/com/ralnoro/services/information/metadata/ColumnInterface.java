/*
 * Stand-in for the outside platform: a column of a physical table. Nothing in this program stores tables or
 * columns, so none is ever found and this has no implementation.
 */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

public interface ColumnInterface extends MetadataInterface
{
    ColumnAttributes getColumnAttributes() throws RemoteException;

    /** The column's type, length, name and format. */
    interface ColumnAttributes
    {
        String getSasColumnType() throws RemoteException;

        int getSasColumnLength() throws RemoteException;

        String getSasColumnName() throws RemoteException;

        String getSasFormat() throws RemoteException;
    }
}
