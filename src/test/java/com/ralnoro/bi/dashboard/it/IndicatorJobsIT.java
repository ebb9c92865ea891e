/*
 * Exercises the indicator data services of the running dashboard against the fixed test content
 * that the class comment describes, so the expected numbers can be traced to the SALES rows. One
 * session for dashboarduser is made before all tests and shared: data calls the dataTransfer
 * commands with it and soap calls the web services. Answers are matched as text with regular
 * expressions. Images are decoded with ImageIO and measured, and gauge URLs found in pages and
 * answers are fetched to show that they draw.
 */
package com.ralnoro.bi.dashboard.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The indicator jobs on the test content (src/test/resources/indicator-content): SalesBars (a bar chart with an alert
 * for dashboarduser and the group BID Users) and SalesTable (a sparkline per region), both over the model of the
 * workspace table SALES (East 100, 120; North 60, 40; West 70, 80) with the range Low [0,50), Medium [50,100),
 * High [100,1000].
 */
public class IndicatorJobsIT
{
    /**
     * Set once in start and read by data and soap; every test relies on it staying valid for the
     * whole class.
     */
    private static String session;

    @BeforeClass
    public static void start() throws Exception
    {
        Http.awaitDashboard();
        // Made only after the server answers.
        session = Http.session("dashboarduser");
    }

    private static Http data(String command, String query) throws Exception
    {
        // The command is the path segment after dataTransfer/, the query is used as given, and the
        // shared session id is added as the last parameter.
        return Http.get(Http.DASHBOARD + "dataTransfer/" + command + "?" + query + "&saspfs_sessionid=" + session);
    }

    private static Http soap(String service, String operation, String body) throws Exception
    {
        return Http.soap(session, service, operation, body);
    }

    /** The answer without Axis2's numbered schema prefixes (ax21:...), which move as the services' types change. */
    private static String unprefixed(Http answer) throws Exception
    {
        // For example ax21:name and ax23:name both become name, so assertions can match plain
        // element names.
        return answer.text().replaceAll("ax2\\d+:", "");
    }

    private static BufferedImage image(Http answer) throws Exception
    {
        // Status and content type are checked first, so a failed request fails here instead of
        // turning into a null image from ImageIO.
        assertEquals(200, answer.status);
        assertEquals("image/png", answer.contentType);
        return ImageIO.read(new ByteArrayInputStream(answer.body));
    }

    /** The first /pdv URL in the text, XML entities undone. */
    private static String pdvUrl(String text)
    {
        // The match stops at a quote or a <, which end a URL inside an attribute or an element;
        // &amp; is then undone so the URL can be requested.
        Matcher m = Pattern.compile("http://localhost:8080/SASBIDashboard/pdv\\?[^\"<]*").matcher(text);
        assertTrue(text, m.find());
        return m.group().replace("&amp;", "&");
    }

    @Test
    public void theMailPageShowsTheIndicatorsFirstValueWithItsGaugeImage() throws Exception
    {
        String page = Http.get(Http.DASHBOARD + "displayIndicatorHtml.do?indicator=SalesBars&saspfs_sessionid=" + session).text();
        assertTrue(page, page.contains("<p>Sales Bars</p>"));
        // East's month 1 amount, 100, shown as a decimal.
        assertTrue(page, page.contains("100.0</p>"));
        // the gauge of the first row (East, month 1): its own value in its own interval
        assertTrue(page, page.contains("_pdv_ds1_val=100&_pdv_ds1_rangecode=3&"));
        // The gauge URL is taken from the page itself; a width of 150 pixels shows that the image
        // was drawn.
        assertEquals(150, image(Http.get(pdvUrl(page))).getWidth());
        // the table's first row too, its range target being a column of the table
        page = Http.get(Http.DASHBOARD + "displayIndicatorHtml.do?indicator=SalesTable&saspfs_sessionid=" + session).text();
        // The same value 100 and rangecode 3 as the chart, because the table's first row is also
        // East in month 1, which falls in High [100,1000].
        assertTrue(page, page.contains("_pdv_ds1_val=100&_pdv_ds1_rangecode=3&"));
    }

    @Test
    public void getDataAnswersTheStoredGtml() throws Exception
    {
        // The stored GTML is answered as is, so the comparison is exact.
        assertEquals("<GTML><BarChart category=\"REGION\" response=\"AMOUNT\"/></GTML>",
                data("getData", "type=gtml&indicator_path=SalesBars").text());
    }

    @Test
    public void getDataAnswersTheTablesRowsAsIqData() throws Exception
    {
        String iqData = data("getData", "type=iqdata&indicator_path=SalesBars").text();
        // each row with its value, label, and the image URL of its own gauge (value and interval)
        Matcher row = Pattern.compile("<V>(\\w+)</V><V></V><V>(\\d+)</V><V>\\2\\.0</V><V>([^<]*)</V><V>(\\d)</V>").matcher(iqData);
        StringBuilder rows = new StringBuilder();
        while (row.find()) {
            String url = java.net.URLDecoder.decode(row.group(3), "UTF-8");
            // Each row is written as region and month, =amount, a ? when the URL's value differs
            // from the amount, then /rangecode. For example North, month 2, amount 40, with a URL
            // holding _pdv_ds1_val=40& and rangecode 1, gives North2=40/1.
            rows.append(row.group(1)).append(row.group(4)).append('=').append(row.group(2))
                    .append(url.contains("_pdv_ds1_val=" + row.group(2) + "&") ? "" : "?")
                    .append(url.replaceAll(".*_pdv_ds1_rangecode=(\\d).*", "/$1")).append(' ');
        }
        // The rangecodes follow the range: 40 in Low is 1, 60 to 80 in Medium are 2, and 100 and
        // 120 in High are 3.
        assertEquals("East1=100/3 East2=120/3 North1=60/2 North2=40/1 West1=70/2 West2=80/2 ", rows.toString());
    }

    @Test
    public void theTablesPortalItemLinkEndsInTheViewerRedirect() throws Exception
    {
        Http iqData = data("getData", "type=iqdata&indicator_path=SalesTable");
        // The portal-item link is the V cell that names PortalViewerServlet, and it holds an
        // encoded path relative to the server.
        Matcher link = Pattern.compile("<V>([^<]*PortalViewerServlet[^<]*)</V>").matcher(iqData.text());
        assertTrue(iqData.text(), link.find());
        // Sent with the cookie of the getData answer, so the viewer servlet sees the same HTTP
        // session.
        Http viewer = Http.get("http://localhost:8080" + URLDecoder.decode(link.group(1), "UTF-8"), "Cookie", iqData.cookie);
        // The redirect carries the indicator's SBIP address in encoded form, followed by
        // showBack=no.
        assertTrue(viewer.location, viewer.location.startsWith("http://localhost:8080/Portal/viewItem.do?sbipUrl="
                + URLEncoder.encode("SBIP://METASERVER/Products/BI Dashboard/4.3/IndicatorDefinitions/SalesBars.idx(Indicator)", "UTF-8")
                + "&showBack=no&"));
    }

    @Test
    public void theTablesIqDataRowsNameTheirRegionAndTheirGaugeAndSparklineDraw() throws Exception
    {
        String iqData = data("getData", "type=iqdata&indicator_path=SalesTable").text();
        // each row: its region, the region's sum and label, the sum's gauge, and the region's sparkline
        Matcher row = Pattern.compile("<V>(\\w+)</V><V></V><V>(\\d+)</V><V>[^<]*</V><V>([^<]+)</V><V missing=\"\"/><V>([^<]+)</V>")
                .matcher(iqData);
        StringBuilder rows = new StringBuilder();
        String gauge = null;
        String sparkline = null;
        // gauge and sparkline keep the last row's URLs, which are fetched after the loop.
        while (row.find()) {
            gauge = URLDecoder.decode(row.group(3), "UTF-8");
            sparkline = URLDecoder.decode(row.group(4), "UTF-8");
            // Each row is written as region=sum, with a ? if its gauge URL carries another value;
            // for example East sums 100 and 120 to 220.
            rows.append(row.group(1)).append('=').append(row.group(2))
                    .append(gauge.contains("_pdv_ds1_val=" + row.group(2) + "&") ? " " : "? ");
        }
        // The table holds one sum per region: North 60+40=100 and West 70+80=150.
        assertEquals(iqData, "East=220 North=100 West=150 ", rows.toString());
        BufferedImage image = image(Http.get(gauge));
        assertEquals(150, image.getWidth());
        assertEquals(150, image.getHeight());
        // The sparkline URL is relative to the server and carries no session id, so both the host
        // and the session are added here.
        image = image(Http.get("http://localhost:8080" + sparkline + "&saspfs_sessionid=" + session));
        assertEquals(200, image.getWidth());
        assertEquals(40, image.getHeight());
    }

    @Test
    public void getDataAnswersTheIqDataMetadataOfTheRoles() throws Exception
    {
        String metadata = data("getData", "type=iqdataMetadata&indicator_path=SalesBars").text();
        // The gauge metadata names REGION as the category column and AMOUNT as the target.
        assertTrue(metadata, metadata.contains("<GaugeConfig CATEGORY=\"REGION\" target=\"AMOUNT\""));
    }

    @Test
    public void generateImageDrawsTheGraphAtTheRequestedSize() throws Exception
    {
        BufferedImage graph = image(data("generateImage", "width=400&height=300&indicator_path=SalesBars&style=ColorStyleDefault"));
        assertEquals(400, graph.getWidth());
        assertEquals(300, graph.getHeight());
    }

    @Test
    public void resizeImageResizesAWebImageButNoLocalFile() throws Exception
    {
        String query = "width=400&height=300&indicator_path=SalesBars&style=ColorStyleDefault&";
        File graph = File.createTempFile("graph", ".png");
        graph.deleteOnExit();
        // The graph is drawn once into a temporary file, and that file's file: URI is the local
        // case.
        Files.write(graph.toPath(), data("generateImage", query).body);
        // This URL carries no session id, yet the resize still answers a 40-pixel-wide image from
        // it.
        String url = Http.DASHBOARD + "dataTransfer/generateImage?" + query;
        assertEquals(40, image(data("resizeImage", "width=40&height=30&url=" + URLEncoder.encode(url, "UTF-8"))).getWidth());
        Http local = data("resizeImage", "width=40&height=30&url=" + URLEncoder.encode(graph.toURI().toString(), "UTF-8"));
        // An empty body for the file: URI shows that the local file is not resized.
        assertEquals(0, local.body.length);
    }

    @Test
    public void generateImageMapHasAnAreaForEachRow() throws Exception
    {
        String map = data("generateImageMap", "width=400&height=300&indicator_path=SalesBars&style=ColorStyleDefault").text();
        // split gives one more piece than there are <area tags, hence the minus one; the six rows
        // give six areas.
        assertEquals(6, map.split("<area ").length - 1);
        // The tooltip joins column and value with a literal backslash-n, as written in the markup.
        assertTrue(map, map.contains("title=\"REGION: North\\nAMOUNT: 40.0\""));
    }

    @Test
    public void generateSparklineDrawsTheRegionsMonths() throws Exception
    {
        BufferedImage sparkline = image(data("generateSparkline",
                "width=100&height=40&indicator_path=SalesTable&sparkFilterVal=East&sparkColId=AMOUNT_SPARK&style=ColorStyleDefault"));
        assertEquals(100, sparkline.getWidth());
        assertEquals(40, sparkline.getHeight());
        // East sells 100 then 120: the line's last column is painted higher up than its first
        int first = -1, last = -1;
        // For each column x, the first pixel from the top with a nonzero alpha marks the line's
        // height; first keeps the leftmost such y and last the rightmost.
        for (int x = 0; x < sparkline.getWidth(); x++) {
            for (int y = 0; y < sparkline.getHeight(); y++) {
                if ((sparkline.getRGB(x, y) >>> 24) != 0) {
                    first = first < 0 ? y : first;
                    last = y;
                    break;
                }
            }
        }
        // A smaller y is higher in the image, so last below first means the line rises, as East's
        // 100 to 120 does.
        assertTrue("first " + first + ", last " + last, first >= 0 && last < first);
    }

    @Test
    public void aMobileClientCommentsOnTheIndicatorWithAnAttachment() throws Exception
    {
        // the mobile client's session first (its runtime), then the comment in that session
        Http init = soap("DashboardService", "setInitMobileParams",
                "<ns:mobileParms><xsd:locale>en</xsd:locale><xsd:deviceID>A1</xsd:deviceID><xsd:deviceType>iPhone</xsd:deviceType></ns:mobileParms>");
        // Any boundary works, as long as the Content-Type header below names the same one.
        String b = "----IndicatorJobsIT";
        // Parts are parent_id, subject, text and one file part; the body closes with the boundary
        // followed by two dashes.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"parent_id\"\r\n\r\n0\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"subject\"\r\n\r\nNorth\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\nBelow the range in month 2\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nask the North office\r\n--" + b + "--\r\n";
        // The cookie from setInitMobileParams carries the mobile session that the comment is added
        // in.
        String answer = Http.post(Http.DASHBOARD + "dataTransfer/addComment?indicator_path=SalesBars&saspfs_sessionid=" + session,
                body.getBytes("UTF-8"), "Content-Type", "multipart/form-data; boundary=" + b, "Cookie", init.cookie).text();
        // Both ids may be any run of digits; only the shape and the success code are checked.
        assertTrue(answer, answer.matches("<comment><comment_id>\\d+</comment_id><attachment_id>\\d+</attachment_id>"
                + "<OP_CODE>CREATE_SUCCESSFUL</OP_CODE></comment>"));
    }

    @Test
    public void aMobileCommentsAttachmentMayHaveNoFileExtension() throws Exception
    {
        Http init = soap("DashboardService", "setInitMobileParams",
                "<ns:mobileParms><xsd:locale>en</xsd:locale><xsd:deviceID>A1</xsd:deviceID><xsd:deviceType>iPhone</xsd:deviceType></ns:mobileParms>");
        String b = "----IndicatorJobsIT";
        // No text part this time, and the file name README has no dot.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"parent_id\"\r\n\r\n0\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"subject\"\r\n\r\nWest\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"README\"\r\n"
                + "Content-Type: text/plain\r\n\r\nsee the West office\r\n--" + b + "--\r\n";
        String answer = Http.post(Http.DASHBOARD + "dataTransfer/addComment?indicator_path=SalesBars&saspfs_sessionid=" + session,
                body.getBytes("UTF-8"), "Content-Type", "multipart/form-data; boundary=" + b, "Cookie", init.cookie).text();
        assertTrue(answer, answer.contains("<OP_CODE>CREATE_SUCCESSFUL</OP_CODE>"));
    }

    @Test
    public void getIndicatorsAnswersTheGraphWithItsRolesRangeAndImageUrl() throws Exception
    {
        // in a mobile client's session (its runtime names the colour style of the image URLs)
        String cookie = soap("DashboardService", "setInitMobileParams",
                "<ns:mobileParms><xsd:deviceID>A1</xsd:deviceID><xsd:deviceType>iPhone</xsd:deviceType></ns:mobileParms>").cookie;
        // This overload takes the shared session plus an extra Cookie header pair for the mobile
        // session.
        String answer = unprefixed(Http.soap(session, "DashboardService", "getIndicators",
                "<ns:iRequestorObjects><xsd:objectLocation><c:path>SalesBars</c:path></xsd:objectLocation></ns:iRequestorObjects>",
                "Cookie", cookie));
        assertTrue(answer, answer.contains("<displayTypeFamily>GRAPH</displayTypeFamily>"));
        assertTrue(answer, answer.contains("<id>CATEGORY</id><property>REGION</property>"));
        // Medium's upper bound of 100 matches the range [50,100).
        assertTrue(answer, answer.contains("<name>Medium</name><upperBound>100</upperBound>"));
        // Inside XML the URL's & characters are escaped as &amp;, so the checks search for that
        // form.
        assertTrue(answer, answer.contains("<url>/SASBIDashboard/dataTransfer/generateImage?width=400&amp;height=300"));
        assertTrue(answer, answer.contains("&amp;style=ColorStyleDefault&amp;"));
    }

    @Test
    public void getIndicatorDetailsAnswersTheTableWithItsRange() throws Exception
    {
        String answer = unprefixed(soap("DashboardService", "getIndicatorDetails",
                "<ns:iRequestorObjects><xsd:objectLocation><c:path>SalesTable</c:path></xsd:objectLocation></ns:iRequestorObjects>"
                + "<ns:includeRoleMappings>true</ns:includeRoleMappings><ns:includeRanges>true</ns:includeRanges>"));
        assertTrue(answer, answer.contains("<name>Sales Table</name>"));
        assertTrue(answer, answer.contains("<id>CATEGORY</id><property>REGION</property>"));
        assertTrue(answer, answer.contains("<target>AMOUNT</target>"));
    }

    @Test
    public void theAlertCandidatesAreOneReferencePerSubscriber() throws Exception
    {
        // A plain GET on the service URL, with sinceTimestamp=0.
        String answer = unprefixed(Http.get(Http.DASHBOARD + "services/AlertService/getCandidateIndicatorList?sinceTimestamp=0&saspfs_sessionid="
                + session));
        // Two references: one for the user dashboarduser and one for the group BID Users, the two
        // subscribers of SalesBars' alert.
        assertEquals(answer, 2, answer.split("<ns:return ").length - 1);
        assertTrue(answer, answer.contains("<requestingPrincipal>dashboarduser</requestingPrincipal>"
                + "<requestingPrincipalType>user</requestingPrincipalType>"));
        assertTrue(answer, answer.contains("<requestingPrincipal>BID Users</requestingPrincipal>"
                + "<requestingPrincipalType>group</requestingPrincipalType>"));
        // The reference id here is _global_ followed by the indicator path SalesBars.
        assertTrue(answer, answer.contains("<id>_global_SalesBars</id>"));
    }

    @Test
    public void theAlertIndicatorCarriesItsAlertConfigAndEachRowsGaugeImage() throws Exception
    {
        String answer = unprefixed(soap("AlertService", "getAlertIndicators",
                "<ns:ids>_global_SalesBars</ns:ids><ns:locs><c:path>SalesBars</c:path></ns:locs><ns:principal>dashboarduser</ns:principal>"));
        assertTrue(answer, answer.contains("<subject>Sales of a region are low</subject>"));
        assertTrue(answer, answer.contains("<group>true</group><name>BID Users</name>"));
        // Six classified data points, one for each SALES row.
        assertEquals(6, answer.split("<classifiedDataPointDtos ").length - 1);
        // North in month 2, value 40, falls in Low, so its rangecode is 1.
        assertTrue(answer, answer.contains("_pdv_ds1_val=40&amp;_pdv_ds1_rangecode=1&amp;"));
        assertEquals(150, image(Http.get(pdvUrl(answer))).getHeight());
    }
}
