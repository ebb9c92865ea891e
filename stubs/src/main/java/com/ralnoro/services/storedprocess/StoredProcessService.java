/*
 * Stand-in for the outside platform: a plain stored process service for the stored process server on this machine
 * (stand-ins.properties: storedprocess.host, storedprocess.port). The server is not rebuilt: it keeps the server
 * sessions its executions open; the stored processes run no code (see StoredProcess).
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.standins.StandInSettings;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class StoredProcessService implements StoredProcessServiceInterface
{
    private final Set<String> serverSessions = new HashSet<String>();

    public StoredProcessInterface newStoredProcess(SessionContextInterface sessionContext, int code1,
            int code2)
    {
        return new StoredProcess(this);
    }

    String getServer()
    {
        return StandInSettings.get("storedprocess.host", "localhost") + ":"
                + StandInSettings.get("storedprocess.port", "8601");
    }

    /** The session id for an execution: the given one if the server still holds it, else a new one (null given). */
    synchronized String useSession(String sessionId) throws SessionNotFoundException
    {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            serverSessions.add(sessionId);
        } else if (!serverSessions.contains(sessionId)) {
            throw new SessionNotFoundException("no stored process server session " + sessionId);
        }
        return sessionId;
    }
}
