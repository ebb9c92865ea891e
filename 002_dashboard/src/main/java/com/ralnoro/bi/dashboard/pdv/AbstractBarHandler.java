/*
 * Copies the handler config's "orientation" and "barShape" text onto a bar chart's graph model,
 * matching only each value's first letter, ignoring case.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.graphics.components.barchart.BarChart;

/**
 * Abtract implmentation of PdvHandler interface. 
 */
public class AbstractBarHandler extends AbstractPdvHandler {
	
    /** Set bar graph options */
    void setBarGraphOptions(PdvHandlerConfig config, BarChart graph) {

        // handle orientation option
        String orientation = config.getParameter("orientation");
        // Only a value starting with h or H changes orientation; null or any other text leaves the
        // chart default.
        if (orientation != null && orientation.toLowerCase().startsWith("h")) {
            graph.getGraphModel().setOrientation(0);
        }

        // handle bar shape
        String barAppearance = config.getParameter("barShape");
        // Values starting with c or b set the same dimension but different bar shapes; anything
        // else, e.g. "round", changes nothing.
        if (barAppearance != null && barAppearance.toLowerCase().startsWith("c")) {
            graph.getGraphModel().setDimension(10101);
            graph.getGraphModel().setBarShape(10301);
        } else if (barAppearance != null && barAppearance.toLowerCase().startsWith("b")) {
            graph.getGraphModel().setDimension(10101);
            graph.getGraphModel().setBarShape(10300);
        }
    }
}
