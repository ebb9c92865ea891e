/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): holds the data element colors
 * that a chart applies.
 */
package com.ralnoro.graphics.components;

public class ColorScheme
{
    private DataElementColors dataElementColors;

    public void setDataElementColors(DataElementColors dataElementColors)
    {
        this.dataElementColors = dataElementColors;
    }

    DataElementColors getDataElementColors()
    {
        return dataElementColors;
    }
}
