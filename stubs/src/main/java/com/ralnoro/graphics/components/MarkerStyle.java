/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the symbol code, size and color of
 * a data point marker; the renderer draws each point as a dot of this size and color (a transparent color hides
 * it).
 */
package com.ralnoro.graphics.components;

import com.ralnoro.measures.BaseLength;

import java.awt.Color;

public class MarkerStyle
{
    private int symbol;
    private BaseLength size;
    private Color color;

    public MarkerStyle()
    {
    }

    public MarkerStyle(int symbol)
    {
        this.symbol = symbol;
    }

    public void setSymbol(int symbol)
    {
        this.symbol = symbol;
    }

    public void setSize(BaseLength size)
    {
        this.size = size;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    Color getColor()
    {
        return color;
    }
}
