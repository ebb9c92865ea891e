/*
 * Stand-in for the outside platform: gives connections to a server for a user.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public interface PlatformConnectionFactoryInterface
{
    ConnectionInterface getConnection(UserContextInterface user);
}
