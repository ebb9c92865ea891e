/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the fill colors the renderer
 * gives the data elements (pie slices), in order.
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class DataElementColors
{
    private Color[] discreteFillColors;

    public void setDiscreteFillColors(Color[] discreteFillColors)
    {
        this.discreteFillColors = discreteFillColors;
    }

    Color[] getDiscreteFillColors()
    {
        return discreteFillColors;
    }
}
