/*
 * Holds the display settings for one step of a gauge and resolves each setting at call time. Most
 * getters return this step's own value, and when it is null they ask the parent GaugeInfoConfig
 * for the same value. A separate appearance definition supplies the default image URL, the
 * resource root and two display flags. Values are not copied from the parent, so the parent and
 * appearance definition can be set before or after the other setters.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.net.MalformedURLException;
import java.net.URL;

public class StepGaugeInfoConfig  {

	private static Logger logger = Logger.getLogger(StepGaugeInfoConfig.class);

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
	 * Used only by the image URL getters and the two flag getters. It supplies a default image and
	 * a resource root when this step sets none.
	 */
	private GaugeAppearanceDef gADef = null;
	private String textColor = null;
	private String graphicInRangeColor = null;
	private String graphicOutOfRangeColor = null;
	private String graphicColor = null;

	/**
	 * Fallback for most getters. A null own value delegates to this parent's getter when the
	 * getter is called, so values set on the parent later are still seen.
	 */
	private GaugeInfoConfig parentGaugeInfoConfig = null;
	private Integer step = null;

	public void setStep(Integer step) {
		this.step = step;
	}

	public Integer getStep() {
		return step;
	}

	public void setParentGaugeAppearanceDef (GaugeAppearanceDef gADef){
		this.gADef = gADef;
	}
	public GaugeAppearanceDef getParentGaugeAppearanceDef (){
		return gADef;
	}

	public void setParentGaugeInfoConfig(GaugeInfoConfig gIC) {
	   this.parentGaugeInfoConfig = gIC;
	}

	public GaugeInfoConfig getParentGaugeInfoConfig() {
	   return parentGaugeInfoConfig;
	}

	public void setRootUrl (String rootUrlStr){
		this.rootUrlStr = rootUrlStr;
	}

	/**
	 * Returns this step's own root or the parent's root. getImageUrl does not call this method; it
	 * uses the appearance definition's resource root instead.
	 */
	public String getRootUrl (){
		if (rootUrlStr != null) {return  rootUrlStr;}
		if (parentGaugeInfoConfig != null ) {return parentGaugeInfoConfig.getRootUrl();}
		return null;
	}

	public void setName (String name){
		this.name = name;
	}

	public String getName (){
		if (name != null) {return name;}
		if (parentGaugeInfoConfig != null) {return parentGaugeInfoConfig.getName ();}
		return null;
	}

	public void setCode (String code){
		this.code = code;
	}

	public String getCode (){
		if (code != null) {return code;}
		if (parentGaugeInfoConfig != null) {return parentGaugeInfoConfig.getCode ();}
		return null;
	}

	public void setImageUrl (String imageUrlStr){
		this.imageUrlStr = imageUrlStr;
	}

	public void setSampleImageUrl (String imageUrlStr) {
		this.sampleImageUrlStr = imageUrlStr;
	}

	public Boolean getDisplayValueLabelAsText(){
		 // Defaults to true when no appearance definition is set.
		 return (gADef != null?	gADef.getDisplayValueLabelAsText(): Boolean.TRUE.booleanValue());
	}

	public Boolean getAppendPdvParams() {
		// Returns null rather than false when no appearance definition is set, so callers must
		// handle a null Boolean.
		return (gADef != null? Boolean.valueOf(gADef.getAppendPdvParams()): null);
	}

	public String getSampleImageUrl (){
		String someSampleImageUrlStr = (sampleImageUrlStr != null?
										sampleImageUrlStr
										: null);
		// The order is this step's sample URL, then the parent's sample URL, then this step's
		// resolved image URL.
		if (someSampleImageUrlStr == null
				&& parentGaugeInfoConfig != null){
			someSampleImageUrlStr = parentGaugeInfoConfig.getSampleImageUrl();
		}
		return (someSampleImageUrlStr != null?
				someSampleImageUrlStr
				: getImageUrl());
	}

	public String getImageUrl (){
		String urlStr = null;
		if (imageUrlStr != null) { urlStr = imageUrlStr;}
		// The appearance definition's default image is used only when this step sets no image URL;
		// the parent is not consulted here.
		if (urlStr == null	&& gADef != null) {
	           urlStr = gADef.getDefaultImageUrl();
	    }

	    String thisRootUrlStr = rootUrlStr;
	    // The root follows the same rule: this step's own root, otherwise the appearance
	    // definition's resource root.
	    thisRootUrlStr = (thisRootUrlStr == null
	    					&& gADef != null?
	    					gADef.getResourceRoot()
	    					: thisRootUrlStr);
	    if (thisRootUrlStr != null) {

			try {
				URL url = new URL(new URL(thisRootUrlStr), urlStr);
				urlStr = url.toExternalForm();
			} catch (MalformedURLException e) {
				// If the root or image is malformed, the unresolved image string is returned as it
				// is.
				logger.debug("couldn't resolve Image URL. Root: " + thisRootUrlStr + ", Image: " + urlStr);
			}
	    }
		return urlStr;
	}

	public void setStyle (String style){
		this.style = style;
	}

	public String getStyle (){
		if (style != null) {return style;}
		if (parentGaugeInfoConfig != null) {return parentGaugeInfoConfig.getStyle ();}
		return null;
	}
	public void setColor (String color){
		this.color = color;
	}

	public String getColor (){
		if (color != null) {return color;}
		if (parentGaugeInfoConfig != null) {return parentGaugeInfoConfig.getColor ();}
		return null;
	}

	public void setTextColor(String textColor){
		this.textColor = textColor;
	}

	public void setGraphicInRangeColor (String color) {
		this.graphicInRangeColor  = color;
	}

	public void setGraphicOutOfRangeColor (String color) {
		this.graphicOutOfRangeColor  = color;
	}

	public void setGraphicColor (String color) {
		this.graphicColor  = color;
	}

	public String getGraphicColor() {
		// getColor already walks the parent chain, so an inherited general color wins over the
		// parent's graphic color. With nothing set here, if the parent's getColor returns red and
		// its graphic color is blue, the result is red.
		String col = (graphicColor != null? graphicColor : getColor());
		if (col == null && parentGaugeInfoConfig != null) {
			return parentGaugeInfoConfig.getGraphicColor();
		}
		return col;
	}

	public String getGraphicInRangeColor() {
		// Same precedence as getGraphicColor: the in-range color, then the general color, then the
		// parent's in-range color.
		String col = (graphicInRangeColor != null? graphicInRangeColor: getColor());
		if (col == null && parentGaugeInfoConfig != null) {
			return parentGaugeInfoConfig.getGraphicInRangeColor();
		}
		return col;
	}

	public String getGraphicOutOfRangeColor() {
		String col = (graphicOutOfRangeColor != null? graphicOutOfRangeColor: getColor());
		if (col == null && parentGaugeInfoConfig != null) {
			return parentGaugeInfoConfig.getGraphicOutOfRangeColor();
		}

		return col;
	}

	public String getTextColor() {
		String col = (textColor != null? textColor : getColor());
		if (col == null && parentGaugeInfoConfig != null) {
			return parentGaugeInfoConfig.getTextColor();
		}
		return col;
	}

	public String getViewTemplate() {
		if (viewTemplate != null) {return viewTemplate;}
		if (parentGaugeInfoConfig !=  null) {
			return parentGaugeInfoConfig.getViewTemplate();
		}
		return null;
	}

	public void setViewTemplate(String viewTemplate) {
		this.viewTemplate = viewTemplate;
	}

	public void setMessage(String message) {
		setMessage(message, true);
	}

	/**
	 * When overwrite is false the message is set only if none is present yet.
	 */
	public void setMessage(String message, boolean overwrite) {
		// When overwrite is true, a null message clears the own value, so getMessage falls back to
		// the parent.
		if (msg == null || overwrite) {this.msg = message;}
	}

	public String getMessage() {
		if (msg != null) { return msg;    }
		if (parentGaugeInfoConfig !=  null) {
			return parentGaugeInfoConfig.getMessage();
		}
		return null;
	}

	public void setHyperlinkTemplate(HyperlinkTemplate template){
		setHyperlinkTemplate(template, true);
	}

	public void setHyperlinkTemplate(HyperlinkTemplate template, boolean overwrite ){
		// Same keep-existing rule as setMessage(String, boolean).
		if (linkTemplate == null || overwrite) {
			linkTemplate = template;
		}
	}

	public HyperlinkTemplate getHyperlinkTemplate(){
		if (linkTemplate != null) {return linkTemplate;}
		if (parentGaugeInfoConfig !=  null) {
			return parentGaugeInfoConfig.getHyperlinkTemplate();
		}
		return null;
	}

	public void setLinkResolver(LinkResolver resolver, ParamResolver paramResolver){
		this.linkResolver = resolver;
		this.paramResolver = paramResolver;
	}
}
