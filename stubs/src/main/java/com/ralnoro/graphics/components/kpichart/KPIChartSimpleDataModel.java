/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the actual value,
 * target value and value format of a KPI chart.
 */
package com.ralnoro.graphics.components.kpichart;

public class KPIChartSimpleDataModel
{
    private Double actualValue;
    private Double targetValue;
    private String format;

    public void setActualValue(Double actualValue)
    {
        this.actualValue = actualValue;
    }

    Double getActualValue()
    {
        return actualValue;
    }

    public void setTargetValue(Double targetValue)
    {
        this.targetValue = targetValue;
    }

    Double getTargetValue()
    {
        return targetValue;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    String getFormat()
    {
        return format;
    }
}
