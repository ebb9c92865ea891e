/*
 * Stand-in for the outside platform: the configuration service (each application's settings and its
 * registration: URL root and context).
 */
package com.ralnoro.svcs.config.client;

import java.util.List;
import java.util.Properties;

public interface ConfigurationServiceInterface
{
    Properties getSettings(String applicationName);

    ApplicationRegistration getRegistration(String applicationName);

    List<String> getApplicationNames();
}
