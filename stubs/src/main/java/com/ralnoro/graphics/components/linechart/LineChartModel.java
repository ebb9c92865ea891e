/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the settings of a line
 * chart: response and category axes (used by the renderer) and the response axis baseline (kept).
 */
package com.ralnoro.graphics.components.linechart;

import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.GraphModel;
import com.ralnoro.graphics.components.ReferenceLineModel;

public class LineChartModel extends GraphModel
{
    private final AxisModel responseAxisModel = new AxisModel();
    private final AxisModel categoryAxisModel = new AxisModel();
    private final ReferenceLineModel responseAxisBaselineModel = new ReferenceLineModel();

    public AxisModel getResponseAxisModel()
    {
        return responseAxisModel;
    }

    public AxisModel getCategoryAxisModel()
    {
        return categoryAxisModel;
    }

    public ReferenceLineModel getResponseAxisBaselineModel()
    {
        return responseAxisBaselineModel;
    }
}
