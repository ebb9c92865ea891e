/*
 * Stand-in for the outside platform: the session service, in memory. Every instance shares one table of the
 * sessions of this process, so a session made through one (remote or local) service is found by its key
 * through any other. In a process other than the dashboard's (the event generator), one made with the sign-on
 * server (the "Logon Manager" registration, in the dashboard's process) signs its user on there with the user's
 * password from the settings file, so the session carries the key of the platform session the dashboard finds.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.standins.StandInSettings;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionService implements SessionServiceInterface
{
    private static final Map<String, SessionContext> SESSIONS = new ConcurrentHashMap<String, SessionContext>();

    private final UrlGeneratorInterface urls;
    private final String logonApplication;

    public SessionService()
    {
        this(null, null);
    }

    public SessionService(UrlGeneratorInterface urls, String logonApplication)
    {
        this.urls = urls;
        this.logonApplication = logonApplication;
    }

    public SessionContextInterface newSessionContext(UserContextInterface user) throws RemoteException
    {
        if (user == null) {
            throw new IllegalArgumentException("no user context");
        }
        SessionContext session = new SessionContext(user, urls == null ? UUID.randomUUID().toString() : signOn(user.getName()));
        SESSIONS.put(session.key(), session);
        return session;
    }

    /** The key of the platform session the sign-on server's Logon.do names in its redirect for the user. */
    private String signOn(String userId)
    {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(urls.getRootUrl(logonApplication) + "Logon.do?ux="
                    + URLEncoder.encode(userId, "UTF-8") + "&px="
                    + URLEncoder.encode(String.valueOf(StandInSettings.get("user." + userId + ".password")), "UTF-8"))
                    .openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getHeaderField("Location");
            c.disconnect();
            int at = location == null ? -1 : location.indexOf("saspfs_sessionid=");
            if (at < 0) {
                throw new IllegalArgumentException("sign-on refused for " + userId);
            }
            return location.substring(at + "saspfs_sessionid=".length());
        } catch (IOException e) {
            throw new IllegalStateException("no sign-on server", e);
        }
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
