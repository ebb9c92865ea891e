/*
 * Stand-in for the outside platform: the user service, in memory. Sign-on is not rebuilt: logon accepts the
 * users of the settings file with their passwords from that file, nothing else. getUser gives the context of a
 * user who signed on through this service.
 */
package com.ralnoro.services.user;

import com.ralnoro.standins.StandInSettings;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserService implements UserServiceInterface
{
    private final Map<String, UserContext> users = new ConcurrentHashMap<String, UserContext>();
    private boolean groupLoginEnabled;

    /** The context of userId signed on with password in the settings file's domain; null if not accepted. */
    public UserContextInterface logon(String userId, String password)
    {
        UserContext user = UserContext.logon(userId, password, StandInSettings.get("services.authDomain"));
        if (user != null) {
            users.put(userId, user);
        }
        return user;
    }

    public UserContextInterface getUser(String name)
    {
        UserContext user = name == null ? null : users.get(name);
        if (user != null && user.isDestroyed()) {
            users.remove(name);
            return null;
        }
        return user;
    }

    public UserContextInterface fromByteArray(byte[] bytes) throws RemoteException
    {
        return UserContext.fromBytes(bytes);
    }

    public void setGroupLoginEnabled(boolean enabled)
    {
        groupLoginEnabled = enabled;
    }

    /** Whether contexts may be made by trust for groups as well as users. */
    public boolean isGroupLoginEnabled()
    {
        return groupLoginEnabled;
    }
}
