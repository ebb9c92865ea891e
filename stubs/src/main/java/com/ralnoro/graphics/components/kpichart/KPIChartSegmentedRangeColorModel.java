/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the
 * segmented range of a KPI chart with one color per segment.
 */
package com.ralnoro.graphics.components.kpichart;

import com.ralnoro.graphics.components.SegmentedRangeModel;

import java.awt.Color;

public class KPIChartSegmentedRangeColorModel
{
    private final SegmentedRangeModel rangeModel;
    private final Color[] colors;

    public KPIChartSegmentedRangeColorModel(SegmentedRangeModel rangeModel, Color[] colors)
    {
        this.rangeModel = rangeModel;
        this.colors = colors == null ? new Color[0] : colors.clone();
    }

    SegmentedRangeModel getRangeModel()
    {
        return rangeModel;
    }

    Color[] getColors()
    {
        return colors;
    }
}
