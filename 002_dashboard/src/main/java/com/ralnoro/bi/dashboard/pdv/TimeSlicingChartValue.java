package com.ralnoro.bi.dashboard.pdv;

import org.json.XML;

/**
 * Information about a time slicing chart value
 */
public class TimeSlicingChartValue {
    
    /** 
     * static field for an x axis value
     */
    public static final String XVALUE = "xValue";
    
    /**
     * static field for a y axis value
     */
    public static final String YVALUE = "yValue";
    
    /**
     * Type of value
     */
    private String type = YVALUE;
    
    /**
     * The unformatted value
     */
    private double value;
    
    /**
     * The formatted value
     */
    private String valueFormatted;
    
    /**
     * Does this have a forecast value
     */
    private boolean hasForecast = false;
    /**
     * Does this have a target value
     */
    private boolean hasTarget = false;
    
    /**
     * Link for this value
     */
    private String link = null;
    
    /** 
     * Link Target.  One of blank, _blank, _parent, _search, etc
     */
    private String linkTarget = null;
    
    /**
     * Multiple data associated with this value
     */
    private String multiple = null;
    
    /**
     * Category name
     */
    private String categoryName = null;

    
    /**
     * The unformatted upper bound
     */
    private double upperBound;
    /**
     * The formatted upper bound
     */
    private String upperBoundFormatted;
    
    /**
     * The unformatted lower bound
     */
    private double lowerBound;
    /**
     * The formatted lower bound
     */
    private String lowerBoundFormatted;
    
    /**
     * The unformatted target
     */
    private double target;
    /**
     * The formatted target
     */
    private String targetFormatted;
    
    /**
     * The color style color
     */
    private int colorIndex = -1;
    
    /**
     * Create with a given type
     */
    public TimeSlicingChartValue(String type) {
        // Any string is stored as given; toString uses it as the element name, so it should be
        // XVALUE or YVALUE.
        this.type = type;
    }
    /**
     * Empty constructor
     */
    public TimeSlicingChartValue() {
        
    }
    
    /**
     * Get the value
     * @return value
     */
    public double getValue() { return value; }
    /**
     * Set the value
     * @param value value
     */
    public void setValue(double value) { this.value = value; }
    /**
     * Get the formatted value
     * @return formatted value
     */
    public String getValueFormatted() { return valueFormatted; }
    /**
     * Set the formatted value
     * @param valueFormatted formatted value
     */
    public void setValueFormatted(String valueFormatted) { this.valueFormatted = valueFormatted; }
    
    /**
     * Does this have a forecast
     * @return hasForecast
     */
    public boolean hasForecast() { return hasForecast; }
    /**
     * Set does this have a forecast
     * @param hasForecast hasForecast
     */
    public void setHasForecast(boolean hasForecast) { this.hasForecast = hasForecast; }
    
    /**
     * Does this have a target
     * @return hasTarget
     */
    public boolean hasTarget() { return hasTarget; }
    /**
     * sets if this has a target
     * @param hasTarget hasTarget
     */
    public void setHasTarget(boolean hasTarget) { this.hasTarget = hasTarget; }
    
    /**
     * Get the upper bound of the forecast
     * @return upperBound
     */
    public double getUpperBound() { return upperBound; }
    /**
     * set the upper bound
     * @param upperBound upperBound
     */
    public void setUpperBound(double upperBound) { this.upperBound = upperBound; }
    
    /**
     * get the formatted upper bound
     * @return upperBoundFormatted
     */
    public String getUpperBoundFormatted() { return upperBoundFormatted; }
    /**
     * set the formatted upper bound
     * @param upperBoundFormatted upperBoundFormatted
     */
    public void setUpperBoundFormatted(String upperBoundFormatted) { this.upperBoundFormatted = upperBoundFormatted; }
    /**
     * get the lower bound of the forecast
     * @return lowerBound
     */
    public double getLowerBound() { return lowerBound; }
    /**
     * set the lower bound
     * @param lowerBound lowerBound
     */
    public void setLowerBound(double lowerBound) { this.lowerBound = lowerBound; }
    /**
     * get the formatted lower bound
     * @return lowerBoundFormatted
     */
    public String getLowerBoundFormatted() { return lowerBoundFormatted; }
    /**
     * set the formatted lower bound
     * @param lowerBoundFormatted lowerBoundFormatted
     */
    public void setLowerBoundFormatted(String lowerBoundFormatted) { this.lowerBoundFormatted = lowerBoundFormatted; }
    
    /**
     * get the target value
     * @return target
     */
    public double getTarget() { return target; }
    /**
     * set the target value
     * @param target target
     */
    public void setTarget(double target) { this.target = target; }
    
    /**
     * get the formatted target
     * @return targetFormatted
     */
    public String getTargetFormatted() { return targetFormatted; }
    /**
     * set the formatted target
     * @param targetFormatted targetFormatted
     */
    public void setTargetFormatted(String targetFormatted) { this.targetFormatted = targetFormatted; }
    
    /**
     * get the color index
     * @return colorIndex
     */
    public int getColorIndex() { return colorIndex; }
    
    /**
     * set the color index
     * @param colorIndex colorIndex
     */
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }
    
    /**
     * get the type of value
     * @return type  String
     */
    public String getType() { return type; }
    
    /**
     * set the type of value
     * @param type xValue / yValue
     */
    public void setType(String type) { this.type = type; }
    
    /**
     * Does this have a link
     * @return hasLink
     */
    public boolean hasLink() { return link != null; }
    /**
     * Get the information about the link
     * @return link
     */
    public String getLink() { return link; }
    /**
     * Sets the link value
     * @param link link
     */
    public void setLink(String link) { this.link = link; }
    
    /**
     * gets the link target
     * @return linkTarget
     */
    public String getLinkTarget() { return linkTarget; }
    /**
     * Sets the link target
     * @param linkTarget linkTarget
     */
    public void setLinkTarget(String linkTarget) { this.linkTarget = linkTarget; }
    
    /**
     * Does this value have multiple data in it
     * @return hasMultiple
     */
    public boolean hasMultiple() { return multiple != null; }
    /**
     * Get the multiple data
     * @return multiple
     */
    public String getMultiple() { return multiple; }
    /**
     * sets the multiple property
     * @param multiple multiple
     */
    public void setMultiple(String multiple) { this.multiple = multiple; }
    
    /**
     * gets the category name
     * @return categoryName
     */
    public String getCategoryName() { return categoryName; }
    /**
     * Sets the category name
     * @param categoryName categoryName
     */
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    
    /**
     * Get the xml representation of this values data
     * @return xml element for this data
     */
    public String  toString() {
        // Builds one element such as <yValue target="5.0" color="2" fTarget="5"
        // fValue="4">4.0</yValue>; value is always the element text.
        StringBuffer val = new StringBuffer(100);
        val.append("<").append(type);
        // The target, color and fTarget attributes appear only when hasTarget is set, and color is
        // also left out while colorIndex is -1.
        if (hasTarget) {
            val.append(" target=\"").append(target);
            if (colorIndex != -1) {  
                val.append("\" color=\"").append(colorIndex);
            }
            // The formatted strings are escaped so quotes and angle brackets in them cannot break
            // the attribute; they are expected to be set whenever their flag is true.
            val.append("\" fTarget=\"").append(XML.escape(targetFormatted)).append("\"");
        }
        // Forecast bounds are written only when hasForecast is set; otherwise lowerBound and
        // upperBound are ignored even if assigned.
        if (hasForecast) {
            val.append(" lower=\"").append(lowerBound)
            .append("\" upper=\"").append(upperBound)
            .append("\" fUpper=\"").append(XML.escape(upperBoundFormatted))
            .append("\" fLower=\"").append(XML.escape(lowerBoundFormatted))
            .append("\"");
        }
        // Raw doubles are appended with Java's default formatting, for example 1.0E7 for ten
        // million, while fValue carries the display text, empty while none is set.
        val.append(" fValue=\"").append(valueFormatted == null ? "" : XML.escape(valueFormatted)).append("\">").append(value);
        val.append("</").append(type).append(">");
        
        return val.toString();
    }
    
    /**
     * Creates the xml representation of the link information
     * @return linkString  Link information as an xml string
     */
    public String getLinkString() {
        // Returns an empty string, not null, when there is no link, so callers can append the
        // result directly.
        String result = "";
        if (hasLink()) {
            result = "<a href=\"" +   XML.escape(link) + "\" target=\""
                    + (linkTarget == null ? null : XML.escape(linkTarget)) + "\"/>";
        }
        return result;
    }
    
    /**
     * Creates the xml representation of the multiple data and category
     * @return multipleString  Multiple data and category as an xml string
     */
    public String getMultipleString() {
        String result = "";
        if (hasMultiple()) {
            // The category name goes out only together with the multiple data; with no multiple
            // data neither element is written.
            result = "<multiple>" + XML.escape(multiple) + "</multiple><category>" + XML.escape(categoryName) + "</category>"; 
        }
        return result;
    }
    
}
