/*
 * Stand-in for the outside platform: kept as an attribute of a platform session, it ends the HTTP session when
 * the platform session ends.
 */
package com.ralnoro.svcs.webapp.util;

import com.ralnoro.services.session.SessionContextStateChangedEvent;
import com.ralnoro.services.session.SessionContextStateChangedListener;

import javax.servlet.http.HttpSession;

public class SessionContextListener implements SessionContextStateChangedListener
{
    private final HttpSession session;

    public SessionContextListener(HttpSession session)
    {
        this.session = session;
    }

    public void contextStateChanged(SessionContextStateChangedEvent event)
    {
        if (event.getStateChange() == SessionContextStateChangedEvent.DESTROYED) {
            try {
                session.invalidate();
            } catch (IllegalStateException alreadyInvalid) {
                // the HTTP session had ended already
            }
        }
    }
}
