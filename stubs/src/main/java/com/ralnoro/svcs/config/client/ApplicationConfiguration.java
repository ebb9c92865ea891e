/*
 * Stand-in for the outside platform: an application's configuration as the platform keeps it in the servlet
 * context (attribute _sas_ApplicationConfiguration): its name and settings.
 */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public class ApplicationConfiguration
{
    private final String applicationName;
    private final Properties settings;

    public ApplicationConfiguration(String applicationName, Properties settings)
    {
        this.applicationName = applicationName;
        this.settings = settings;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public Properties getSettings()
    {
        return settings;
    }
}
