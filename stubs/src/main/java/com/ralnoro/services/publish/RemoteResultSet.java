/*
 * Stand-in for the outside platform: reads the rows of a data set entry.
 */
package com.ralnoro.services.publish;

import java.sql.ResultSet;

public final class RemoteResultSet
{
    private RemoteResultSet()
    {
    }

    public static ResultSet getResultSet(DatasetEntryInterface entry)
    {
        return entry.getResultSet();
    }
}
