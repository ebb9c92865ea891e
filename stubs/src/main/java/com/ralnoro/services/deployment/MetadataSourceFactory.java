/*
 * Stand-in for the outside platform: makes the metadata source of a deployment. The services to deploy are the
 * stand-in classes listed in the settings file (deployment.services.local / deployment.services.remote); a key of
 * the same name in the given properties takes their place.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.standins.StandInSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class MetadataSourceFactory
{
    private MetadataSourceFactory()
    {
    }

    public static MetadataSourceInterface newMetadataSource(final Properties props)
    {
        return new MetadataSourceInterface()
        {
            public List<String> getServiceClassNames(boolean remote)
            {
                String key = remote ? "deployment.services.remote" : "deployment.services.local";
                String value = props == null ? null : props.getProperty(key);
                if (value == null) {
                    return StandInSettings.list(key);
                }
                List<String> names = new ArrayList<String>();
                for (String name : value.split(",")) {
                    if (name.trim().length() > 0) {
                        names.add(name.trim());
                    }
                }
                return names;
            }
        };
    }
}
