/*
 * Stand-in for the outside platform: makes connection factories. No server process runs here: a factory's
 * connection holds a plain server object for the configuration's logical server (the program connects only to its
 * workspace server), which IWorkspaceHelper narrows to the workspace stand-in of this machine.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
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
                final org.omg.CORBA.Object server = new org.omg.CORBA.portable.ObjectImpl()
                {
                    public String[] _ids()
                    {
                        return new String[] { IWorkspace.class.getName() };
                    }
                };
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
