package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DashboardActionsIT
{
    @BeforeClass
    public static void start() throws Exception
    {
        Http.awaitDashboard();
    }

    @Test
    public void aDashboardRequestOfASessionGoesToTheContentPage() throws Exception
    {
        String session = Http.session("dashboarduser");
        Http answer = Http.get(Http.DASHBOARD + "displayDashboard.do?dashboard=Sales&saspfs_sessionrequest=1&saspfs_sessionid=" + session);
        assertEquals(302, answer.status);
        assertTrue(answer.location, answer.location.contains("appContent.jsp?"));
        assertTrue(answer.location, answer.location.contains("content=Sales"));
        assertTrue(answer.location, answer.location.contains("contentType=Dashboard"));
    }

    @Test
    public void aDashboardRequestWithoutASessionRequestIsRefused() throws Exception
    {
        assertEquals("UNAUTHORIZED_CALL", Http.get(Http.DASHBOARD + "displayDashboard.do?dashboard=Sales").text().trim());
    }
}
