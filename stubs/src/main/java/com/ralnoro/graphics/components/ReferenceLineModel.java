/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a line across the data area at
 * a value of an axis; the renderer draws it with its line style (label placement, text style and front/back are
 * kept).
 */
package com.ralnoro.graphics.components;

public class ReferenceLineModel
{
    private double position = Double.NaN;
    private StrokeLineStyle lineStyle = new StrokeLineStyle(java.awt.Color.GRAY);
    private TextStyle textStyle = new TextStyle();
    private boolean inFront;
    private int labelPlacement;

    public void setPosition(double position)
    {
        this.position = position;
    }

    double getPosition()
    {
        return position;
    }

    public void setLineStyle(StrokeLineStyle lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    StrokeLineStyle getLineStyle()
    {
        return lineStyle;
    }

    public void setTextStyle(TextStyle textStyle)
    {
        this.textStyle = textStyle;
    }

    public void setInFront(boolean inFront)
    {
        this.inFront = inFront;
    }

    public void setLabelPlacement(int labelPlacement)
    {
        this.labelPlacement = labelPlacement;
    }
}
