/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a value scale cut into
 * segments by ascending bounds (n+1 bounds make n segments).
 */
package com.ralnoro.graphics.components;

public class SegmentedRangeModel
{
    private final double[] bounds;

    private SegmentedRangeModel(double[] bounds)
    {
        this.bounds = bounds == null ? new double[0] : bounds.clone();
    }

    public static SegmentedRangeModel newSegmentedRangeModel(double[] bounds)
    {
        return new SegmentedRangeModel(bounds);
    }

    double[] getBounds()
    {
        return bounds;
    }

    /** The segment holding the value (the last one holds its upper bound), or -1. */
    int segmentOf(double value)
    {
        for (int i = 0; i + 1 < bounds.length; i++) {
            if (value >= bounds[i] && (value < bounds[i + 1] || (i + 2 == bounds.length && value <= bounds[i + 1]))) {
                return i;
            }
        }
        return -1;
    }
}
