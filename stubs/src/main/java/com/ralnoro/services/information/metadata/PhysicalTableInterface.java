/*
 * Stand-in for the outside platform: a physical table of the metadata server; here OMRPhysicalTable.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface PhysicalTableInterface extends MetadataInterface
{
    String getTableName() throws RemoteException;

    List getColumns() throws RemoteException;

    RelationalSchemaInterface getLibrary() throws RemoteException;
}
