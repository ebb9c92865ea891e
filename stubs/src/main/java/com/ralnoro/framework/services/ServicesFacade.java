/*
 * Stand-in for the outside platform: the facade over the platform services that the event generator is given
 * (its Spring XML sets the session service of this process).
 */
package com.ralnoro.framework.services;

import com.ralnoro.services.session.SessionServiceInterface;

public class ServicesFacade implements ServicesFacadeInterface
{
    private SessionServiceInterface sessionService;

    public void setSessionService(SessionServiceInterface sessionService)
    {
        this.sessionService = sessionService;
    }

    public SessionServiceInterface getSessionService()
    {
        return sessionService;
    }
}
