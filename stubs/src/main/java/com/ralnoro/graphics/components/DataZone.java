/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the area a data element covers in the
 * painted image.
 */
package com.ralnoro.graphics.components;

import java.awt.Shape;

public class DataZone
{
    private final Shape shape;

    DataZone(Shape shape)
    {
        this.shape = shape;
    }

    public Shape getShape()
    {
        return shape;
    }
}
