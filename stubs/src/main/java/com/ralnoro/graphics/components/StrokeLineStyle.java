/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a line style with a dash pattern
 * code (kept) and a thickness; the renderer strokes data and reference lines with its color and thickness.
 */
package com.ralnoro.graphics.components;

import com.ralnoro.measures.BaseLength;

import java.awt.Color;

public class StrokeLineStyle extends LineStyle
{
    private int pattern;
    private BaseLength thickness;

    public StrokeLineStyle(Color color)
    {
        setColor(color);
    }

    public StrokeLineStyle(int pattern, Color color, BaseLength thickness)
    {
        this.pattern = pattern;
        setColor(color);
        this.thickness = thickness;
    }

    public void setThickness(BaseLength thickness)
    {
        this.thickness = thickness;
    }
}
