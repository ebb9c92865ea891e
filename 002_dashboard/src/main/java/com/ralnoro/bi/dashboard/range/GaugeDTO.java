/*
 * Carries five strings for one gauge: property id, gauge definition id, classification code,
 * interval label and image URL. Every field starts null, the constructor sets nothing, and each
 * setter stores its argument as given, so callers fill in only what they need.
 */
package com.ralnoro.bi.dashboard.range;

public class GaugeDTO {
    private String propId = null;
    private String gaugeDefId = null;
    private String classCode = null;
    private String intervalLabel = null;
    private String imageUrl = null;
    
    public GaugeDTO() {
        
    }
    
    public String getClassCode() {
        return classCode;
    }
    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getIntervalLabel() {
        return intervalLabel;
    }
    public void setIntervalLabel(String intervalLabel) {
        this.intervalLabel = intervalLabel;
    }
    public String getPropId() {
        return propId;
    }
    public void setPropId(String propId) {
        this.propId = propId;
    }
    public String getGaugeDefId() {
        return gaugeDefId;
    }
    public void setGaugeDefId(String gaugeDefId) {
        this.gaugeDefId = gaugeDefId;
    }
}
