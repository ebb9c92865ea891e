/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the color and visibility policy of a
 * line (policy 10202 hides it); the renderer draws frames, axis lines and ticks with it.
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class LineStyle
{
    /** The visibility policy that hides a line. */
    public static final int HIDDEN = 10202;

    private Color color = Color.GRAY;
    private int visibilityPolicy;

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setVisibilityPolicy(int visibilityPolicy)
    {
        this.visibilityPolicy = visibilityPolicy;
    }

    public boolean isVisible()
    {
        return visibilityPolicy != HIDDEN && color != null;
    }
}
