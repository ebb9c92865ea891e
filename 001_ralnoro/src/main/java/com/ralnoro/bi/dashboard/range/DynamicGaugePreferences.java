package com.ralnoro.bi.dashboard.range;

/**
 * Holds the per-gauge display settings for a dynamic gauge. Every field starts non-null with a
 * default, but the setters accept null and store it unchanged.
 */
public class DynamicGaugePreferences implements Cloneable 
{
    /**
     * Default size is 150 by 150; the unit is whatever the consumer of these preferences uses.
     */
    private Integer width = new Integer(150);
    private Integer height = new Integer(150);
    
    private Boolean enhancedAppearance = Boolean.TRUE;
    /**
     * Orientation defaults to "h"; the setter stores any string without checking it.
     */
    private String  orientation = "h";
    /**
     * Inactive color is kept as a six-digit hex string without a leading '#'.
     */
    private String globalInactiveColor = "CCCCCC";
    private Boolean autoColorGhosting = Boolean.FALSE;
    private Boolean useGADDefinedInactiveColors = Boolean.FALSE;
    private Boolean useGlobalInactiveColor = Boolean.FALSE;
    /**
     * Ghosting adjustments default to 85 for saturation and 10 for brightness. How they are
     * applied is left to the code that reads them.
     */
    private Float ghostSaturationBy = new Float(85);
    private Float ghostBrightnessBy = new Float(10);
    private Boolean displayScale = Boolean.TRUE;
    /**
     * Range format defaults to "NUMBER" and, like the other string settings, is stored as given.
     */
    private String rangeFormat = "NUMBER";
    
    /**
     * @return the width
     */
    public Integer getWidth() {
        return width;
    }
    /**
     * @param width the width to set
     */
    public void setWidth(Integer width) {
        this.width = width;
    }
    /**
     * @return the displayScale
     */
    public Boolean getDisplayScale() {
        return displayScale;
    }
    /**
     * @param displayScale the displayScale to set
     */
    public void setDisplayScale(Boolean displayScale) {
        this.displayScale = displayScale;
    }
    /**
     * @param rangeFormat the rangeFormat to set
     */
    public void setRangeFormat(String rangeFormat) {
        this.rangeFormat = rangeFormat;
    }
    /**
     * @return the rangeFormat
     */
    public String getRangeFormat() {
        return rangeFormat;
    }
    
    /**
     * @return the height
     */
    public Integer getHeight() {
        return height;
    }
    
    /**
     * @param height the height to set
     */
    public void setHeight(Integer height) {
        this.height = height;
    }
    
    /**
     * @return the enhancedAppearance
     */
    public Boolean getUseEnhancedAppearance() {
        return enhancedAppearance;
    }
    
    /**
     * @param enhancedAppearance the enhancedAppearance to set
     */
    public void setUseEnhancedAppearance(Boolean enhancedAppearance) {
        this.enhancedAppearance = enhancedAppearance;
    }
    
    /**
     * @return the orientation
     */
    public String getOrientation() {
        return orientation;
    }
    
    /**
     * @param orientation the orientation to set
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    
    /**
     * @return the autoColorGhosting
     */
    public Boolean getAutoColorGhosting() {
        return autoColorGhosting;
    }
    
    /**
     * @param autoColorGhosting the autoColorGhosting to set
     */
    public void setAutoColorGhosting(Boolean autoColorGhosting) {
        this.autoColorGhosting = autoColorGhosting;
    }
    
    
    /**
     * @return the useGADDefinedInactiveColors
     */
    public Boolean getUseGADDefinedInactiveColors() {
        return useGADDefinedInactiveColors;
    }
    
    /**
     * @param useGADDefinedInactiveColors the useGADDefinedInactiveColors to set
     */
    public void setUseGADDefinedInactiveColors(Boolean useGADDefinedInactiveColors) {
        this.useGADDefinedInactiveColors = useGADDefinedInactiveColors;
    }
    
    /**
     * @return the ghostSaturationBy
     */
    public Float getGhostSaturationBy() {
        return ghostSaturationBy;
    }
    
    /**
     * @param ghostSaturationBy the ghostSaturationBy to set
     */
    public void setGhostSaturationBy(Float ghostSaturationBy) {
        this.ghostSaturationBy = ghostSaturationBy;
    }
    
    /**
     * @return the ghostBrightnessBy
     */
    public Float getGhostBrightnessBy() {
        return ghostBrightnessBy;
    }
    
    /**
     * @param ghostBrightnessBy the ghostBrightnessBy to set
     */
    public void setGhostBrightnessBy(Float ghostBrightnessBy) {
        this.ghostBrightnessBy = ghostBrightnessBy;
    }
    
    /**
     * @param inactiveColor the globalInactiveColor to set
     */
    public void setGlobalInactiveColor(String inactiveColor) {
        this.globalInactiveColor = inactiveColor;
    }
    
    /**
     * @return the globalInactiveColor
     */
    public String getGlobalInactiveColor() {
        return this.globalInactiveColor;
    }
    
    /**
     * @param useGlobalInactiveColor the useGlobalInactiveColor to set
     */
    public void setUseGlobalInactiveColor(Boolean useGlobalInactiveColor) {
        this.useGlobalInactiveColor =useGlobalInactiveColor;
    }
    
    /**
     * @return the useGlobalInactiveColor
     */
    public Boolean getUseGlobalInactiveColor() {
        return this.useGlobalInactiveColor;
    } 
    
    
    /**
     * The copy is shallow, so both objects share the same field references. Every field is an
     * immutable wrapper or String, so setters on the copy never affect the original.
     */
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();
        return o;
     
    }
    
}
