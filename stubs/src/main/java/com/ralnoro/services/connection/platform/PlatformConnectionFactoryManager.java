/*
 * Stand-in for the outside platform: makes connection factories. No server process runs here: a factory connects
 * to the server object a stand-in deployed in this process (found through the discovery service as a
 * org.omg.CORBA.Object); without one, getConnection refuses.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.user.UserContextInterface;

public class PlatformConnectionFactoryManager
{
    public PlatformConnectionFactoryInterface getPlatformFactory(ConnectionFactoryConfiguration config)
        throws ConnectionFactoryException
    {
        if (!(config instanceof PlatformConnectionFactoryConfiguration)) {
            throw new ConnectionFactoryException("not a platform connection factory configuration");
        }
        return new PlatformConnectionFactoryInterface()
        {
            public ConnectionInterface getConnection(UserContextInterface user)
            {
                final org.omg.CORBA.Object server;
                try {
                    server = (org.omg.CORBA.Object) DiscoveryService.defaultInstance()
                        .findService(new ServiceTemplate(new Class[] { org.omg.CORBA.Object.class }));
                } catch (Exception e) {
                    throw new IllegalArgumentException("no server for the connection in this process", e);
                }
                return new ConnectionInterface()
                {
                    public org.omg.CORBA.Object getObject()
                    {
                        return server;
                    }

                    public void close()
                    {
                    }
                };
            }
        };
    }
}
