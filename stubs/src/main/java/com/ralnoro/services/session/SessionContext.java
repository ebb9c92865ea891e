/*
 * Stand-in for the outside platform: one session, in memory (its user, attributes and locks). Destroying it
 * tells the attributes that listen, and drops it from the session service.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionContext implements SessionContextInterface
{
    private final String entityKey;
    private final UserContextInterface user;
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Set<Object> locks = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private boolean timeoutDisabled;
    private volatile boolean destroyed;

    public SessionContext(UserContextInterface user)
    {
        this(user, UUID.randomUUID().toString());
    }

    SessionContext(UserContextInterface user, String entityKey)
    {
        this.user = user;
        this.entityKey = entityKey;
    }

    public String getEntityKey() throws RemoteException
    {
        check();
        return entityKey;
    }

    String key()
    {
        return entityKey;
    }

    public UserContextInterface getUserContext() throws RemoteException
    {
        check();
        return user;
    }

    public Object getAttribute(String name) throws RemoteException
    {
        check();
        return name == null ? null : attributes.get(name);
    }

    public void setAttribute(String name, Object value) throws RemoteException
    {
        check();
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public String setAttribute(Object value) throws RemoteException
    {
        String key = UUID.randomUUID().toString();
        setAttribute(key, value);
        return key;
    }

    public void removeAttribute(String name) throws RemoteException
    {
        check();
        attributes.remove(name);
    }

    public synchronized Object lock(String owner) throws RemoteException
    {
        check();
        Object lock = new Object();
        locks.add(lock);
        return lock;
    }

    public synchronized void unlock(Object lock)
    {
        locks.remove(lock);
    }

    public void setTimeoutDisabled(boolean disabled)
    {
        timeoutDisabled = disabled;
    }

    public boolean isDestroyPending()
    {
        return destroyed;
    }

    public void destroy() throws RemoteException
    {
        if (destroyed) {
            return;
        }
        destroyed = true;
        SessionService.ended(this);
        SessionContextStateChangedEvent event =
            new SessionContextStateChangedEvent(this, SessionContextStateChangedEvent.DESTROYED);
        List<Object> values = new ArrayList<Object>(attributes.values());
        attributes.clear();
        for (Object value : values) {
            if (value instanceof SessionContextStateChangedListener) {
                ((SessionContextStateChangedListener) value).contextStateChanged(event);
            }
        }
    }

    private void check() throws RemoteException
    {
        if (destroyed) {
            throw new RemoteException("session " + entityKey + " has ended");
        }
    }
}
