/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a variable naming its column by
 * position in the data table (x and y of plots).
 */
package com.ralnoro.graphics.components;

public class PlotVariable extends Variable
{
    private final int columnIndex;

    public PlotVariable(int columnIndex, String format, String informat, String label)
    {
        super(null, format, informat, label);
        this.columnIndex = columnIndex;
    }

    int getColumnIndex()
    {
        return columnIndex;
    }
}
