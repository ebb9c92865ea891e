/*
 * Stand-in for the outside platform: an OLAP dimension; its type (0 time, 1 measures, 2 other).
 */
package com.ralnoro.iquery.metadata.physical;

public class Dimension
{
    private final int dimensionType;

    public Dimension(int dimensionType)
    {
        this.dimensionType = dimensionType;
    }

    public int getDimensionType()
    {
        return dimensionType;
    }
}
