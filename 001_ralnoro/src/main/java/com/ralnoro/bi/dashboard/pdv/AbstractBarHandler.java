/*
 * Applies bar-chart layout options from a handler config to a BarChart's graph model. Only the
 * first letter of each option is read, and the check ignores case. A missing or unmatched option
 * leaves the model as it is.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.graphics.components.barchart.BarChart;

public class AbstractBarHandler 
{    
    
    void setBarGraphOptions(PdvHandlerConfig config, BarChart graph)
    {
        String orientation = config.getParameter("orientation");
        // A value such as "Horizontal" or "h" matches here. Any other value keeps the model's
        // default orientation.
        if (orientation != null && orientation.toLowerCase().startsWith("h"))
        {
            // Horizontal bars
            graph.getGraphModel().setOrientation(0);
        }
        
        String barAppearance = config.getParameter("barShape");
        // "c" is checked before "b", so a value such as "cylinder" never reaches the box branch.
        // Both branches set the dimension first and then the shape.
        if (barAppearance != null && barAppearance.toLowerCase().startsWith("c"))
        {
            // Cylinder-shaped bars
            graph.getGraphModel().setDimension(10101);
            graph.getGraphModel().setBarShape(10301);
        }
        else if (barAppearance != null && barAppearance.toLowerCase().startsWith("b"))
        {
            // Box-shaped bars
            graph.getGraphModel().setDimension(10101);
            graph.getGraphModel().setBarShape(10300);
        }
    }
    
}
