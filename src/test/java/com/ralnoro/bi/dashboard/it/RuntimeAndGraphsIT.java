/*
 * Integration tests that run against a dashboard web app already listening on localhost. One test
 * checks over an AMF call that the runtime manager offers a single runtime, with id flex. The
 * others fetch graph URLs from the /pdv servlet through Http.get and check the status, the content
 * type and the body. The class setup waits for the dashboard before any test runs, because
 * Http.awaitDashboard polls an alert service call for up to three minutes.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import flex.messaging.io.amf.client.AMFConnection;

/** The runtimes the builder offers and the graph servlet (/pdv). */
public class RuntimeAndGraphsIT
{
    /**
     * Runs once before the tests, so the first request does not reach a server whose managers are
     * not answering yet.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        Http.awaitDashboard();
    }

    @Test
    public void theBuilderIsOfferedTheFlexRuntime() throws Exception
    {
        // The session from Http.session travels as a parameter on the AMF channel URL. Answers are
        // plain maps because Http.flex turns off type instantiation.
        AMFConnection flex = Http.flex(Http.session("dashboarduser"));
        try {
            List<?> runtimes = (List<?>) flex.call("RuntimeManagerService.getRuntimes");
            assertEquals(1, runtimes.size());
            assertEquals("flex", ((Map<?, ?>) runtimes.get(0)).get("id"));
        } finally {
            flex.close();
        }
    }

    @Test
    public void aKpiVisualIsDrawnAsAPngOfTheRequestedSize() throws Exception
    {
        // Repeated _pdv_rs1_* parameters give two range segments, 0 to 20 and 20 to 40. %23 is an
        // encoded hash, so the colours arrive as #FF0000 and #00FF00.
        Http answer = Http.get(Http.DASHBOARD + "pdv?_pdv_handler=KpiVisualPdvHandler&_pdv_width=300&_pdv_height=200"
                + "&_pdv_ds1_val=10&_pdv_rs1_lb=0&_pdv_rs1_ub=20&_pdv_rs1_data_color=%23FF0000"
                + "&_pdv_rs1_lb=20&_pdv_rs1_ub=40&_pdv_rs1_data_color=%2300FF00");
        assertEquals(200, answer.status);
        // The content type is the failure message, so a failure shows what came back; startsWith
        // allows a charset suffix.
        assertTrue(answer.contentType, answer.contentType.startsWith("image/png"));
        // Decoding the body shows it is a readable PNG, and the size checks then compare it with
        // the requested 300 by 200.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(answer.body));
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
    }

    @Test
    public void anUnknownGraphHandlerGivesTheErrorPage() throws Exception
    {
        Http answer = Http.get(Http.DASHBOARD + "pdv?_pdv_handler=NoSuchHandler&_pdv_width=300&_pdv_height=200");
        assertTrue(answer.text(), answer.text().contains("<p>No graph handler named NoSuchHandler was found.</p>"));
    }

    @Test
    public void aStoredProcessGraphIsAnsweredAndAnUnknownOneGetsTheNullResponsePage() throws Exception
    {
        // Each request appends a stored process name to this prefix; the path's spaces are sent
        // encoded as %20.
        String graph = Http.DASHBOARD + "pdv?_pdv_handler=stored_process_handler&_pdv_program=SBIP://METASERVER/Products/BI%20Dashboard/4.3/";
        Http answer = Http.get(graph + "StoredProcesses/Graph(StoredProcess)");
        assertEquals(200, answer.status);
        assertEquals("image/gif", answer.contentType);
        answer = Http.get(graph + "NoSuch(StoredProcess)");
        // For an unknown program only the page text is checked, not the status.
        assertTrue(answer.text(), answer.text().contains("Got null response from handler"));
    }

    @Test
    public void theIframeReloaderPostsItsFormToTheStoredProcessWebApp() throws Exception
    {
        Http answer = Http.get(Http.DASHBOARD + "pdv?_pdv_handler=StpIframeReloaderPdvHandler&region=East");
        assertTrue(answer.contentType, answer.contentType.startsWith("text/html"));
        // The reloader's page must hold a form whose action is the stored process web app on the
        // same host and port.
        assertTrue(answer.text(), answer.text().contains("action=\"http://localhost:8080/StoredProcess/do\""));
    }
}
