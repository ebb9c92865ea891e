/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a scatter plot: the data rows
 * as points at their x and y values, in the marker style of their group.
 */
package com.ralnoro.graphics.components.scatterplot;

import com.ralnoro.graphics.components.Graph;
import com.ralnoro.graphics.components.PlotImageMapInfo;

import java.awt.Graphics2D;

public class ScatterPlot extends Graph
{
    private final ScatterPlotTableDataModel dataModel;
    private final ScatterPlotModel graphModel = new ScatterPlotModel();

    public ScatterPlot(ScatterPlotTableDataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    public ScatterPlotModel getGraphModel()
    {
        return graphModel;
    }

    public PlotImageMapInfo getImageMapInfo()
    {
        return (PlotImageMapInfo) imageMapInfo();
    }

    protected void paintData(Graphics2D g, int w, int h)
    {
        paintPlot(g, w, h, dataModel, graphModel.getXAxisModel(), graphModel.getYAxisModel(),
            graphModel.getTopMarkerLabelTextStyle(), null, null, null, 0);
    }
}
