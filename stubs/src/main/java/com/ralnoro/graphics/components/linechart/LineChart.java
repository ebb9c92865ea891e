/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a line chart: one line per
 * response variable through the data rows, with markers, target marks and reference lines.
 */
package com.ralnoro.graphics.components.linechart;

import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.Graph;
import com.ralnoro.graphics.components.GraphStyle;

import java.awt.Graphics2D;

public class LineChart extends Graph
{
    private final LineChartTableDataModel dataModel;
    private final LineChartModel graphModel = new LineChartModel();
    private GraphStyle graphStyle;

    public LineChart(LineChartTableDataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    public LineChart(LineChartTableDataModel dataModel, GraphStyle graphStyle)
    {
        this(dataModel);
        this.graphStyle = graphStyle;
    }

    public LineChartModel getGraphModel()
    {
        return graphModel;
    }

    public ChartImageMapInfo getImageMapInfo()
    {
        return (ChartImageMapInfo) imageMapInfo();
    }

    protected void paintData(Graphics2D g, int w, int h)
    {
        paintCategoryChart(g, w, h, dataModel, graphModel.getCategoryAxisModel(), graphModel.getResponseAxisModel(), false);
    }
}
