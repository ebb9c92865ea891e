package com.ralnoro.bi.dashboard.it;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import flex.messaging.io.amf.client.AMFConnection;

/** A plain HTTP client for the integration tests: one request, no redirects followed; and a Flex remoting client. */
final class Http
{
    static final String DASHBOARD = "http://localhost:8080/SASBIDashboard/";
    static final String EVENT_GENERATOR = "http://localhost:8081/EventGenerator/";

    final int status;
    final String location;
    final String contentType;
    final byte[] body;
    /** The session cookie set by the answer (name=value), or null. */
    final String cookie;

    private Http(int status, String location, String contentType, byte[] body, String cookie)
    {
        this.status = status;
        this.location = location;
        this.contentType = contentType;
        this.body = body;
        this.cookie = cookie;
    }

    String text() throws Exception
    {
        return new String(body, "UTF-8");
    }

    static Http get(String url, String... headers) throws Exception
    {
        // A GET is a post with no body.
        return post(url, null, headers);
    }

    /** A POST of the body (a GET if it is null). */
    static Http post(String url, byte[] body, String... headers) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are answered, not followed, so tests can check a 302 status and its Location.
        connection.setInstanceFollowRedirects(false);
        // Headers come as name/value pairs; a trailing name with no value is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            // With output enabled, HttpURLConnection sends a POST instead of a GET.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        // For status 400 and above, getInputStream throws, so the error stream is read instead. It
        // may be null, leaving the body empty.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        String cookie = connection.getHeaderField("Set-Cookie");
        return new Http(status, connection.getHeaderField("Location"), connection.getContentType(), bytes.toByteArray(),
                cookie == null ? null : cookie.split(";")[0]);
    }

    /** A SOAP call of a dashboard service's operation in the session (body: the operation's parameters). */
    static Http soap(String session, String service, String operation, String body, String... headers) throws Exception
    {
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:ns=\"http://remotesvcs.dashboard.bi.ralnoro.com\" xmlns:xsd=\"http://remotesvcs.dashboard.bi.ralnoro.com/xsd\""
                + " xmlns:c=\"http://common.dashboard.bi.ralnoro.com/xsd\"><soapenv:Body><ns:" + operation + ">" + body
                + "</ns:" + operation + "></soapenv:Body></soapenv:Envelope>";
        // The SOAP headers come first, then the caller's pairs, for example a mobile session's
        // Cookie.
        String[] all = new String[headers.length + 4];
        // The SOAPAction value is quoted and names the operation as urn:<operation>.
        System.arraycopy(new String[] { "Content-Type", "text/xml; charset=UTF-8", "SOAPAction", "\"urn:" + operation + "\"" }, 0, all, 0, 4);
        System.arraycopy(headers, 0, all, 4, headers.length);
        return post(DASHBOARD + "services/" + service + "?saspfs_sessionid=" + session, envelope.getBytes("UTF-8"), all);
    }

    /** The dashboard's start runs on its own thread: wait until its managers answer an alert service call. */
    static void awaitDashboard() throws Exception
    {
        // The wait lasts three minutes from the first probe, with one probe a second.
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                // The probe needs no session. Any status other than 200 means the managers are not
                // up yet.
                if (get(DASHBOARD + "services/AlertService/getCandidateIndicatorList?sinceTimestamp=0").status == 200) {
                    return;
                }
            } catch (java.io.IOException notYet) {
                // not listening yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the dashboard did not start");
            }
            Thread.sleep(1000);
        }
    }

    /** A dashboard session for a user of the stand-ins' settings file, through the trusted-caller call. */
    static String session(String user) throws Exception
    {
        // The jsr168 caller header marks this as a call from the portal host. The answer is a
        // single name=value line holding the session id.
        String answer = get(DASHBOARD + "dashboardFrame.do?jsr168=1&jsr168user=" + user,
                "sas_jsr168_call", "localhost:8080").text().trim();
        if (!answer.startsWith("com.ralnoro.bip.sessionid=")) {
            throw new AssertionError("no session: " + answer);
        }
        return answer.substring("com.ralnoro.bip.sessionid=".length());
    }

    /**
     * A Flex client's AMF connection to BlazeDS with a dashboard session (the session parameter on the channel
     * URL, as DashboardServices.getDashboardContext reads it). Answers come back as ASObject maps of properties.
     */
    static AMFConnection flex(String session) throws Exception
    {
        AMFConnection connection = new AMFConnection();
        // Answers stay ASObject maps, so the tests need no server classes to read them;
        // DataModelIT turns instantiation on for its own connection.
        connection.setInstantiateTypes(false);
        connection.connect(DASHBOARD + "messagebroker/amf?saspfs_sessionid=" + session);
        return connection;
    }
}
