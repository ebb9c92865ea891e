/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the wall behind the data area;
 * the renderer fills the data area with its fill.
 */
package com.ralnoro.graphics.components;

public class AxisWallModel
{
    private final FillStyle wallFillStyle = new FillStyle();

    public FillStyle getWallFillStyle()
    {
        return wallFillStyle;
    }
}
