/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a KPI chart: its range segments in
 * their colors with a mark at the actual value and a line at the target, or a traffic light lit in the color of
 * the actual value's segment.
 */
package com.ralnoro.graphics.components.kpichart;

import com.ralnoro.graphics.components.Graph;

import java.awt.Color;
import java.awt.Graphics2D;

public class KPIChart extends Graph
{
    private KPIChartModel graphModel = new KPIChartModel();
    private KPIChartSimpleDataModel dataModel = new KPIChartSimpleDataModel();

    public KPIChartModel getGraphModel()
    {
        return graphModel;
    }

    public void setGraphModel(KPIChartModel graphModel)
    {
        this.graphModel = graphModel;
    }

    public void setDataModel(KPIChartSimpleDataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    protected void paintData(Graphics2D g, int w, int h)
    {
        KPIChartSegmentedRangeColorModel ranges = graphModel.getSegmentedRangeColorModel();
        paintSegmentedScale(g, w, h, ranges == null ? null : ranges.getRangeModel(),
            ranges == null ? new Color[0] : ranges.getColors(), dataModel.getActualValue(), dataModel.getTargetValue(),
            dataModel.getFormat(), graphModel.getOrientation() == 1,
            graphModel.getKPIChartType() == KPIChartModel.TRAFFIC_LIGHT, graphModel.getRangeValueTextStyle());
    }
}
