/*
 * Stand-in for the outside platform: the connection of a query to the query server on this machine; it only records that it was closed.
 */
package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.services.session.SessionContextInterface;

public class QueryConnector
{
    private boolean closed;

    public synchronized void close(SessionContextInterface sessionContext)
    {
        closed = true;
    }
}
