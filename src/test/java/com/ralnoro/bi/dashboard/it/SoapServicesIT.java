package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Http answer = Http.get(Http.DASHBOARD + "services/DashboardService/getApplicationResources?szLocale=en&saspfs_sessionid="
                + Http.session("dashboarduser"));
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().contains("unauthorized.user.error.txt=You are not authorized"));
    }

    @Test
    public void aMobileClientOfADashboardUserSetsUpItsSession() throws Exception
    {
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:ns=\"http://remotesvcs.dashboard.bi.ralnoro.com\" xmlns:xsd=\"http://remotesvcs.dashboard.bi.ralnoro.com/xsd\">"
                + "<soapenv:Body><ns:setInitMobileParams><ns:mobileParms><xsd:locale>de</xsd:locale><xsd:deviceID>A1</xsd:deviceID>"
                + "</ns:mobileParms></ns:setInitMobileParams></soapenv:Body></soapenv:Envelope>";
        Http answer = Http.post(Http.DASHBOARD + "services/DashboardService?saspfs_sessionid=" + Http.session("dashboarduser"),
                envelope.getBytes("UTF-8"), "Content-Type", "text/xml; charset=UTF-8", "SOAPAction", "\"urn:setInitMobileParams\"",
                "User-Agent", "Mozilla/5.0 (iPhone)");
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().contains("<ns:return>SESSION_OK_VERSION_OK</ns:return>"));
    }

    @Test
    public void theEventGeneratorsCandidateListCallIsAnswered() throws Exception
    {
        Http answer = Http.get(Http.DASHBOARD + "services/AlertService/getCandidateIndicatorList?sinceTimestamp=0");
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().startsWith("<ns:getCandidateIndicatorListResponse"));
    }
}
