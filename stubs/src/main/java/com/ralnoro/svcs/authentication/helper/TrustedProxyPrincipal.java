/*
 * Stand-in for the outside platform: the CAS principal of a middle tier's trusted user (the event generator's
 * administrator). On first use it signs the user on at the sign-on server (the "Logon Manager" registration,
 * CAS REST v1/tickets) with the user's password from the settings file, and keeps the ticket-granting ticket;
 * proxy tickets for a service are then issued by that server through the CAS client's Cas20ProxyRetriever.
 * When the server no longer knows the ticket (it was restarted), the user signs on again once.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.standins.StandInSettings;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.proxy.Cas20ProxyRetriever;

public class TrustedProxyPrincipal implements AttributePrincipal
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final UrlGeneratorInterface urls;
    private final String logonApplication;
    private String grantingTicket;

    public TrustedProxyPrincipal(String name, UrlGeneratorInterface urls, String logonApplication)
    {
        this.name = name;
        this.urls = urls;
        this.logonApplication = logonApplication;
    }

    public String getName()
    {
        return name;
    }

    public Map<String, Object> getAttributes()
    {
        return Collections.emptyMap();
    }

    public synchronized String getProxyTicketFor(String service)
    {
        String root = urls.getRootUrl(logonApplication);
        String ticket = null;
        try {
            if (grantingTicket != null) {
                ticket = new Cas20ProxyRetriever(root, "UTF-8", null).getProxyTicketIdFor(grantingTicket, service);
            }
            if (ticket == null) {
                grantingTicket = signOn(root);
                ticket = new Cas20ProxyRetriever(root, "UTF-8", null).getProxyTicketIdFor(grantingTicket, service);
            }
        } catch (Exception e) {
            grantingTicket = null;
        }
        return ticket;
    }

    private String signOn(String root) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(root + "v1/tickets").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("username=" + URLEncoder.encode(name, "UTF-8") + "&password="
                + URLEncoder.encode(String.valueOf(StandInSettings.get("user." + name + ".password")), "UTF-8"))
                .getBytes("UTF-8"));
        out.close();
        String location = c.getResponseCode() == HttpURLConnection.HTTP_CREATED ? c.getHeaderField("Location") : null;
        c.disconnect();
        if (location == null) {
            throw new IllegalStateException("sign-on refused for " + name);
        }
        return location.substring(location.lastIndexOf('/') + 1);
    }
}
