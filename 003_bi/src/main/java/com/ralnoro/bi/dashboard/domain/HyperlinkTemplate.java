/*
 * Describes a link: a URL template, the link target and type, a display name, a path URL,
 * parameters, a target object location, an indicator display type, a window title and size, and a
 * navigator URL. It extends the empty serializable base, so it carries no id. Every accessor
 * except getLinkDisplayName stores or returns its field unchanged.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.List;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

public class HyperlinkTemplate extends DomainObject {
    
    private static final long serialVersionUID = 1L;

    private String urlTemplate = null;
    private String _linkTarget = null;
    private String linkType = null;
    private String displayName = null;
    private String omrPathUrl = null;
    private List<DashboardParam> params = null;
    private ObjectLocation targetObjectLocation = null;
    private String indicatorDisplayType = null;
    private String windowTitle = null;
    /**
     * Width and height are ints that default to 0 and are stored without bounds checks, so a
     * template whose size was never set reports 0 by 0.
     */
    private int windowWidth;
    private int windowHeight;
    private String navigatorUrl = null;

    public HyperlinkTemplate() {
        super();
    }
    
    public void setUrlTemplate(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }

    public void setLinkTarget(String linkTarget) {
        this._linkTarget = linkTarget;
    }

    public String getLinkTarget() {
        return _linkTarget;
    }

    public void setLinkType(String linkType){
        this.linkType = linkType;
    }
   
    public String getLinkType() {
        return linkType;
    }

    public void setLinkDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Falls back to the URL template only when the display name is null. With displayName null and
     * urlTemplate "/r?id=7" the result is "/r?id=7"; if both are null the result is null.
     */
    public String getLinkDisplayName() {
        return (displayName!=null) ? displayName : getUrlTemplate();
    }

    public void setOmrPathUrl(String omrPathURLstr) {
        this.omrPathUrl = omrPathURLstr;
    }

    public String getOmrPathUrl() {
        return omrPathUrl;
    }

    /**
     * Stores the caller's list directly, so later changes to that list show through getParams.
     */
    public void setParams(List<DashboardParam> params) {
        this.params = params;
    }

    public List<DashboardParam> getParams() {
        return params;
    }
    
    public void setTargetObjectLocation(ObjectLocation indicatorDefinitionLocation) {
        this.targetObjectLocation = indicatorDefinitionLocation;
    }

    public ObjectLocation getTargetObjectLocation() {
        return targetObjectLocation;
    }

    public void setIndicatorDisplayType(String indicatorDisplayType) {
        this.indicatorDisplayType = indicatorDisplayType;
    }
    
    public String getIndicatorDisplayType() {
        return indicatorDisplayType ;
    }
    
    public void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }
    
    public String getWindowTitle() {
        return windowTitle ;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public int getWindowWidth() {
        return this.windowWidth;
    }
    
    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public int getWindowHeight() {
        return this.windowHeight;
    }

    public void setNavigatorUrl(String navigatorUrl) {
        this.navigatorUrl = navigatorUrl;
    }
   
    public String getNavigatorUrl() {
        return this.navigatorUrl;
    }
}
