/*
 * Stand-in for the outside platform: the preference profile of a session's user. A user's preferences are
 * the settings profile.<user id>.<preference name> (for example profile.dashboarduser.Locale.DefaultLocale).
 */
package com.ralnoro.preferences;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.standins.StandInSettings;

public final class SASProfileUtil
{
    private SASProfileUtil()
    {
    }

    /** The profile of the session's user; null without a session. */
    public static SASProfileInterface getProfile(SessionContextInterface session) throws Exception
    {
        if (session == null) {
            return null;
        }
        final String user = session.getUserContext().getName();
        return new SASProfileInterface() {
            public String getAttributeValueAtPersonLevel(String name)
            {
                return StandInSettings.get("profile." + user + "." + name);
            }
        };
    }
}
