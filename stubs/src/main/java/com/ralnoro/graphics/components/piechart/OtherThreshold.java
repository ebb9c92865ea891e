/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the share under which slices
 * would be gathered into one "other" slice, as text such as "0 percent" (kept).
 */
package com.ralnoro.graphics.components.piechart;

public class OtherThreshold
{
    private final String threshold;

    public OtherThreshold(String threshold)
    {
        this.threshold = threshold;
    }
}
