/*
 * Stand-in for the outside platform: a connection factory configuration for a logical server of the metadata.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.information.metadata.LogicalServerInterface;

public class PlatformConnectionFactoryConfiguration extends ConnectionFactoryConfiguration
{
    private final LogicalServerInterface logicalServer;

    public PlatformConnectionFactoryConfiguration(LogicalServerInterface logicalServer)
    {
        this.logicalServer = logicalServer;
    }
}
