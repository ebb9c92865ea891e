/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): a pie chart: one slice per data
 * row, sized by its response value, in the colors of the applied color scheme.
 */
package com.ralnoro.graphics.components.piechart;

import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ColorScheme;
import com.ralnoro.graphics.components.Graph;

import java.awt.Graphics2D;

public class PieChart extends Graph
{
    private final PieChartModel graphModel = new PieChartModel();
    private PieChartTableDataModel dataModel = new PieChartTableDataModel(null);
    private ColorScheme colorScheme;

    public PieChartModel getGraphModel()
    {
        return graphModel;
    }

    public void setDataModel(PieChartTableDataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    public void applyColorScheme(ColorScheme colorScheme)
    {
        this.colorScheme = colorScheme;
    }

    public ChartImageMapInfo getImageMapInfo()
    {
        return (ChartImageMapInfo) imageMapInfo();
    }

    protected void paintData(Graphics2D g, int w, int h)
    {
        paintPie(g, w, h, dataModel, colorScheme);
    }
}
