/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a bar chart: one bar per data
 * row at its response value (vertical, or horizontal with orientation 0), colored by the segment of its style-by
 * value, with target marks and reference lines.
 */
package com.ralnoro.graphics.components.barchart;

import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.Graph;

import java.awt.Graphics2D;

public class BarChart extends Graph
{
    private final BarChartTableDataModel dataModel;
    private final BarChartModel graphModel = new BarChartModel();

    public BarChart(BarChartTableDataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    public BarChartModel getGraphModel()
    {
        return graphModel;
    }

    public ChartImageMapInfo getImageMapInfo()
    {
        return (ChartImageMapInfo) imageMapInfo();
    }

    protected void paintData(Graphics2D g, int w, int h)
    {
        paintCategoryChart(g, w, h, dataModel, graphModel.getCategoryAxisModel(), graphModel.getResponseAxisModel(), true);
    }
}
