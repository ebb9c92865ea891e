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
    public void theEventGeneratorsCandidateListCallIsAnswered() throws Exception
    {
        Http answer = Http.get(Http.DASHBOARD + "services/AlertService/getCandidateIndicatorList?sinceTimestamp=0");
        assertEquals(200, answer.status);
        assertTrue(answer.text(), answer.text().startsWith("<ns:getCandidateIndicatorListResponse"));
    }
}
