/*
 * Stand-in for the outside platform: a physical table of the metadata server; here OMRPhysicalTable.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.util.List;
import java.rmi.RemoteException;

public interface PhysicalTableInterface extends MetadataInterface
{
    String getTableName() throws ServiceException, RemoteException;

    List getColumns() throws ServiceException, RemoteException;

    RelationalSchemaInterface getLibrary() throws RemoteException;
}
