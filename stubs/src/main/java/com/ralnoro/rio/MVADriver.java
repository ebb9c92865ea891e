/*
 * Stand-in for the outside platform: the workspace server's JDBC driver class. The dashboard only loads it by name
 * (a data source definition's driver); its connections to the workspace server are MVAConnections that the dashboard
 * makes itself.
 */
package com.ralnoro.rio;

public class MVADriver
{
}
