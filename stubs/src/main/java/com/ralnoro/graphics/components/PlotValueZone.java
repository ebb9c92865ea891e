/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the area of one plotted point with
 * its formatted group-by, x, y and auxiliary values.
 */
package com.ralnoro.graphics.components;

import java.awt.Shape;

public class PlotValueZone extends DataZone
{
    private final ValueList columnValue;
    private final ValueList rowValue;
    private final ValueList xValue;
    private final ValueList yValue;
    private final ValueList auxiliaryValue;

    PlotValueZone(Shape shape, ValueList columnValue, ValueList rowValue, ValueList xValue, ValueList yValue,
                  ValueList auxiliaryValue)
    {
        super(shape);
        this.columnValue = columnValue;
        this.rowValue = rowValue;
        this.xValue = xValue;
        this.yValue = yValue;
        this.auxiliaryValue = auxiliaryValue;
    }

    public ValueList getColumnValue()
    {
        return columnValue;
    }

    public ValueList getRowValue()
    {
        return rowValue;
    }

    public ValueList getXValue()
    {
        return xValue;
    }

    public ValueList getYValue()
    {
        return yValue;
    }

    public ValueList getAuxiliaryValue()
    {
        return auxiliaryValue;
    }
}
