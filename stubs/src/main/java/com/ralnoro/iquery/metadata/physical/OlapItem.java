/*
 * Stand-in for the outside platform: an OLAP item (level, hierarchy or measure) that a data item reads, with the dimension that owns it.
 */
package com.ralnoro.iquery.metadata.physical;

public class OlapItem
{
    private final Dimension owningDimension;

    public OlapItem(Dimension owningDimension)
    {
        this.owningDimension = owningDimension;
    }

    public Dimension getOwningDimension()
    {
        return owningDimension;
    }
}
