/*
 * Stand-in for the outside platform: a logical server of the metadata server, holding its server components.
 */
package com.ralnoro.services.information.metadata;

import java.util.List;
import java.rmi.RemoteException;

public interface LogicalServerInterface extends MetadataInterface
{
    String getReposKey() throws RemoteException;

    List getServers() throws RemoteException;
}
