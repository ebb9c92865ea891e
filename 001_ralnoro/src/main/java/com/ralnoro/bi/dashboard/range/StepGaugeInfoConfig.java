/*
 * Holds the display settings for one step of a gauge: name, code, style, colors, image URLs, view
 * template, message and hyperlink template. Most getters return the step's own value when it is
 * set and otherwise ask the parent GaugeInfoConfig given to setParentGaugeInfoConfig, so a step
 * overrides only what it sets. The image URL and the display flags come instead from the parent
 * GaugeAppearanceDef given to setParentGaugeAppearanceDef, which also supplies the resource root
 * used to resolve relative image paths. Until those parents are set, the getters fall back only to
 * null or fixed defaults.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.net.MalformedURLException;
import java.net.URL;

public class StepGaugeInfoConfig {
    
    private String name = null;
    private String imageUrlStr = null;
    private String sampleImageUrlStr = null;
    private String style = null;
    private String color = null;
    private String code = null;
    private String viewTemplate = null;
    private String msg = null;
    private String rootUrlStr = null;
    private HyperlinkTemplate linkTemplate = null;
    private Hyperlink hyperlink = null;
    private LinkResolver linkResolver = null;
    private ParamResolver paramResolver = null;
    /**
     * Supplies the default image URL, the resource root and the display flags. It is consulted
     * only by the image and flag getters, never by the name, color or message getters.
     */
    private GaugeAppearanceDef gADef = null;
    private String textColor = null;
    private String graphicInRangeColor = null;
    private String graphicOutOfRangeColor = null;
    private String graphicColor = null;
    /**
     * Fallback source for most getters. When it is null, the fallback chain ends and those getters
     * return null.
     */
    private GaugeInfoConfig parentGaugeInfoConfig = null;
    /**
     * Stays null until set, and has no parent fallback.
     */
    private Integer step = null;
    
    /** Creates a new instance of StepGaugeInfoConfig */
    public StepGaugeInfoConfig() {
    }
    
    public void setStep(Integer step) {
        this.step = step;
    }
    
    public Integer getStep() {
        return this.step;
    }
    
    public void setParentGaugeAppearanceDef(GaugeAppearanceDef gADef) {
        this.gADef = gADef;
    }
    
    public GaugeAppearanceDef getParentGaugeAppearanceDef() {
        return this.gADef;
    }
    
    public void setParentGaugeInfoConfig(GaugeInfoConfig gIC) {
        this.parentGaugeInfoConfig = gIC;
    }
    
    public GaugeInfoConfig getParentGaugeInfoConfig() {
        return this.parentGaugeInfoConfig;
    }
    
    public void setRootUrl(String rootUrlStr) {
        this.rootUrlStr = rootUrlStr;
    }
    
    /**
     * Uses only this step's root or the parent config's root. It never reads the appearance def's
     * resource root, unlike getImageUrl.
     */
    public String getRootUrl() {
        if (rootUrlStr != null) {
            return rootUrlStr;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getRootUrl();
        } else {
            return null;
        }
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        if (this.name != null) {
            return this.name;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getName();
        } else {
            return null;
        }
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public String getCode() {
        if (this.code != null) {
            return this.code;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getCode();
        } else {
            return null;
        }
    }
    
    
    public void setImageUrl(String imageUrlStr) {
        this.imageUrlStr = imageUrlStr;
    }
    
    public void setSampleImageUrl(String imageUrlStr) {
        this.sampleImageUrlStr = imageUrlStr;
    }
    
    public Boolean getDisplayValueLabelAsText() {
        // Defaults to TRUE when no appearance def is attached, whereas getAppendPdvParams defaults
        // to null in the same case.
        return this.gADef != null ? this.gADef.getDisplayValueLabelAsText() : Boolean.TRUE;
    }
    
    public Boolean getAppendPdvParams() {
        return this.gADef != null ? this.gADef.getAppendPdvParams() : null;
    }
    
    public String getSampleImageUrl() {
        // The first choice is this step's own sample URL. Failing that, the parent config's sample
        // URL is used, and last of all this step's resolved image URL.
        String someSampleImageUrlStr = sampleImageUrlStr != null
                                        ? sampleImageUrlStr
                                        : null;
        if (someSampleImageUrlStr == null && parentGaugeInfoConfig != null) {
            someSampleImageUrlStr = parentGaugeInfoConfig.getSampleImageUrl();
        }
        return someSampleImageUrlStr != null ? someSampleImageUrlStr : getImageUrl();
    }
    
    /**
     * Does not consult the parent GaugeInfoConfig. The image comes from this step or else the
     * appearance def's default image.
     */
    public String getImageUrl() {
        String urlStr = null;
        if (this.imageUrlStr != null) {
            urlStr = this.imageUrlStr;
        }
        if (urlStr == null  &&  this.gADef != null) {
            urlStr = this.gADef.getDefaultImageUrl();
        }

        String thisRootUrlStr = this.rootUrlStr;
        // The root is this step's own root, else the appearance def's resource root. The parent
        // config's root from getRootUrl is not used here.
        thisRootUrlStr = (thisRootUrlStr == null  &&  this.gADef != null)
                         ? this.gADef.getResourceRoot() : thisRootUrlStr;

        if (thisRootUrlStr != null) {
            try {
                // Resolves the image against the root using java.net.URL rules. For example, a
                // root ending in "/res/" with the image "img/a.gif" yields that root followed by
                // "img/a.gif", while an absolute image URL replaces the root entirely.
                URL url = new URL( (new URL(thisRootUrlStr)), urlStr);
                urlStr = url.toExternalForm();
            } catch (MalformedURLException e) {
                // On a malformed root or image, the failure is only logged at debug level, and the
                // unresolved image string is returned.
                Logger.log(Logger.LOG_LEVEL_DEBUG, "couldn't resolve Image URL. " +
                                         "Root: " + thisRootUrlStr +
                                         ", Image: " + urlStr);
            }
        }
        return urlStr;
    }
    
    public void setStyle(String style) {
        this.style = style;
    }
    
    public String getStyle() {
        if (this.style != null) {
            return this.style;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getStyle();
        } else {
            return null;
        }
    }

    public void setColor(String color) {
        this.color = color;
    }
    
    public String getColor() {
        if (this.color != null) {
            return this.color;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getColor();
        } else {
            return null;
        }
    }
    
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    
    public void setGraphicInRangeColor(String color) {
        this.graphicInRangeColor = color;
    }
    
    public void setGraphicOutOfRangeColor(String color) {
        this.graphicOutOfRangeColor = color;
    }

    public void setGraphicColor(String color) {
        this.graphicColor = color;
    }
    
    public String getGraphicColor() {
        // getColor already walks up to the parent's plain color, so the parent's graphic color is
        // asked only when no plain color exists anywhere in the chain. For example, if the parent
        // has color red and graphicColor blue and this step sets neither, the result is red.
        String col = graphicColor != null ? graphicColor : getColor();
        if (col == null && parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getGraphicColor();
        }
        return col;
    }
    
    public String getGraphicInRangeColor() {
        // Follows the same order as getGraphicColor: own specific value, then the inherited plain
        // color, then the parent's specific value.
        String col = graphicInRangeColor != null ? graphicInRangeColor : getColor();
        if (col == null && parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getGraphicInRangeColor();
        }
        return col;
    }
    
    public String getGraphicOutOfRangeColor() {
        String col = graphicOutOfRangeColor != null ? graphicOutOfRangeColor : getColor();
        if (col == null && parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getGraphicOutOfRangeColor();
        }
        return col;
    }

    public String getTextColor() {
        // Follows the same order, so an inherited plain color takes precedence over the parent's
        // text color.
        String col = textColor != null ? textColor : getColor();
        if (col == null && parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getTextColor();
        }
        return col;
    }
    
    public String getViewTemplate() {
        if (this.viewTemplate != null) {
            return this.viewTemplate;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getViewTemplate();
        } else {
            return null;
        }
    }
    
    public void setViewTemplate(String viewTemplate) {
        this.viewTemplate = viewTemplate;
    }
    
    public void setMessage(String message) {
        setMessage(message, true);
    }

    public void setMessage(String message, boolean overwrite) {
        // When overwrite is false the message is set only if none is present yet.
        if (msg == null || overwrite) this.msg = message;
    }
    public String getMessage() {
        // This returns the msg field set by setMessage, else falls back to the view template,
        // else to the parent's message.
        if (this.msg != null) {
            return this.msg;
        } else if (this.viewTemplate != null) {
            // Only this step's own view template is used here. When it is null, the parent's
            // message is taken rather than the parent's view template.
            return this.viewTemplate;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getMessage();
        } else {
            return null;
        }
    }
    
    public void setHyperlinkTemplate(HyperlinkTemplate template) {
        setHyperlinkTemplate(template, true);
    }
    
    public void setHyperlinkTemplate(HyperlinkTemplate template,
                                     boolean overwrite) {
        // With overwrite false, the template is set only into an empty slot. With overwrite true,
        // passing null clears it and restores the parent fallback.
        if (this.linkTemplate == null  ||  overwrite) {
            this.linkTemplate = template;
        }
    }
    
    public HyperlinkTemplate getHyperlinkTemplate() {
        if (this.linkTemplate != null) {
            return this.linkTemplate;
        } else if (parentGaugeInfoConfig != null) {
            return parentGaugeInfoConfig.getHyperlinkTemplate();
        } else {
            return null;
        }
    }
    
    
    /**
     * Both resolvers are replaced together, so changing one requires passing the other again.
     */
    public void setLinkResolver(LinkResolver resolver, ParamResolver paramResolver) {
        this.linkResolver = resolver;
        this.paramResolver = paramResolver;
    }
    
}
