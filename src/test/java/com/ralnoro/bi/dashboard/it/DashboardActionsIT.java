/*
 * Sends HTTP requests to the running dashboard application and checks the redirects, pages and
 * plain-text codes of its actions. The class waits once for the server, and most tests then get a
 * shared session id for a test user and pass it as saspfs_sessionid, or hold the HTTP session
 * cookie that such a request sets. The tests cover dashboard and indicator display redirects,
 * saving a dashboard over the Flex AMF services and showing it, the refusal codes
 * UNAUTHORIZED_CALL and ERROR_GET_SESSION, and the two logoff actions.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.RuntimeDashboardConfig;

import flex.messaging.io.amf.client.AMFConnection;

public class DashboardActionsIT
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Runs once, before the first request of any test.
        Http.awaitDashboard();
    }

    @Test
    public void aDashboardRequestOfASessionGoesToTheContentPage() throws Exception
    {
        String session = Http.session("dashboarduser");
        // saspfs_sessionrequest=1 together with the session id makes this a shared-session
        // request, answered with a 302 to the content page rather than a page body.
        Http answer = Http.get(Http.DASHBOARD + "displayDashboard.do?dashboard=Sales&saspfs_sessionrequest=1&saspfs_sessionid=" + session);
        assertEquals(302, answer.status);
        assertTrue(answer.location, answer.location.contains("appContent.jsp?"));
        assertTrue(answer.location, answer.location.contains("content=Sales"));
        assertTrue(answer.location, answer.location.contains("contentType=Dashboard"));
    }

    @Test
    public void theServerSidePageShowsADashboardSavedForTheDefaultRuntime() throws Exception
    {
        String session = Http.session("dashboarduser");
        AMFConnection flex = Http.flex(session);
        String path;
        try {
            // as the builder saves it: one runtime config per runtime, listing that runtime's location
            Map<?, ?> runtime = (Map<?, ?>) ((List<?>) flex.call("RuntimeManagerService.getRuntimes")).get(0);
            Map<?, ?> location = (Map<?, ?>) runtime.get("location");
            RuntimeDashboardConfig forRuntime = new RuntimeDashboardConfig();
            forRuntime.setName("Weekly Stock");
            forRuntime.setRuntimeDefinitionLocations(Arrays.asList(
                    ObjectLocation.fromKeyPath((String) location.get("key"), (String) location.get("path"))));
            DashboardConfig config = new DashboardConfig();
            config.setName("Weekly Stock");
            config.setRuntimeDashboardConfigs(new ArrayList<RuntimeDashboardConfig>(Arrays.asList(forRuntime)));
            // The service answers a map, and its locationPath is the path under which the display
            // action finds the saved dashboard.
            path = (String) ((Map<?, ?>) flex.call("DashboardManagerService.saveDashboardConfig", config)).get("locationPath");
        } finally {
            // The AMF connection is closed even when a call throws, before any HTTP check runs.
            flex.close();
        }
        // The saved path is URL-encoded so that characters such as spaces stay inside one
        // parameter value.
        Http answer = Http.get(Http.DASHBOARD + "displayIFrameDashboard.do?saspfs_sessionrequest=1&saspfs_sessionid=" + session
                + "&dashboard=" + java.net.URLEncoder.encode(path, "UTF-8"));
        // the saved dashboard, not the default one
        assertTrue(answer.text(), answer.text().contains("path=" + path + ","));
    }

    @Test
    public void aDashboardPageRequestWithoutASessionGoesToTheLogon() throws Exception
    {
        // Both pages, with neither a session id nor a cookie, must redirect into the Logon/ path
        // under the dashboard itself.
        for (String page : new String[] {"displayIFrameDashboard.do", "dashboardFrame.do"}) {
            Http answer = Http.get(Http.DASHBOARD + page);
            assertEquals(page, 302, answer.status);
            assertTrue(answer.location, answer.location.startsWith(Http.DASHBOARD + "Logon/"));
        }
    }

    @Test
    public void theMobileAdminDirectiveGoesToTheAdminPage() throws Exception
    {
        Http answer = Http.get(Http.DASHBOARD + "displayIndicator.do?_directive=MobileAdmin&saspfs_sessionid="
                + Http.session("dashboarduser"));
        // The directive wins over the display action: the Location is the absolute URL of the
        // admin servlet.
        assertEquals("http://localhost:8080/SASBIDashboard/adminServlet.do", answer.location);
    }

    @Test
    public void aDashboardRequestWithoutASessionRequestIsRefused() throws Exception
    {
        // Without saspfs_sessionrequest the action answers a plain-text code instead of
        // redirecting; trim removes the whitespace around it.
        assertEquals("UNAUTHORIZED_CALL", Http.get(Http.DASHBOARD + "displayDashboard.do?dashboard=Sales").text().trim());
    }

    @Test
    public void aSessionIsMadeOnlyForATrustedCallerAndAKnownUser() throws Exception
    {
        // The sas_jsr168_call header names the calling host, and a host other than the server's
        // own gets UNAUTHORIZED_CALL even for a known user.
        assertEquals("UNAUTHORIZED_CALL", Http.get(Http.DASHBOARD + "dashboardFrame.do?jsr168=1&jsr168user=dashboarduser",
                "sas_jsr168_call", "elsewhere:9999").text().trim());
        // From the expected host but for a user the platform does not know, no session can be
        // made, so the answer is ERROR_GET_SESSION.
        assertEquals("ERROR_GET_SESSION", Http.get(Http.DASHBOARD + "dashboardFrame.do?jsr168=1&jsr168user=nobody",
                "sas_jsr168_call", "localhost:8080").text().trim());
    }

    /** The HTTP session (its cookie) in which the dashboard holds the user's shared session. */
    private static String dashboardCookie(String session) throws Exception
    {
        // Only the cookie of the answer is kept; it names the HTTP session that the later logoff
        // requests end.
        return Http.get(Http.DASHBOARD + "dashboardFrame.do?saspfs_sessionid=" + session).cookie;
    }

    @Test
    public void aPortalLogoffEndsTheHttpSessionAndGoesToThePortalsLogoff() throws Exception
    {
        String session = Http.session("dashboarduser");
        String cookie = dashboardCookie(session);
        Http answer = Http.get(Http.DASHBOARD + "PortalLogoff.do", "Cookie", cookie);
        assertEquals(302, answer.status);
        // The redirect goes to the portal's Logoff, carrying the same session id and the en
        // locale.
        assertTrue(answer.location, answer.location.endsWith("Logoff?saspfs_sessionid=" + session + "&_locale=en"));
        // the session is gone: the action finds no session to log off
        assertEquals(200, Http.get(Http.DASHBOARD + "PortalLogoff.do", "Cookie", cookie).status);
    }

    @Test
    public void aPortletLogoffEndsTheHttpSessionsOfTheSharedSession() throws Exception
    {
        String cookie = dashboardCookie(Http.session("dashboarduser"));
        Http answer = Http.get(Http.DASHBOARD + "PortletLogoff.do", "Cookie", cookie);
        assertEquals(302, answer.status);
        // Unlike the portal logoff, the portlet logoff sends the browser to the portal's root URL.
        assertEquals("http://localhost:8080/Portal", answer.location);
        // A second logoff with the same cookie answers 200, so no session was left to end.
        assertEquals(200, Http.get(Http.DASHBOARD + "PortalLogoff.do", "Cookie", cookie).status);
    }
}
