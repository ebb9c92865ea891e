/*
 * Fetches the image at the URL given in the "url" request parameter and returns its bytes as
 * Base64 text. For stored-process URLs on the same host as this request, it first appends SSO
 * parameters and login credentials taken from the dashboard context. The whole response is read
 * into memory, encoded, and written as text/plain. POST is handled the same way as GET.
 */
package com.ralnoro.bi.dashboard.util;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import flex.messaging.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Proxy that returns Base64 encoded version of the requested image.
 */
public class ImageRetriever extends HttpServlet {

    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logger for the class.
     */
    private static Logger logger = Logger.getLogger(ImageRetriever.class);

    /**
     * Implementation of doGet retrieves the image.
     *
     * @param req the servlet request.
     * @param resp the servlet response.
     */
    public void doGet(final HttpServletRequest req, final HttpServletResponse resp) {
        try {
            // A null or empty value skips the stored-process branch, and then new URL(...) throws,
            // so nothing is written.
            String urlString = req.getParameter("url");
            resp.setContentType("text/plain");
            ServletOutputStream out = resp.getOutputStream();
            DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(req);
            logger.debug("[Image Retriever] received URL: " + urlString);

            // stored process URLs get the SSO parameters and login credentials appended
            if (urlString != null && urlString.length() > 0 && urlString.indexOf("?") != -1 &&
                    (urlString.indexOf("SBIP") != -1
                    || urlString.indexOf("SASStoredProcess") >= 0)
                    && req.getServerName().equalsIgnoreCase(new URL(urlString).getHost())) {
                // Reached only when the URL has a query string, contains one of the two
                // stored-process markers, and its host equals this request's server name, ignoring
                // case.
                String ssoStr = DashboardUtil.getSsoParamString(ctx);
                String credStr = DashboardUtil.getLoginCredentials(ctx);
                // A trailing "&" is added only if missing, so "run?x=1" becomes "run?x=1&" before
                // the SSO and credential strings are appended with no further separator.
                urlString = urlString.endsWith("&") ? urlString : urlString + "&";
                urlString = urlString + ssoStr + credStr;
                logger.debug("[Image Retriever] modified URL with SSO parameters and credentials");
            }

            URL url = new URL(urlString);
            // only web images are fetched, no local files or other schemes
            if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())) {
                throw new MalformedURLException("not an http or https URL: " + url.getProtocol());
            }
            URLConnection connection = url.openConnection();
            InputStream is = connection.getInputStream();
            BufferedInputStream in = new BufferedInputStream(is);
            // The 64000 capacity is only a starting size, and the buffer grows as needed.
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream(64000);
            byte[] buffer = new byte[1024];
            for (;;) {
                int bytesRead = in.read(buffer);
                // read returns -1 at end of stream. Zero or more bytes are copied per pass until
                // then.
                if (bytesRead < 0) {
                    break;
                }
                outputBytes.write(buffer, 0, bytesRead);
            }

            in.close();

            logger.debug("[Image Retriever] Bytes read: " + outputBytes.size());

            // The encoder is sized to the byte count, and drain returns the complete encoded text.
            Base64.Encoder enc = new Base64.Encoder(outputBytes.size());
            enc.encode(outputBytes.toByteArray());
            String s64Str = enc.drain();
            logger.debug("[Image Retriever] Encoded image length: " + s64Str.length());
            outputBytes.close();
            out.write(s64Str.getBytes());
            out.flush();
            out.close();

        } catch(Throwable t) {
            // Every failure, including bad URLs and network errors, is logged only at debug level,
            // and no error status is set.
            logger.debug("[Image Retriever] ", t);
        }
    }

    /**
     * Implementation of doPost.
     *
     * @param req the servlet request.
     * @param resp the servlet response.
     */
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp) {
        doGet(req, resp);
    }
}
