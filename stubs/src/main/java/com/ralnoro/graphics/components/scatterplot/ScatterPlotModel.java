/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the settings of a scatter
 * plot: x and y axes, marker label style (used by the renderer), color legend and uniform option (kept).
 */
package com.ralnoro.graphics.components.scatterplot;

import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.GraphModel;
import com.ralnoro.graphics.components.LegendModel;
import com.ralnoro.graphics.components.TextStyle;

public class ScatterPlotModel extends GraphModel
{
    private final AxisModel xAxisModel = new AxisModel();
    private final AxisModel yAxisModel = new AxisModel();
    private final TextStyle topMarkerLabelTextStyle = new TextStyle();
    private final LegendModel colorLegendModel = new LegendModel();
    private boolean uniformEnabled;

    public void setUniformEnabled(boolean uniformEnabled)
    {
        this.uniformEnabled = uniformEnabled;
    }

    public AxisModel getXAxisModel()
    {
        return xAxisModel;
    }

    public AxisModel getYAxisModel()
    {
        return yAxisModel;
    }

    public TextStyle getTopMarkerLabelTextStyle()
    {
        return topMarkerLabelTextStyle;
    }

    public LegendModel getColorLegendModel()
    {
        return colorLegendModel;
    }
}
