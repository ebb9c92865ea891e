/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the line styles, marker styles
 * and target color the renderer uses for the data series, in order.
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class DataElementStyles
{
    private StrokeLineStyle[] lineStyles = new StrokeLineStyle[0];
    private MarkerStyle[] markerStyles = new MarkerStyle[0];
    private Color targetColor = Color.BLACK;

    public void setLineStyles(StrokeLineStyle[] lineStyles)
    {
        this.lineStyles = lineStyles;
    }

    StrokeLineStyle[] getLineStyles()
    {
        return lineStyles;
    }

    public void setMarkerStyles(MarkerStyle[] markerStyles)
    {
        this.markerStyles = markerStyles;
    }

    MarkerStyle[] getMarkerStyles()
    {
        return markerStyles;
    }

    public void setTargetColor(Color targetColor)
    {
        this.targetColor = targetColor;
    }

    Color getTargetColor()
    {
        return targetColor;
    }
}
