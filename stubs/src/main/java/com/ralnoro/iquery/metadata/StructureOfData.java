/*
 * Stand-in for the outside platform: the structure of an information map's data: relational or OLAP.
 */
package com.ralnoro.iquery.metadata;

public class StructureOfData
{
    private final boolean olap;

    public StructureOfData(boolean olap)
    {
        this.olap = olap;
    }

    public boolean isOLAP()
    {
        return olap;
    }
}
