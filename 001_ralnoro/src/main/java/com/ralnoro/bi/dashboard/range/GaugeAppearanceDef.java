/*
 * Describes one gauge type: display flags, default size, the tile page and a list of
 * GaugeInfoConfig entries, each keyed by a code. Code-based lookups scan that list, and the image
 * URL methods resolve the chosen entry's path against resourceRoot, falling back to a blank image.
 * getGaugeInfoConfig also links the matched entry back to this definition. The upper-cased code
 * map is built on first request from whatever list is set then, and kept.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GaugeAppearanceDef extends DashboardFrameworkEntity {

    private String typeId;
    private String gaugeTile     = "/indicator-views/staticGaugeTile.jsp";
    private String defaultImageUrl = null;
    private String  typeCode = null;
    /**
     * Unlike the flags below, these two start as null rather than FALSE, so callers reading them
     * get null until a setter runs.
     */
    private Boolean appendPdvParams = null;
    private Boolean  isPrecisionGauge = null;
    private Boolean  displayValueLabelAsText = Boolean.TRUE;
    private Boolean canDisplayFormattedIntervalBounds = Boolean.FALSE;
    private String resourceRoot=null;
    private Integer width = new Integer(80);
    private Integer height = new Integer(60);
    private Boolean supportsSecondaryValue = Boolean.FALSE;
    
    /**
     * Built lazily by getClassificationCodesMap and then reused; setGaugeInfoConfigs does not
     * clear it, so the list needs to be in place before the first call to that getter.
     */
    private HashMap classificationCodesMap = null;
    private Boolean supportsEnhanced       = Boolean.FALSE;
    private Boolean supportsIntervalDisplay = Boolean.FALSE;
    private Boolean supportsChangeOrientation = Boolean.FALSE;
    private Boolean supportsGhosting = Boolean.FALSE;
    /**
     * Used when no entry matches or the entry has no image, and then goes through the same
     * resourceRoot rewriting as a configured path.
     */
    private String blankImageStr = "/img/blankImage.gif";

    /**
     * Raw list whose elements the lookup methods cast to GaugeInfoConfig, so any other element
     * type fails with ClassCastException there.
     */
    private ArrayList  gaugeInfoConfigs;
    
    /**
     * @param typeId the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
    
    /**
     * @return the typeId
     */
    public String getTypeId() {
        return this.typeId;
    }
    
    /**
     * @param isPrecisionGauge the isPrecisionGauge to set
     */
    public void setIsPrecisionGauge(Boolean isPrecisionGauge) {
        this.isPrecisionGauge = isPrecisionGauge;
    }
    
    /**
     * @return the isPrecisionGauge
     */
    public Boolean getIsPrecisionGauge() {
        return this.isPrecisionGauge;
    }

    
    /**
     * @param supportsEnhanced the supportsEnhanced to set
     */
    public void setSupportsEnhanced(Boolean supportsEnhanced) {
        this.supportsEnhanced = supportsEnhanced;
    }
    
    /**
     * @return the supportsEnhanced
     */
    public Boolean getSupportsEnhanced() {
        return this.supportsEnhanced;
    }
    
    /**
     * @param supportsIntervalDisplay the supportsIntervalDisplay to set
     */
    public void setSupportsIntervalDisplay(Boolean supportsIntervalDisplay) {
        this.supportsIntervalDisplay = supportsIntervalDisplay;
        
    }
    
    /**
     * @return the supportsIntervalDisplay
     */
    public Boolean getSupportsIntervalDisplay() {
        return this.supportsIntervalDisplay;
        
    }
    
    /**
     * @param supportsChangeOrientation the supportsChangeOrientation to set
     */
    public void setSupportsChangeOrientation(Boolean supportsChangeOrientation) {
        this.supportsChangeOrientation = supportsChangeOrientation;
    }
    
    /**
     * @return the supportsChangeOrientation
     */
    public Boolean getSupportsChangeOrientation() {
        return this.supportsChangeOrientation;
    }
    
    /**
     * @param supportsGhosting the supportsGhosting to set
     */
    public void setSupportsGhosting(Boolean supportsGhosting) {
        this.supportsGhosting = supportsGhosting;
    }
    
    /**
     * @return the supportsGhosting
     */
    public Boolean getSupportsGhosting() {
        return this.supportsGhosting;
    }
    
    /**
     * @param displayValueLabelAsText the displayValueLabelAsText to set
     */
    public void setDisplayValueLabelAsText(Boolean displayValueLabelAsText) {
        this.displayValueLabelAsText = displayValueLabelAsText;
    }
    
    /**
     * @return the displayValueLabelAsText
     */
    public Boolean getDisplayValueLabelAsText() {
        return this.displayValueLabelAsText;
    }
    
    /**
     * @param appendPdvParams the appendPdvParams to set
     */
    public void setAppendPdvParams(Boolean appendPdvParams) {
        this.appendPdvParams = appendPdvParams;
    }
    
    /**
     * @return the appendPdvParams
     */
    public Boolean getAppendPdvParams() {
        return this.appendPdvParams;
    }
    
    
    /**
     * @return the defaultImageUrl
     */
    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }
    
    /**
     * @param defaultImageUrl the defaultImageUrl to set
     */
    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }
    
    
    /**
     * @return the gaugeInfoConfigs
     */
    public ArrayList getGaugeInfoConfigs() {
        return gaugeInfoConfigs;
    }
    
    /**
     * @param gaugeInfoConfigs the gaugeInfoConfigs to set
     */
    public void setGaugeInfoConfigs(ArrayList gaugeInfoConfigs) {
        this.gaugeInfoConfigs = gaugeInfoConfigs;
    }
    
    
    
    /**
     * @param gaugeTile the gaugeTile to set
     */
    public void setGaugeTile(String gaugeTile) {
        this.gaugeTile = gaugeTile;
    }
    
    /**
     * @return the gaugeTile
     */
    public String getGaugeTile() {
        return this.gaugeTile;
    }

    /**
     * @param typeCode the typeCode to set
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
    
    /**
     * @return the typeCode
     */
    public String getTypeCode() {
        // A null typeCode is reported as "Dial", but the field itself stays null.
        if ( typeCode == null ) {
            return "Dial";
        }
        return typeCode;
    }
    
    /**
     * @param width the width to set
     */
    public void setWidth(Integer width) {
        this.width = width;
    }
    
    /**
     * @return the width
     */
    public Integer getWidth() {
        return width;
    }
    
    /**
     * @param height the height to set
     */
    public void setHeight(Integer height) {
        this.height = height;
    }
    
    /**
     * @return the height
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * Same resolution as getImageUrl, but reads the entry's sample image instead of its main
     * image.
     */
    public String getSampleImageUrl(String code) {
        String imageUrl = null;
        GaugeInfoConfig gIC = getGaugeInfoConfig(code);
        if ( gIC != null ) {
            imageUrl = gIC.getSampleImageUrl();
        }
        if ( imageUrl == null ) {
            // No matching code or no image configured: fall back to the blank image.
            imageUrl=blankImageStr;
        }
        
        // The "/BIDashboard/" test has to come first, because such paths also start with "/" and
        // would otherwise keep that segment. With resourceRoot "root/", the inputs
        // "/BIDashboard/img/a.gif", "/img/a.gif" and "img/a.gif" all become "root/img/a.gif".
        // resourceRoot is prepended as-is, so it supplies its own trailing separator.
        if (imageUrl.startsWith("/BIDashboard/")) {
            imageUrl = resourceRoot + imageUrl.substring("/BIDashboard/".length());
        } else if (imageUrl.startsWith("/")) {
            imageUrl = resourceRoot + imageUrl.substring(1);
        }
        else {
            imageUrl = resourceRoot + imageUrl;
        }     
        return imageUrl;
    }
    
    /**
     * Gets the entry through getGaugeInfoConfig, so a null or unknown code yields the blank image
     * rather than null, and the matched entry gets its parent set as a side effect.
     */
    public String getImageUrl(String code) {
        String imageUrl = null;
        GaugeInfoConfig gIC = getGaugeInfoConfig(code);
        if ( gIC != null ) {
            imageUrl = gIC.getImageUrl();
        }
        if ( imageUrl == null ) {
            // No matching code or no image configured: fall back to the blank image.
            imageUrl=blankImageStr;
        }
        
        if (imageUrl.startsWith("/BIDashboard/")) {
            imageUrl = resourceRoot + imageUrl.substring("/BIDashboard/".length());
        } else if (imageUrl.startsWith("/")) {
            imageUrl = resourceRoot + imageUrl.substring(1);
        }
        else {
            imageUrl = resourceRoot + imageUrl;
        }     
        return imageUrl;
    }
    
    /**
     * Codes come back in list order, with nulls and duplicates kept as they are; with no list set
     * the result is an empty list, never null.
     */
    public List getCodes() {
        ArrayList codes = new ArrayList();
        List gInfoConfigs = getGaugeInfoConfigs();
        if ( gInfoConfigs != null ) {
            Iterator itor = gInfoConfigs.iterator();
            while(itor.hasNext()) {
                GaugeInfoConfig gIC = (GaugeInfoConfig)itor.next();
                String code = gIC.getCode();
                codes.add(code);
            }		
        }
        return codes;    
    }
    
    /**
     * Linear scan in which the first match wins. Both sides are trimmed and compared ignoring
     * case, so " dial " matches "Dial", while entries with a null code are skipped. A null code or
     * a missing list returns null without scanning.
     */
    public GaugeInfoConfig getGaugeInfoConfig(String code) {
        if ( code == null ) return null;
        if ( gaugeInfoConfigs == null ) return null;
        Iterator itor = gaugeInfoConfigs.iterator();
        while(itor.hasNext()) {
            GaugeInfoConfig gIC = (GaugeInfoConfig)itor.next();
            String someCode = gIC.getCode();
            // Logs one line for every entry compared, including the one that matches.
            Logger.debug(this, "checking code: " + code + " against " + someCode);
            if ( someCode!= null && code.trim().equalsIgnoreCase(someCode.trim()) ) {
                // Each successful lookup sets this definition as the entry's parent, so an entry
                // shared between definitions points to whichever one found it last.
                gIC.setParentGaugeAppearanceDef(this);
                return gIC;
            }
        }
        return null;
    }
    
    /**
     * Returns null, not an empty map, while no list is set, and in that case it builds nothing, so
     * a later call can still build the map.
     */
    public HashMap getClassificationCodesMap() {
        if ( classificationCodesMap == null && gaugeInfoConfigs != null )
        {
            classificationCodesMap = new HashMap();
            Iterator itor = gaugeInfoConfigs.iterator();
            while(itor.hasNext()) {
                GaugeInfoConfig gIC = (GaugeInfoConfig)itor.next();
                String someCode = gIC.getCode();
                if ( someCode!= null )
                {
                    // Keys are upper-cased but not trimmed, unlike the lookup in
                    // getGaugeInfoConfig, so " dial" is stored as " DIAL". Duplicate codes
                    // collapse into one key, and every value is the string "true".
                    classificationCodesMap.put(someCode.toUpperCase(), "true");
                }
            }
        }
        return classificationCodesMap;
    }
    
    public Boolean getCanDisplayFormattedIntervalBounds() {
        return this.canDisplayFormattedIntervalBounds;
    }
    
    public void setCanDisplayFormattedIntervalBounds(Boolean canDisplayFormattedIntervalBounds) {
        this.canDisplayFormattedIntervalBounds = canDisplayFormattedIntervalBounds;
    }

    public Boolean getSupportsSecondaryValue(){
        return this.supportsSecondaryValue;
    }
    
    public void setSupportsSecondaryValue(Boolean supportsSecondaryValue){
        this.supportsSecondaryValue = supportsSecondaryValue;
    }
    
    /**
     * @param resourceRoot the resourceRoot to set
     */
    public void setResourceRoot(String resourceRoot) {
        // Prepended without any separator or null check by getImageUrl and getSampleImageUrl.
        this.resourceRoot = resourceRoot;
    }
    
    /**
     * @return the resourceRoot
     */
    public String getResourceRoot() {
        return this.resourceRoot;
    }
    
}
