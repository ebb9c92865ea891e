/*
 * Stand-in for the outside platform: a connection to the metadata server. Only the users of the stand-in settings
 * file connect, with their passwords; the server is the in-memory metadata store.
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.standins.StandInSettings;

public class MdOMRConnection
{
    private String user;

    public void makeOMRConnection(String host, String port, String userName, String password)
    {
        String expected = StandInSettings.get("user." + userName + ".password");
        if (expected == null || !expected.equals(password)) {
            throw new IllegalStateException("metadata server logon failed for " + userName);
        }
        user = userName;
    }

    String getUser()
    {
        return user;
    }
}
