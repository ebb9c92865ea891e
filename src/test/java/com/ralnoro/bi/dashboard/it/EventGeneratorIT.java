/*
 * Polls the event generator's status page every two seconds, for at most two minutes. It stops
 * once the page lists an event for _global_SalesBars for both subscribers, dashboarduser and BID
 * Users.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventGeneratorIT
{
    @Test
    public void theHeartbeatsAlertIndicatorGetsAnEventSentForEachSubscriber() throws Exception
    {
        Http.awaitDashboard();
        long end = System.currentTimeMillis() + 120000;
        String status = "";
        while (System.currentTimeMillis() < end) {
            status = Http.get(Http.EVENT_GENERATOR).text();
            if (status.contains("<li>Event for _global_SalesBars, subscriber dashboarduser</li>")
                    && status.contains("<li>Event for _global_SalesBars, subscriber BID Users</li>")) {
                return;
            }
            Thread.sleep(2000);
        }
        // On timeout it fails with the last page text as the message.
        assertTrue(status, false);
    }
}
