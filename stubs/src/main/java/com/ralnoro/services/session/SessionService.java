/*
 * Stand-in for the outside platform: the session service, in memory. Every instance shares one table of the
 * sessions of this process, so a session made through one (remote or local) service is found by its key
 * through any other.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionService implements SessionServiceInterface
{
    private static final Map<String, SessionContext> SESSIONS = new ConcurrentHashMap<String, SessionContext>();

    public SessionContextInterface newSessionContext(UserContextInterface user)
    {
        if (user == null) {
            throw new IllegalArgumentException("no user context");
        }
        SessionContext session = new SessionContext(user);
        SESSIONS.put(session.key(), session);
        return session;
    }

    public SessionContextInterface getSessionContext(String entityKey)
    {
        return entityKey == null ? null : SESSIONS.get(entityKey);
    }

    public SessionContextInterface getSessionContext(UserContextInterface caller, String entityKey)
    {
        return getSessionContext(entityKey);
    }

    static void ended(SessionContext session)
    {
        SESSIONS.remove(session.key());
    }
}
