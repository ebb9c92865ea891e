/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): an axis: line and tick styles,
 * value format, fixed minimum/maximum and reference lines (the renderer uses the line, format, bounds and
 * reference lines; placement policies are kept).
 */
package com.ralnoro.graphics.components;

/**
 * Each style object is created once and handed out by its getter, so callers change it in place;
 * minimum and maximum stay null until set, leaving the renderer to use the data range.
 */
public class AxisModel extends ContentsModel
{
    private final TickStyle majorTickStyle = new TickStyle();
    private final TickStyle minorTickStyle = new TickStyle();
    private final LineStyle axisLineStyle = new LineStyle();
    private ReferenceLineModel[] referenceLineModels = new ReferenceLineModel[0];
    private boolean adjustValueMagnitudeEnabled;
    private int labelPlacementPolicy;
    private int valueFitPolicy;
    private String format;
    private Double minimum;
    private Double maximum;

    public TickStyle getMajorTickStyle()
    {
        return majorTickStyle;
    }

    public TickStyle getMinorTickStyle()
    {
        return minorTickStyle;
    }

    public LineStyle getAxisLineStyle()
    {
        return axisLineStyle;
    }

    public void setReferenceLineModels(ReferenceLineModel[] referenceLineModels)
    {
        this.referenceLineModels = referenceLineModels;
    }

    ReferenceLineModel[] getReferenceLineModels()
    {
        return referenceLineModels;
    }

    public void setAdjustValueMagnitudeEnabled(boolean adjustValueMagnitudeEnabled)
    {
        this.adjustValueMagnitudeEnabled = adjustValueMagnitudeEnabled;
    }

    public void setLabelPlacementPolicy(int labelPlacementPolicy)
    {
        this.labelPlacementPolicy = labelPlacementPolicy;
    }

    public void setValueFitPolicy(int valueFitPolicy)
    {
        this.valueFitPolicy = valueFitPolicy;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    String getFormat()
    {
        return format;
    }

    public void setMinimum(double minimum)
    {
        this.minimum = Double.valueOf(minimum);
    }

    Double getMinimum()
    {
        return minimum;
    }

    public void setMaximum(double maximum)
    {
        this.maximum = Double.valueOf(maximum);
    }

    Double getMaximum()
    {
        return maximum;
    }
}
