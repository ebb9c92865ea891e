/*
 * Stand-in for the outside platform: a session attribute that is told when its session ends.
 */
package com.ralnoro.services.session;

public interface SessionContextStateChangedListener
{
    void contextStateChanged(SessionContextStateChangedEvent event) throws java.rmi.RemoteException;
}
