/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the settings of a bar chart:
 * response and category axes (used by the renderer), bar shape, dimension and missing-value options (kept).
 */
package com.ralnoro.graphics.components.barchart;

import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.GraphModel;

public class BarChartModel extends GraphModel
{
    private final AxisModel responseAxisModel = new AxisModel();
    private final AxisModel categoryAxisModel = new AxisModel();
    private int dimension;
    private int barShape;
    private boolean zeroHeightBarsVisible;
    private boolean missingResponseEnabled;

    public AxisModel getResponseAxisModel()
    {
        return responseAxisModel;
    }

    public AxisModel getCategoryAxisModel()
    {
        return categoryAxisModel;
    }

    public void setDimension(int dimension)
    {
        this.dimension = dimension;
    }

    public void setBarShape(int barShape)
    {
        this.barShape = barShape;
    }

    public void setZeroHeightBarsVisible(boolean zeroHeightBarsVisible)
    {
        this.zeroHeightBarsVisible = zeroHeightBarsVisible;
    }

    public void setMissingResponseEnabled(boolean missingResponseEnabled)
    {
        this.missingResponseEnabled = missingResponseEnabled;
    }
}
