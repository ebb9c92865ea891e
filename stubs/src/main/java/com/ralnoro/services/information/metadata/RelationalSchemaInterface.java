/*
 * Stand-in for the outside platform: a relational schema (library) of the metadata server; here OMRSASLibrary.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface RelationalSchemaInterface extends MetadataInterface
{
    List getTables() throws RemoteException;

    String getLibref() throws RemoteException;
}
