/*
 * Stand-in for the outside platform: a length with its unit (for example 2.0 "px"), given to the graphics components.
 */
package com.ralnoro.measures;

public class BaseLength
{
    private final double value;
    private final String unit;

    public BaseLength(double value, String unit)
    {
        this.value = value;
        this.unit = unit;
    }

    public double getValue()
    {
        return value;
    }

    public String getUnit()
    {
        return unit;
    }
}
