/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a text style that may also be
 * made with font, color, alignment, visibility and rotation angle (alignment and angle are kept, not drawn).
 */
package com.ralnoro.graphics.components;

import java.awt.Color;
import java.awt.Font;

public class AdvancedTextStyle extends TextStyle
{
    private int alignment;
    private double angle;

    public AdvancedTextStyle()
    {
    }

    public AdvancedTextStyle(Font font, Color color, int alignment, boolean visible, double angle)
    {
        setFont(font);
        setColor(color);
        setVisible(visible);
        this.alignment = alignment;
        this.angle = angle;
    }
}
