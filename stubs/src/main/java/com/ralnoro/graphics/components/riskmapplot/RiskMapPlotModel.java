/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the settings of a risk
 * map plot: the risk map, x and y axes, marker label style (used by the renderer) and the uniform option (kept).
 */
package com.ralnoro.graphics.components.riskmapplot;

import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.GraphModel;
import com.ralnoro.graphics.components.TextStyle;

public class RiskMapPlotModel extends GraphModel
{
    private final AxisModel xAxisModel = new AxisModel();
    private final AxisModel yAxisModel = new AxisModel();
    private final TextStyle topMarkerLabelTextStyle = new TextStyle();
    private SimpleRiskMap riskMap;
    private boolean uniformEnabled;

    public void setRiskMap(SimpleRiskMap riskMap)
    {
        this.riskMap = riskMap;
    }

    SimpleRiskMap getRiskMap()
    {
        return riskMap;
    }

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
}
