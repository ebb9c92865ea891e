/*
 * Stand-in for the outside platform: a content entry of the report repository: the metadata object, its attributes
 * and its content bytes; here OMRGeneralEntry over the in-memory metadata store.
 */
package com.ralnoro.report.repository;

import com.ralnoro.services.information.metadata.MetadataInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

public interface EntryInterface
{
    MetadataInterface getMetadataObject();

    String getName() throws RemoteException;

    String getDescription() throws RemoteException;

    Object getAttribute(String name) throws RemoteException;

    void setAttribute(String name, String value) throws RemoteException;

    InputStream getInputStream() throws RemoteException;

    OutputStream getOutputStream() throws RemoteException;

    void renameTo(String name) throws RemoteException;

    void deleteContent() throws RemoteException;

    void delete() throws RemoteException;
}
