/*
 * Stand-in for the outside platform: the usage codes of a data item.
 */
package com.ralnoro.iquery.metadata.business;

public final class DataItemActionType
{
    public static final int USAGE_AGGREGATE = 1;

    private DataItemActionType()
    {
    }
}
