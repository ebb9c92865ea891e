/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a chart part with a label, a
 * label text style, a value text style and a visibility (axes, legends).
 */
package com.ralnoro.graphics.components;

public class ContentsModel
{
    private final TextStyle labelTextStyle = new TextStyle();
    private final TextStyle valueTextStyle = new TextStyle();
    private boolean visible = true;
    private String label;

    public TextStyle getLabelTextStyle()
    {
        return labelTextStyle;
    }

    public TextStyle getValueTextStyle()
    {
        return valueTextStyle;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}
