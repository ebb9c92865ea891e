package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.ArrayList;

/**
 * This class specifies the View Definitions for the Indicator.  The View Definition
 * holds the view templates as well as multiple Gauge Views.
 */
public class IndicatorViewDefinition extends DashboardFrameworkEntity {

    private ArrayList gaugeViewList = null;
    private String defaultViewTemplate = null;
    /**
     * Used in place of the default template to show an error; it is a path under the dashboard
     * resource root.
     */
    private String errorViewTemplate = "/indicator-views/IndicatorError.jsp";
    private ArrayList infoGraphConfigs = null;
    /**
     * The default "REQUIRED" means a view must have a model; the setter lets a view accept a null
     * model.
     */
    private String modelRequired = "REQUIRED";
    private final String blankImageStr = "/img/blankImage.gif";
    /**
     * Defaults to the blank image, so a preview URL exists even when none is configured.
     */
    private String viewSampleImg = blankImageStr;
    private String configTilePath = null;
    /**
     * When no size is configured, a view defaults to 150 by 150.
     */
    private Integer defaultWidth = new Integer(150);
    private Integer defaultHeight = new Integer(150);
    private Boolean isSortable = Boolean.TRUE;
    
    /**
     * Sets the default view template for a given view.
     *
     * @param  defaultViewTemplate  String value of the path to be the default view template     
     */
    public void setDefaultViewTemplate(String defaultViewTemplate) {
        this.defaultViewTemplate = defaultViewTemplate;
    }
    
    /**
     * Returns the default view template for a given view.
     *     
     * @return String value of the path to be the default view template     
     */
    public String getDefaultViewTemplate() {
        return this.defaultViewTemplate;
    }
    
    
    /**
     * Returns a boolean value of whether this indicator view contains an infoGraph
     *     
     * @return Boolean value of if this indicator has an infoGraph
     */
    public Boolean isInfoGraphView(){
        return new Boolean((this.infoGraphConfigs != null) && (this.infoGraphConfigs.size() > 0));
    }
    
    /**
     * Returns the Preview Image URL
     */
    public String getPreviewImageUrl() {
        return this.viewSampleImg;
    }
    
    /**
     * Rebases the preview image path onto the dashboard root and falls back to the blank image
     * when it is null. A leading "/BIDashboard/" or "/" is stripped first so that exactly one root
     * prefix is applied. With root "/ctx/": "/BIDashboard/img/a.gif" and "/img/a.gif" both give
     * "/ctx/img/a.gif". This assumes the root ends with a separator, and a null root shows up as
     * the text "null".
     */
    public String getPreviewImageUrlWithRootUrl() {
        String imageUrl =  this.getPreviewImageUrl();
        if (imageUrl == null) {
            imageUrl = this.blankImageStr;
        }
        String resourceRoot = null;
        DashboardServices services = DashboardServices.getInstance();
        resourceRoot = services.getDashboardRoot();
        String compareStr = "/BIDashboard/";
        if (imageUrl.startsWith(compareStr)) {
            imageUrl = resourceRoot + imageUrl.substring(compareStr.length());
        }
        else if (imageUrl.startsWith("/")) {
            imageUrl =  resourceRoot + imageUrl.substring(1);
        }
        else {
            imageUrl = resourceRoot + imageUrl;
        }
        return imageUrl;
    }
    
    /**
     * Sets the Preview Image URL
     *     
     * @param viewSampleImg String value of the URL of the sample image
     */
    public void setPreviewImageUrl(String viewSampleImg) {
        this.viewSampleImg = viewSampleImg;
    }
    
    
    public void setErrorViewTemplate(String template) { this.errorViewTemplate = template; }
    public String getErrorViewTemplate() { return this.errorViewTemplate; }
         
    public void setGaugeViews(ArrayList gaugeViewList) {
        this.gaugeViewList = gaugeViewList;
    }
    
    public ArrayList getGaugeViews() {
        return this.gaugeViewList;
    }
    
    public GaugeView getGaugeView(String id) {
        GaugeView gV;
        for (int i = 0; this.gaugeViewList != null && i < this.gaugeViewList.size(); i++) {
            gV = (GaugeView) gaugeViewList.get(i);
            // An entry with a null id throws here, while a null entry is skipped; a null id
            // argument never matches.
            if (gV != null && gV.getId().equals(id)) {
                return gV;
            }
        }
        return null;
    }
    
    public void setInfoGraphConfigs(ArrayList infoGraphConfigs) {
        this.infoGraphConfigs = infoGraphConfigs;
    }
    
    public ArrayList getInfoGraphConfigs() {
        return infoGraphConfigs;
    }
    
    /**
     * Use to specify whether a view can have a null model.
     * 
     * Default value is "REQUIRED".
     */
    public void setModelRequired(String modelRequired) {
        this.modelRequired = modelRequired;
    }
    
    /**
     * Use to determine how model should be used with a view.
     */
    public String getModelRequired() {
        return this.modelRequired;
    }

    /**
     * Get the configuration tile path
     */
    public String getConfigTilePath() {
        return configTilePath;
    }

    /**
     * Set the configuration tile path 
     */
    public void setConfigTilePath(String configTilePath) {
        this.configTilePath = configTilePath;
    }

    /**
     * Get the default width
     */
    public Integer getDefaultWidth() {
        return defaultWidth;
    }

    /**
     * Set the default width
     */
    public void setDefaultWidth(Integer defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    /**
     * Get the default height
     */
    public Integer getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Set the default height
     */
    public void setDefaultHeight(Integer defaultHeight) {
        this.defaultHeight = defaultHeight;
    }
    
    /**
     * Indicates if this view is sortable 
     */
    public Boolean getIsSortable() {
    	return this.isSortable;
    }
    
    /**
     * Sets whether the view is sortable
     */
    public void setIsSortable(Boolean isSortable) {
    	this.isSortable = isSortable;
    }
}
