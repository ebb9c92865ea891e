/*
 * Drives the platform's logon, ticket and logoff endpoints and the Director through the
 * dashboard's own URLs. Each test sends plain HTTP requests through Http and reads the status, the
 * Location header, the body or the cookie. The Director tests show directives reaching their
 * actions, and one test first saves a dashboard over AMF so that the Director has a key and path
 * to send to a phone client.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;

import flex.messaging.io.amf.client.AMFConnection;

/** The outside platform's web endpoints the dashboard sends requests to, through the running dashboard. */
public class PlatformEndpointsIT
{
    /**
     * The logon service's base path, which redirects for requests without a session start with.
     */
    private static final String LOGON = Http.DASHBOARD + "Logon/";

    @Test
    public void aScriptedLogonAnswersTheSessionForTheRightPasswordOnly() throws Exception
    {
        // The form fields ux and px carry user and password, and the right pair answers a query
        // string starting with ?saspfs_sessionid=.
        String answer = Http.post(Http.DASHBOARD + "AuthServlet", "ux=dashboarduser&px=dashboarduser1".getBytes("UTF-8"),
                "Content-Type", "application/x-www-form-urlencoded").text().trim();
        assertTrue(answer, answer.startsWith("?saspfs_sessionid="));
        // substring(1) drops the leading ? so the answer can be appended after &.
        Http frame = Http.get(Http.DASHBOARD + "Director?_directive=DisplayDashboard&" + answer.substring(1));
        assertTrue(frame.location, frame.location.contains("appContent.jsp"));
        // A wrong password answers an empty body once trimmed.
        assertEquals("", Http.post(Http.DASHBOARD + "AuthServlet", "ux=dashboarduser&px=wrong".getBytes("UTF-8"),
                "Content-Type", "application/x-www-form-urlencoded").text().trim());
    }

    @Test
    public void aRefusedScriptedLogonAnswersAnErrorStatus() throws Exception
    {
        // The same refusal also carries status 500.
        assertEquals(500, Http.post(Http.DASHBOARD + "AuthServlet", "ux=dashboarduser&px=wrong".getBytes("UTF-8"),
                "Content-Type", "application/x-www-form-urlencoded").status);
    }

    @Test
    public void aProxyTicketOnAWebServiceCallGivesTheHttpSessionThatUsersSession() throws Exception
    {
        String service = Http.DASHBOARD + "services/AlertService/getCandidateIndicatorList";
        // Posting user and password to v1/tickets answers a granting ticket in the Location
        // header, with its id as the last path segment.
        String granting = Http.post(LOGON + "v1/tickets", "username=dashboardadmin&password=dashboardadmin1".getBytes("UTF-8"),
                "Content-Type", "application/x-www-form-urlencoded").location;
        String pgt = granting.substring(granting.lastIndexOf('/') + 1);
        // The proxy endpoint exchanges that ticket for one valid only for the service URL given as
        // targetService.
        String reply = Http.get(LOGON + "proxy?pgt=" + pgt + "&targetService=" + URLEncoder.encode(service, "UTF-8")).text();
        // (?s) lets .* span line breaks, so the whole XML reply reduces to the text inside
        // proxyTicket.
        String ticket = reply.replaceAll("(?s).*<cas:proxyTicket>(.*)</cas:proxyTicket>.*", "$1");
        Http call = Http.get(service + "?sinceTimestamp=0&ticket=" + ticket);
        assertEquals(200, call.status);
        // The cookie from the ticketed call opens a dashboard without a session id, so that HTTP
        // session holds the user's session.
        Http frame = Http.get(Http.DASHBOARD + "Director?_directive=DisplayDashboard", "Cookie", call.cookie);
        assertTrue(frame.location, frame.location.contains("appContent.jsp"));
        // a ticket is good once
        assertEquals(401, Http.get(service + "?sinceTimestamp=0&ticket=" + ticket).status);
    }

    @Test
    public void aLogoffEndsThePlatformSession() throws Exception
    {
        String session = Http.session("dashboarduser");
        Http logoff = Http.get(Http.DASHBOARD + "logoff?saspfs_sessionid=" + session);
        assertEquals(200, logoff.status);
        Http after = Http.get(Http.DASHBOARD + "Director?_directive=DisplayDashboard&saspfs_sessionid=" + session);
        // After logoff the same session id no longer opens a dashboard; the Director sends it to
        // logon.
        assertTrue(after.location, after.location.startsWith(LOGON));
    }

    @Test
    public void theDirectorSendsADirectiveToItsActionWithTheRequestsParameters() throws Exception
    {
        String session = Http.session("dashboarduser");
        // indicator=Sales reaches the content page as content=Sales.
        Http answer = Http.get(Http.DASHBOARD + "Director?_directive=DisplayIndicator&saspfs_sessionid=" + session
                + "&indicator=Sales");
        assertTrue(answer.location, answer.location.contains("appContent.jsp?"));
        assertTrue(answer.location, answer.location.contains("content=Sales"));
    }

    @Test
    public void anIPhoneAskingTheDirectorForADashboardByKeyAndPathIsSentToTheApp() throws Exception
    {
        String session = Http.session("dashboarduser");
        AMFConnection flex = Http.flex(session);
        Map<?, ?> saved;
        try {
            // The save helper answers a map that holds locationPath and locationKey.
            saved = FlexServicesIT.saveDashboard(flex, "On The Phone");
        } finally {
            flex.close();
        }
        String path = (String) saved.get("locationPath"), key = (String) saved.get("locationKey");
        // Path and key are URL-encoded in the request, but the app URL in the redirect carries
        // them unencoded.
        Http answer = Http.get(Http.DASHBOARD + "Director?_directive=DisplayDashboard&dashboard=" + URLEncoder.encode(path, "UTF-8")
                + "&dashboardKey=" + URLEncoder.encode(key, "UTF-8") + "&saspfs_sessionid=" + session,
                "User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X)");
        assertEquals("SASBIDashboard://Dashboard=" + path + "&DashboardKey=" + key + "&Server=http://localhost:8080/SASBIDashboard",
                answer.location);
    }
}
