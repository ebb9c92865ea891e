/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the colors of the segments of
 * a segmented range, in order.
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class SegmentedRangeStyle
{
    private final Color[] colors;

    private SegmentedRangeStyle(Color[] colors)
    {
        this.colors = colors == null ? new Color[0] : colors.clone();
    }

    public static SegmentedRangeStyle newSegmentedRangeStyle(Color[] colors)
    {
        return new SegmentedRangeStyle(colors);
    }

    Color getColor(int segment)
    {
        return segment >= 0 && segment < colors.length ? colors[segment] : null;
    }
}
