package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventGeneratorIT
{
    @Test
    public void theHeartbeatRunsOnceTheEventGeneratorHasStarted() throws Exception
    {
        Http.awaitDashboard();
        long end = System.currentTimeMillis() + 120000;
        String status = "";
        while (System.currentTimeMillis() < end) {
            status = Http.get(Http.EVENT_GENERATOR).text();
            if (status.contains("Last enqueued:") && !status.contains("Last enqueued: never")) {
                return;
            }
            Thread.sleep(2000);
        }
        assertTrue(status, false);
    }
}
