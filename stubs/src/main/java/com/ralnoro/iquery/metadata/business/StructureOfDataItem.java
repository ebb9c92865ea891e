/*
 * Stand-in for the outside platform: the structure codes of a data item.
 */
package com.ralnoro.iquery.metadata.business;

public final class StructureOfDataItem
{
    public static final int STRUCTURE_COLUMN = 0;
    public static final int STRUCTURE_MEASURE = 1;
    public static final int STRUCTURE_DIMENSION = 2;
    public static final int STRUCTURE_HIERARCHY = 3;
    public static final int STRUCTURE_LEVEL = 4;

    private StructureOfDataItem()
    {
    }
}
