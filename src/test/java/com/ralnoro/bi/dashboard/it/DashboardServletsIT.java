/*
 * Each test sends one or two HTTP requests to the running dashboard and checks the status, the
 * Location header or the body. Sessions are made per test, for the ordinary user or the
 * administrator. The report-link tests change only the Referer header, to show when a back link to
 * the portal is added to the viewer redirect and when it is left out.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dashboard's own servlets: image proxy, admin commands, report link. */
public class DashboardServletsIT
{
    @BeforeClass
    public static void start() throws Exception
    {
        Http.awaitDashboard();
    }

    @Test
    public void theImageRetrieverAnswersThePageItFetchedInBase64() throws Exception
    {
        String page = Http.DASHBOARD + "error.jsp";
        Http answer = Http.get(Http.DASHBOARD + "ImageRetriever?url=" + java.net.URLEncoder.encode(page, "UTF-8"));
        assertEquals(200, answer.status);
        // The retriever fetches the page itself and answers its bytes in MIME Base64, so decoding
        // must give exactly what a direct fetch of the page returns.
        assertArrayEquals(Http.get(page).body, Base64.getMimeDecoder().decode(answer.text()));
    }

    @Test
    public void theImageRetrieverFetchesNoLocalFile() throws Exception
    {
        // A file: URI of the webapp's own JSP on disk, which the retriever must answer with an
        // empty body.
        String page = new java.io.File("src/main/webapp/error.jsp").toURI().toString();
        Http answer = Http.get(Http.DASHBOARD + "ImageRetriever?url=" + java.net.URLEncoder.encode(page, "UTF-8"));
        assertEquals(0, answer.body.length);
    }

    @Test
    public void anAdminCommandOfTheAdministratorShowsItsResultOnTheAdminPage() throws Exception
    {
        // A mobile logon by the ordinary user, labelled Logs 1, gives viewAllLogs an entry to
        // list.
        SoapServicesIT.mobileLogon(Http.session("dashboarduser"), "Logs 1");
        Http answer = Http.get(Http.DASHBOARD + "DashboardAdminServlet?_cmd=viewAllLogs&saspfs_sessionid="
                + Http.session("dashboardadmin"));
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().contains("Mobile administration"));
        // The log entry's fields appear separated by commas, with the user first.
        assertTrue(answer.text(), answer.text().contains("dashboarduser, ") && answer.text().contains(", Logs 1, "));
    }

    @Test
    public void aReportLinkOpensTheReportViewerInTheSharedSession() throws Exception
    {
        String session = Http.session("dashboarduser");
        Http answer = Http.get(Http.DASHBOARD + "DashboardWRSServlet?rptname=Sales&saspfs_sessionid=" + session);
        assertEquals(302, answer.status);
        assertTrue(answer.location, answer.location.startsWith(
                "http://localhost:8080/ReportViewer/logonAndRender.do?saspfs_sessionid=" + session + "&"));
        assertTrue(answer.location, answer.location.contains("saspfs_request_action=saspfs_request_action_displayentitykey"));
    }

    /** A report link opened in the top window, from the page that the Referer names */
    private static Http reportLinkWithReferer(String referer) throws Exception
    {
        return Http.get(Http.DASHBOARD + "DashboardWRSServlet?rptname=Sales&_target=_top&saspfs_sessionid="
                + Http.session("dashboarduser"), "Referer", referer);
    }

    @Test
    public void aReportLinkOpenedFromThePortalGoesBackToThePortal() throws Exception
    {
        Http answer = reportLinkWithReferer("http://localhost:8080/Portal/main.do");
        // A Referer to the portal's main.do becomes an encoded back URL that points at
        // backToMain.do.
        assertTrue(answer.location, answer.location.contains(
                "&saspfs_request_backurl_list=http%3A%2F%2Flocalhost%3A8080%2FPortal%2FbackToMain.do"));
    }

    @Test
    public void aReportLinkWithARelativeBackUrlStillOpensTheReportViewer() throws Exception
    {
        // A Referer with neither scheme nor host must still give the normal redirect.
        Http answer = reportLinkWithReferer("/Portal/main.do");
        assertEquals(302, answer.status);
        assertTrue(answer.location, answer.location.startsWith("http://localhost:8080/ReportViewer/logonAndRender.do?"));
    }

    @Test
    public void aReportLinkFromAnotherSiteGetsNoBackLink() throws Exception
    {
        Http answer = reportLinkWithReferer("http://www.example.com/news.html");
        assertEquals(302, answer.status);
        assertFalse(answer.location, answer.location.contains("saspfs_request_backurl_list"));
    }

    @Test
    public void aBlackBerryAskingTheDirectorForADashboardGetsTheNotice() throws Exception
    {
        // No session is sent here, yet the user agent alone leads to a 200 notice page rather than
        // a logon redirect.
        Http answer = Http.get(Http.DASHBOARD + "Director?_directive=DisplayDashboard&dashboard=Sales",
                "User-Agent", "BlackBerry9700/5.0.0.351");
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().contains("This dashboard cannot be shown on this device."));
    }

    @Test
    public void aReportLinkWithoutASessionLogsOff() throws Exception
    {
        // With no session the servlet logs off, answering a page headed Dashboard instead of a
        // redirect.
        Http answer = Http.get(Http.DASHBOARD + "DashboardWRSServlet?rptname=Sales");
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().contains("<h2>Dashboard</h2>"));
    }
}
