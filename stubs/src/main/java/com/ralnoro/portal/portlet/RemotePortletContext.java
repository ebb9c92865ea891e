/*
 * Stand-in for the outside platform: the context of a portlet shown by a remote portal: the portlet's
 * entity key and the host, port, protocol and web context the request came from.
 */
package com.ralnoro.portal.portlet;

import java.io.Serializable;

public class RemotePortletContext implements PortletContext, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String portletEntityKey;
    private final String protocol;
    private final String originatingHost;
    private final int originatingPort;
    private final String originatingWebContext;

    public RemotePortletContext(String portletEntityKey, String protocol, String originatingHost,
            int originatingPort, String originatingWebContext)
    {
        this.portletEntityKey = portletEntityKey;
        this.protocol = protocol;
        this.originatingHost = originatingHost;
        this.originatingPort = originatingPort;
        this.originatingWebContext = originatingWebContext;
    }

    public String getPortletEntityKey()
    {
        return portletEntityKey;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getOriginatingHost()
    {
        return originatingHost;
    }

    public int getOriginatingPort()
    {
        return originatingPort;
    }

    public String getOriginatingWebContext()
    {
        return originatingWebContext;
    }
}
