/*
 * Stand-in for the outside platform: the logging service; its configuration is a log4j file at the given URL.
 */
package com.ralnoro.services.logging;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public final class LoggingService
{
    private LoggingService()
    {
    }

    public static void setConfigurationURL(String url) throws MalformedURLException
    {
        URL u = new URL(url);
        if (url.endsWith(".xml")) {
            DOMConfigurator.configure(u);
        } else {
            PropertyConfigurator.configure(u);
        }
    }
}
