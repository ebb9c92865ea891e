/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the font, color and visibility
 * of a text element; the renderer draws visible text with them.
 */
package com.ralnoro.graphics.components;

import java.awt.Color;
import java.awt.Font;

public class TextStyle
{
    private Font font = new Font("SansSerif", Font.PLAIN, 10);
    private Color color = Color.DARK_GRAY;
    private boolean visible = true;

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
