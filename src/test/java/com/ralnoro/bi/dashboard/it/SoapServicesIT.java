/*
 * Integration tests of the dashboard's web services, some called as REST-style GETs on
 * /services/<Service>/<operation> and others as SOAP envelopes built by Http.soap. Most tests get
 * a fresh session from Http.session and pass it as the saspfs_sessionid parameter. The mobile
 * session test also carries the cookie from setInitMobileParams into its next call, so that both
 * calls run in the same HTTP session. Answers are checked by their text, after regular expressions
 * strip namespace prefixes or the ns:return wrapper.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Axis2 services, called REST-style: GET /services/<Service>/<operation>?<argument>=... */
public class SoapServicesIT
{
    @BeforeClass
    public static void start() throws Exception
    {
        Http.awaitDashboard();
    }

    @Test
    public void theMobileClientGetsTheApplicationResourcesOfItsLocale() throws Exception
    {
        // szLocale picks the resource bundle; the line checked is one of its English messages.
        Http answer = Http.get(Http.DASHBOARD + "services/DashboardService/getApplicationResources?szLocale=en&saspfs_sessionid="
                + Http.session("dashboarduser"));
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().contains("unauthorized.user.error.txt=You are not authorized"));
    }

    @Test
    public void aMobileClientOfADashboardUserSetsUpItsSession() throws Exception
    {
        String session = Http.session("dashboarduser");
        // The User-Agent header names an iPhone, which matches the deviceType in the parameters.
        Http answer = Http.soap(session, "DashboardService", "setInitMobileParams",
                "<ns:mobileParms><xsd:locale>de</xsd:locale><xsd:deviceID>A1</xsd:deviceID>"
                + "<xsd:deviceType>iPhone</xsd:deviceType></ns:mobileParms>",
                "User-Agent", "Mozilla/5.0 (iPhone)");
        assertEquals(200, answer.status);
        // SESSION_OK_VERSION_OK is the return code of an accepted session.
        assertTrue(answer.text(), answer.text().contains("<ns:return>SESSION_OK_VERSION_OK</ns:return>"));
        // the session's alert dashboard: the layout of its template (alert.dtx)
        String dashboard = Http.soap(session, "DashboardService", "getDashboard",
                "<ns:location><c:custom>_MOBILE_BI_ALERT_DASHBOARD</c:custom></ns:location>", "Cookie", answer.cookie)
                .text().replaceAll("ax2\\d+:", "");
        // The ax2<digits>: prefixes were removed above, so the element names match bare whatever
        // number the response gives its prefix.
        assertTrue(dashboard, dashboard.contains("<layoutElementType>sas.bid.containers.horizontalFlowContainer</layoutElementType>"));
    }

    /** A mobile client's logon (setInitMobileParams) of the session's user from the device: the answer's return code. */
    static String mobileLogon(String session, String deviceId) throws Exception
    {
        // Only a deviceID and a mobileAppVersion are sent, with no locale or device type.
        String text = Http.soap(session, "DashboardService", "setInitMobileParams", "<ns:mobileParms><xsd:deviceID>" + deviceId
                + "</xsd:deviceID><xsd:mobileAppVersion>4.3.1</xsd:mobileAppVersion></ns:mobileParms>").text();
        // (?s) lets .* cross line breaks, so the whole answer becomes the text inside ns:return.
        // If there is no ns:return, the text comes back unchanged.
        return text.replaceAll("(?s).*<ns:return>(.*)</ns:return>.*", "$1");
    }

    @Test
    public void aDeviceTheAdministratorBlacklistedIsToldItIsCompromised() throws Exception
    {
        // The admin servlet's add command is sent in a session of dashboardadmin, with a space
        // before and after the id (%20). The logon then uses "Lost 1" without those spaces, so the
        // assertion needs the blacklist to match the trimmed id.
        Http.get(Http.DASHBOARD + "adminServlet.do?command=add&deviceid=%20Lost%201%20&saspfs_sessionid=" + Http.session("dashboardadmin"));
        // The admin call's answer is not checked; only the logon's return code shows that the add
        // took effect.
        assertEquals("DEVICE_COMPROMISED", mobileLogon(Http.session("dashboarduser"), "Lost 1"));
    }

    @Test
    public void theMobileClientGetsTheDefaultThemeInBase64() throws Exception
    {
        Http answer = Http.get(Http.DASHBOARD + "services/DashboardService/getApplicationTheme?szTheme=settings_themes_blue.txt&saspfs_sessionid="
                + Http.session("dashboarduser"));
        // The ns:return text is Base64. The &#xd; entities, which are escaped carriage returns in
        // the XML, are dropped before decoding.
        String theme = new String(Base64.decodeBase64(answer.text().replaceAll("(?s).*<ns:return>(.*)</ns:return>.*", "$1")
                .replace("&#xd;", "")), "UTF-8");
        assertTrue(theme, theme.contains("<theme name=\"blue\""));
    }

    @Test
    public void theEventGeneratorsCandidateListCallIsAnswered() throws Exception
    {
        // No session parameter is sent: this is the same call awaitDashboard polls, and it answers
        // without one.
        Http answer = Http.get(Http.DASHBOARD + "services/AlertService/getCandidateIndicatorList?sinceTimestamp=0");
        assertEquals(200, answer.status);
        // startsWith requires the response element to be the very first text of the answer.
        assertTrue(answer.text(), answer.text().startsWith("<ns:getCandidateIndicatorListResponse"));
    }
}
