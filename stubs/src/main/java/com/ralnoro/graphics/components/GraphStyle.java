/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a named graph style code, kept by
 * the chart it is given to.
 */
package com.ralnoro.graphics.components;

public class GraphStyle
{
    private final int style;

    public GraphStyle(int style)
    {
        this.style = style;
    }
}
