/*
 * Stand-in for the outside platform: a publishing channel of the metadata server and its packages. Nothing in this
 * program publishes packages, so no channel is ever stored and this has no implementation.
 */
package com.ralnoro.services.information.metadata;

import java.util.Comparator;
import java.util.List;
import java.rmi.RemoteException;

public interface ChannelInterface extends MetadataInterface
{
    List packageList(Comparator comparator) throws RemoteException;
}
