/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a risk map plot: the cells of
 * the risk map in their colors, with the data rows as points at their x and y values.
 */
package com.ralnoro.graphics.components.riskmapplot;

import com.ralnoro.graphics.components.Graph;
import com.ralnoro.graphics.components.PlotImageMapInfo;

import java.awt.Graphics2D;

public class RiskMapPlot extends Graph
{
    private final RiskMapPlotTableDataModel dataModel;
    private final RiskMapPlotModel graphModel = new RiskMapPlotModel();

    public RiskMapPlot(RiskMapPlotTableDataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    public RiskMapPlotModel getGraphModel()
    {
        return graphModel;
    }

    public PlotImageMapInfo getImageMapInfo()
    {
        return (PlotImageMapInfo) imageMapInfo();
    }

    protected void paintData(Graphics2D g, int w, int h)
    {
        SimpleRiskMap map = graphModel.getRiskMap();
        paintPlot(g, w, h, dataModel, graphModel.getXAxisModel(), graphModel.getYAxisModel(),
            graphModel.getTopMarkerLabelTextStyle(), map == null ? null : map.getXRanges(),
            map == null ? null : map.getYRanges(), map == null ? null : map.getColors(), map == null ? 0 : map.getMapType());
    }
}
