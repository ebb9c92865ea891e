/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the line style of an axis's major
 * or minor tick marks.
 */
package com.ralnoro.graphics.components;

public class TickStyle
{
    private final LineStyle lineStyle = new LineStyle();

    public LineStyle getLineStyle()
    {
        return lineStyle;
    }
}
