/*
 * Stand-in for the outside platform: the data service of a workspace server, which MVA connections read through.
 * Here it names the JDBC URL (stand-ins.properties, workspace.jdbc.url) that holds the workspace's data.
 */
package com.ralnoro.iom.SAS;

public interface IDataService
{
    String getJdbcUrl();
}
