/*
 * Stand-in for the outside platform: the configuration service, read from the settings file
 * (stand-ins.properties): config.app.<n>.name, .url and .context register application n (URL roots on
 * localhost); config.app.<n>.setting.<key> are its settings.
 */
package com.ralnoro.svcs.config.client;

import com.ralnoro.standins.StandInSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigurationService implements ConfigurationServiceInterface, UrlGeneratorInterface
{
    private static final String PREFIX = "config.app.";

    /** The settings of the application; an unknown application has none. */
    public Properties getSettings(String applicationName)
    {
        Properties settings = new Properties();
        String n = number(applicationName);
        if (n != null) {
            settings.putAll(StandInSettings.withPrefix(PREFIX + n + ".setting."));
        }
        return settings;
    }

    public ApplicationRegistration getRegistration(String applicationName)
    {
        String n = number(applicationName);
        if (n == null) {
            return null;
        }
        return new ApplicationRegistration(StandInSettings.get(PREFIX + n + ".url"),
            StandInSettings.get(PREFIX + n + ".context"));
    }

    public List<String> getApplicationNames()
    {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, String> e : StandInSettings.withPrefix(PREFIX).entrySet()) {
            if (e.getKey().matches("[^.]+\\.name")) {
                names.add(e.getValue());
            }
        }
        return names;
    }

    public String getRootUrl(String applicationName)
    {
        ApplicationRegistration registration = getRegistration(applicationName);
        return registration == null ? null : registration.getUrl();
    }

    private static String number(String applicationName)
    {
        for (Map.Entry<String, String> e : StandInSettings.withPrefix(PREFIX).entrySet()) {
            if (e.getKey().matches("[^.]+\\.name") && e.getValue().equals(applicationName)) {
                return e.getKey().substring(0, e.getKey().length() - ".name".length());
            }
        }
        return null;
    }
}
