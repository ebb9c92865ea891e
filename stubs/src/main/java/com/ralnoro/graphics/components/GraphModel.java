/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the settings shared by every
 * graph model: background, wall, frame, legend, data element styles, orientation (0 horizontal, 1 vertical), the
 * group-by matrix axes, and kept codes (skin, custom options, missing-value policy).
 */
package com.ralnoro.graphics.components;

public class GraphModel
{
    private final FillStyle backgroundFillStyle = new FillStyle();
    private final AxisWallModel axisWallModel = new AxisWallModel();
    private final LineStyle frameLineStyle = new LineStyle();
    private final LegendModel legendModel = new LegendModel();
    private final GraphMatrixAxisModel columnAxisModel = new GraphMatrixAxisModel();
    private final GraphMatrixAxisModel rowAxisModel = new GraphMatrixAxisModel();
    private DataElementStyles dataElementStyles = new DataElementStyles();
    private int orientation = 1;
    private int customOptions;
    private int skin;
    private int missingPolicy;

    public FillStyle getBackgroundFillStyle()
    {
        return backgroundFillStyle;
    }

    public AxisWallModel getAxisWallModel()
    {
        return axisWallModel;
    }

    public LineStyle getFrameLineStyle()
    {
        return frameLineStyle;
    }

    public LegendModel getLegendModel()
    {
        return legendModel;
    }

    public GraphMatrixAxisModel getColumnAxisModel()
    {
        return columnAxisModel;
    }

    public GraphMatrixAxisModel getRowAxisModel()
    {
        return rowAxisModel;
    }

    public DataElementStyles getDataElementStyles()
    {
        return dataElementStyles;
    }

    public void setDataElementStyles(DataElementStyles dataElementStyles)
    {
        this.dataElementStyles = dataElementStyles;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setCustomOptions(int customOptions)
    {
        this.customOptions = customOptions;
    }

    public void setSkin(int skin)
    {
        this.skin = skin;
    }

    public void setMissingPolicy(int missingPolicy)
    {
        this.missingPolicy = missingPolicy;
    }
}
