/*
 * Stand-in for the outside platform: the connection settings of a retrieval policy; held as set.
 */
package com.ralnoro.iquery.dataretrieval;

public class ConnectionConfiguration
{
    private int connectionLifetime;

    public void setConnectionLifetime(int connectionLifetime)
    {
        this.connectionLifetime = connectionLifetime;
    }
}
