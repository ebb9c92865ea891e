package com.ralnoro.bi.dashboard.config;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.ralnoro.bi.dashboard.context.DashboardServices;

public class AppIdentifiersManagerTest
{
    /** A read that fails is an error, not a missing object that a caller would create anew over the stored one. */
    @Test
    public void aReadWithoutTheAdminContextFailsInsteadOfFindingNothing()
    {
        AppIdentifiersManager manager = new AppIdentifiersManager();
        // services with no trusted user: the admin context cannot be made
        manager.setDashboardServices(new DashboardServices());
        try {
            manager.getAppIdentifiers();
            fail("the identifiers read as missing");
        } catch (AppIdentifiersException expected) {
        }
        try {
            manager.getAppIdentifiers(AppIdentifiers.BLACKLIST);
            fail("the blacklist read as missing");
        } catch (AppIdentifiersException expected) {
        }
    }
}
