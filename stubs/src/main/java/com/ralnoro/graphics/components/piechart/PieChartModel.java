/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the settings of a pie chart:
 * slice label content and text styles and the other-slice threshold (kept).
 */
package com.ralnoro.graphics.components.piechart;

import com.ralnoro.graphics.components.GraphModel;
import com.ralnoro.graphics.components.TextStyle;

public class PieChartModel extends GraphModel
{
    private final TextStyle outsideSliceLabelTextStyle = new TextStyle();
    private final TextStyle responseLabelTextStyle = new TextStyle();
    private int outsideSliceLabelContent;
    private OtherThreshold otherThreshold;

    public void setOutsideSliceLabelContent(int outsideSliceLabelContent)
    {
        this.outsideSliceLabelContent = outsideSliceLabelContent;
    }

    public TextStyle getOutsideSliceLabelTextStyle()
    {
        return outsideSliceLabelTextStyle;
    }

    public TextStyle getResponseLabelTextStyle()
    {
        return responseLabelTextStyle;
    }

    public void setOtherThreshold(OtherThreshold otherThreshold)
    {
        this.otherThreshold = otherThreshold;
    }
}
