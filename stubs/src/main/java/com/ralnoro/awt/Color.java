/*
 * Stand-in for the outside platform's color type: a java.awt.Color made from a packed 0xRRGGBB value.
 */
package com.ralnoro.awt;

public class Color extends java.awt.Color
{
    public Color(int rgb)
    {
        super(rgb);
    }
}
