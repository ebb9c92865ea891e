/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): option codes the callers pass to
 * the graph models.
 */
package com.ralnoro.graphics.components;

public final class GraphConstants
{
    /** Custom option: the dashboard margins. */
    public static final int CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED = 1;

    private GraphConstants()
    {
    }
}
