/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the area of one chart data
 * element (bar, point, slice) with its formatted group-by, category, response and auxiliary values.
 */
package com.ralnoro.graphics.components;

import java.awt.Shape;

public class ChartValueZone extends DataZone
{
    private final ValueList columnValue;
    private final ValueList rowValue;
    private final ValueList categoryValue;
    private final ValueList responseValue;
    private final ValueList auxiliaryValue;

    ChartValueZone(Shape shape, ValueList columnValue, ValueList rowValue, ValueList categoryValue,
                   ValueList responseValue, ValueList auxiliaryValue)
    {
        super(shape);
        this.columnValue = columnValue;
        this.rowValue = rowValue;
        this.categoryValue = categoryValue;
        this.responseValue = responseValue;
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

    public ValueList getCategoryValue()
    {
        return categoryValue;
    }

    public ValueList getResponseValue()
    {
        return responseValue;
    }

    public ValueList getAuxiliaryValue()
    {
        return auxiliaryValue;
    }
}
