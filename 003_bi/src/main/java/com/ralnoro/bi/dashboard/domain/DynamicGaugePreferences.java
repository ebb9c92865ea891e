/*
 * Holds display settings for a group of dynamically drawn gauges: size and column layout,
 * orientation, appearance and skin, inactive color handling, ghosting adjustments, scale display,
 * range format, scaling and titles. It extends the empty serializable base, so it carries no id.
 * Each accessor pair only stores and returns its field, with no range checks.
 */
package com.ralnoro.bi.dashboard.domain;

public class DynamicGaugePreferences extends DomainObject {
    
    private static final long serialVersionUID = 1L;

    /**
     * Primitive fields default to zero or false and string fields to null, so a new instance has a
     * width, height and column count of 0 until set; nothing here rejects zero or negative values.
     */
    private int width;
    private int height;
    private int columns;
    private String orientation;
    private boolean useEnhancedAppearance;
    /**
     * The color is kept as an unparsed string, and nothing here checks its format.
     */
    private String globalInactiveColor;
    private boolean useGlobalInactiveColor;
    private boolean autoColorGhosting;
    private boolean useGADDefinedInactiveColors;
    /**
     * Both ghosting factors are floats that default to 0.0f; any value, including negatives or
     * NaN, is stored as given.
     */
    private float ghostSaturationBy;
    private float ghostBrightnessBy;
    private boolean displayScale;
    private String rangeFormat;
    private String skin;
    /**
     * These two are boxed Booleans, unlike the primitive flags above. Besides their defaults of
     * false and true they can be set to null, and a caller that unboxes a null result gets a
     * NullPointerException.
     */
    private Boolean dynamicallyScaleGauges = false;
    private Boolean showGaugeTitles = true;
    
    public DynamicGaugePreferences() {
        super();
    }
    
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }
    
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    
    public String getOrientation() {
        return orientation;
    }

    public void setUseEnhancedAppearance(boolean b) {
        useEnhancedAppearance = b;
    }

    public boolean getUseEnhancedAppearance() {
        return useEnhancedAppearance;
    }
    
    public void setGlobalInactiveColor(String inactiveColor) {
        globalInactiveColor = inactiveColor;
    }

    public String getGlobalInactiveColor() {
        return globalInactiveColor;
    }

    public void setUseGlobalInactiveColor(boolean b) {
        useGlobalInactiveColor = b;
    }

    public boolean getUseGlobalInactiveColor() {
        return useGlobalInactiveColor;
    }

    public void setAutoColorGhosting(boolean b) {
        autoColorGhosting = b;
    }

    public boolean getAutoColorGhosting() {
        return autoColorGhosting;
    }

    public void setUseGADDefinedInactiveColors(boolean b) {
        useGADDefinedInactiveColors = b;
    }

    public boolean getUseGADDefinedInactiveColors() {
        return useGADDefinedInactiveColors;
    }

    public void setGhostSaturationBy(float f) {
        ghostSaturationBy = f;
    }

    public float getGhostSaturationBy() {
        return ghostSaturationBy;
    }

    public void setGhostBrightnessBy(float f) {
        ghostBrightnessBy = f;
    }

    public float getGhostBrightnessBy() {
        return ghostBrightnessBy;
    }

    public void setDisplayScale(boolean displayScale) {
        this.displayScale = displayScale;
    }

    public boolean getDisplayScale() {
        return displayScale;
    }

    public void setRangeFormat(String rangeFormat) {
        this.rangeFormat = rangeFormat;
    }

    public String getRangeFormat() {
        return rangeFormat;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    /**
     * Returns the boxed value, which is null after a call to setDynamicallyScaleGauges(null).
     */
    public Boolean getDynamicallyScaleGauges() {
        return dynamicallyScaleGauges;
    }

    public void setDynamicallyScaleGauges(Boolean dynamicallyScaleGauges) {
        this.dynamicallyScaleGauges = dynamicallyScaleGauges;
    }

    public Boolean getShowGaugeTitles() {
        return showGaugeTitles;
    }

    public void setShowGaugeTitles(Boolean showGaugeTitles) {
        this.showGaugeTitles = showGaugeTitles;
    }
}
