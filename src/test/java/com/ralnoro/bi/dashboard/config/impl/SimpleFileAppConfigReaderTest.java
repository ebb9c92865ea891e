/*
 * Checks, without any file, that properties set on the reader are turned into application roots by
 * readProperties: the entry App.Portal names the application Portal and App.Portal.Value gives its
 * root.
 */
package com.ralnoro.bi.dashboard.config.impl;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class SimpleFileAppConfigReaderTest
{
    /** AppConfig reads the properties first and then asks for each application's root. */
    @Test
    public void theApplicationRootIsFoundAfterThePropertiesAreRead() throws Exception
    {
        Properties properties = new Properties();
        properties.setProperty("App.Portal", "Portal");
        properties.setProperty("App.Portal.Value", "http://localhost:8080/Portal/");
        SimpleFileAppConfigReader reader = new SimpleFileAppConfigReader();
        reader.setProperties(properties);
        // The argument names the application doing the reading; the lookup below only works after
        // this call.
        reader.readProperties("Dashboard");
        assertEquals("http://localhost:8080/Portal/", reader.getApplicationRoot("Portal"));
    }
}
