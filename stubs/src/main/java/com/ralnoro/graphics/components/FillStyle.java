/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the fill of a background or wall
 * (solid color, fill type code, visibility).
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class FillStyle
{
    private Color solidFillColor = Color.WHITE;
    private int fillType;
    private boolean visible = true;

    public void setSolidFillColor(Color solidFillColor)
    {
        this.solidFillColor = solidFillColor;
    }

    public Color getSolidFillColor()
    {
        return solidFillColor;
    }

    public void setFillType(int fillType)
    {
        this.fillType = fillType;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return visible && solidFillColor != null;
    }
}
