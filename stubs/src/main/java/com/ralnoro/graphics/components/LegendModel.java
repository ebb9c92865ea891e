/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a legend with its background fill
 * and frame line (kept; the renderer draws no legend).
 */
package com.ralnoro.graphics.components;

public class LegendModel extends ContentsModel
{
    private final FillStyle backgroundFillStyle = new FillStyle();
    private final LineStyle frameLineStyle = new LineStyle();

    public FillStyle getBackgroundFillStyle()
    {
        return backgroundFillStyle;
    }

    public LineStyle getFrameLineStyle()
    {
        return frameLineStyle;
    }
}
