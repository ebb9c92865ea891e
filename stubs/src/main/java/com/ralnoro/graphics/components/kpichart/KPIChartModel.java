/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the settings of a KPI chart:
 * its range colors, its type (21001 a traffic light, the others a colored scale), orientation (0 horizontal, the
 * default, or 1 vertical) and text styles.
 */
package com.ralnoro.graphics.components.kpichart;

import com.ralnoro.graphics.components.GraphModel;
import com.ralnoro.graphics.components.TextStyle;

public class KPIChartModel extends GraphModel
{
    /** The chart type drawn as a traffic light. */
    static final int TRAFFIC_LIGHT = 21001;

    private final TextStyle actualLabelTextStyle = new TextStyle();
    private final TextStyle actualValueTextStyle = new TextStyle();
    private final TextStyle rangeValueTextStyle = new TextStyle();
    private KPIChartSegmentedRangeColorModel segmentedRangeColorModel;
    private int kpiChartType;

    public KPIChartModel()
    {
        setOrientation(0);
    }

    public void setSegmentedRangeColorModel(KPIChartSegmentedRangeColorModel segmentedRangeColorModel)
    {
        this.segmentedRangeColorModel = segmentedRangeColorModel;
    }

    KPIChartSegmentedRangeColorModel getSegmentedRangeColorModel()
    {
        return segmentedRangeColorModel;
    }

    public void setKPIChartType(int kpiChartType)
    {
        this.kpiChartType = kpiChartType;
    }

    int getKPIChartType()
    {
        return kpiChartType;
    }

    public TextStyle getActualLabelTextStyle()
    {
        return actualLabelTextStyle;
    }

    public TextStyle getActualValueTextStyle()
    {
        return actualValueTextStyle;
    }

    public TextStyle getRangeValueTextStyle()
    {
        return rangeValueTextStyle;
    }
}
