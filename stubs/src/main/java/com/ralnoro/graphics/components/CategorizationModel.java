/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): sorts values into the segments
 * of its segmented range model (used to color data elements by value).
 */
package com.ralnoro.graphics.components;

public class CategorizationModel
{
    private SegmentedRangeModel segmentedRangeModel;

    public void setSegmentedRangeModel(SegmentedRangeModel segmentedRangeModel)
    {
        this.segmentedRangeModel = segmentedRangeModel;
    }

    int segmentOf(double value)
    {
        return segmentedRangeModel == null ? -1 : segmentedRangeModel.segmentOf(value);
    }
}
