/*
 * Stand-in for the outside platform: what a connection factory connects to.
 */
package com.ralnoro.services.connection;

public abstract class ConnectionFactoryConfiguration
{
}
