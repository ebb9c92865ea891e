/*
 * Describes a role a data series plays in a graph: its data series property id, whether it is
 * optional, and whether it maps to the x or y axis. The three flags start false and are
 * independent, so nothing stops both axis flags from being true.
 */
package com.ralnoro.bi.dashboard.domain;

public class GraphDataSeriesRole extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    private String propId;
    private boolean isOptional = false;
    private boolean isXAxis = false;
    private boolean isYAxis = false;

    public GraphDataSeriesRole() {
        super();
    }

    public void setDataSeriesProperty(String propId) {
        this.propId = propId;
    }

    public String getDataSeriesProperty() {
        return propId;
    }

    public void setOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    public boolean getOptional() {
        return isOptional;
    }

    public void setIsXAxis(boolean isXAxis) {
        this.isXAxis = isXAxis;
    }

    public boolean getIsXAxis() {
        return isXAxis;
    }

    public void setIsYAxis(boolean isYAxis) {
        this.isYAxis = isYAxis;
    }

    public boolean getIsYAxis() {
        return isYAxis;
    }
}
