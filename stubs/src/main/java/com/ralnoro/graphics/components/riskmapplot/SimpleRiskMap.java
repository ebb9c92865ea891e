/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a risk map: the x and y
 * ranges that cut the data area into cells, the colors of the cells and the map type (1 diagonal).
 */
package com.ralnoro.graphics.components.riskmapplot;

import com.ralnoro.graphics.components.SegmentedRangeModel;

import java.awt.Color;

public class SimpleRiskMap
{
    private final SegmentedRangeModel xRanges;
    private final SegmentedRangeModel yRanges;
    private final Color[] colors;
    private final int mapType;

    public SimpleRiskMap(SegmentedRangeModel xRanges, SegmentedRangeModel yRanges, Color[] colors, int mapType)
    {
        this.xRanges = xRanges;
        this.yRanges = yRanges;
        this.colors = colors == null ? new Color[0] : colors.clone();
        this.mapType = mapType;
    }

    SegmentedRangeModel getXRanges()
    {
        return xRanges;
    }

    SegmentedRangeModel getYRanges()
    {
        return yRanges;
    }

    Color[] getColors()
    {
        return colors;
    }

    int getMapType()
    {
        return mapType;
    }
}
