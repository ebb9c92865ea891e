/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the background colors,
 * background visibility policy and frame line of the group-by cells of a matrix axis (kept; the renderer draws
 * one cell).
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class ClassificationCellStyle
{
    private Color[] backgroundColors;
    private int backgroundVisibilityPolicy;
    private final LineStyle frameLineStyle = new LineStyle();

    public void setBackgroundColors(Color[] backgroundColors)
    {
        this.backgroundColors = backgroundColors;
    }

    public void setBackgroundVisibilityPolicy(int backgroundVisibilityPolicy)
    {
        this.backgroundVisibilityPolicy = backgroundVisibilityPolicy;
    }

    public LineStyle getFrameLineStyle()
    {
        return frameLineStyle;
    }
}
