/*
 * Stand-in for the outside platform: the facade over the platform services that the event generator is
 * given; here only the session service.
 */
package com.ralnoro.framework.services;

import com.ralnoro.services.session.SessionServiceInterface;

public interface ServicesFacadeInterface
{
    SessionServiceInterface getSessionService();
}
