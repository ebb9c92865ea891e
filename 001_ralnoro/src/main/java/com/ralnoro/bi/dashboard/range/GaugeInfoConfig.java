/*
 * Holds the display settings for one gauge state (name, code, image, colours, message, view and
 * link templates) and resolves several of them through fallbacks. Image URLs fall back from this
 * object's own value to the parent GaugeAppearanceDef's default. They are resolved against a root
 * taken from this object or, failing that, from the parent's resource root. Colour getters fall
 * back from the specific colour to the graphic colour and then to the general colour. The message
 * and hyperlink template setters can be told not to replace a value already present.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GaugeInfoConfig extends DashboardFrameworkEntity {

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
	 * Parent appearance definition; when null, the image URL, label and parameter getters use
	 * their own defaults or return null.
	 */
	private GaugeAppearanceDef gADef = null;
	private String textColor = null;
	private String graphicInRangeColor = null;
	private String graphicOutOfRangeColor = null;
	private String graphicColor = null;

	private ArrayList stepGaugeInfoConfigs = null;

	public void setParentGaugeAppearanceDef(GaugeAppearanceDef gADef) {
		this.gADef = gADef;
	}

	public GaugeAppearanceDef getParentGaugeAppearanceDef() {
		return gADef;
	}

	private void setStepGaugeInfoConfigs(ArrayList list) {
		this.stepGaugeInfoConfigs = list;
	}

	private ArrayList getStepGaugeInfoConfigs() {
		return this.stepGaugeInfoConfigs;
	}

	public void setRootUrl(String rootUrlStr) {
		this.rootUrlStr = rootUrlStr;
	}

	public String getRootUrl() {
		return rootUrlStr;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

	public void setImageUrl(String imageUrlStr) {
		this.imageUrlStr = imageUrlStr;
	}

	public void setSampleImageUrl(String imageUrlStr) {
		this.sampleImageUrlStr = imageUrlStr;
	}

	/**
	 * Without a parent this defaults to TRUE; with one, the parent's value is returned as is, even
	 * if it is null.
	 */
	public Boolean getDisplayValueLabelAsText() {
		if (gADef != null) {
			return gADef.getDisplayValueLabelAsText();
		} else {
			// default value
			return Boolean.TRUE;
		}
	}

	/**
	 * Unlike the label flag there is no fallback here: without a parent the result is null.
	 */
	public Boolean getAppendPdvParams() {
		if (gADef != null) {
			return gADef.getAppendPdvParams();
		} else {
			// no default value
			return null;
		}
	}

	/**
	 * A sample image of its own is resolved directly; otherwise the regular image URL is used,
	 * with its own parent fallback.
	 */
	public String getSampleImageUrl() {
		if (sampleImageUrlStr != null) {
			return resolveUrl(this.sampleImageUrlStr);
		} else {
			return this.getImageUrl();
		}

	}

	/**
	 * Prefers this object's image URL, then the parent's default image URL; the chosen value,
	 * possibly null, is always passed through resolveUrl.
	 */
	public String getImageUrl() {
		String urlStr = null;
		if (imageUrlStr != null) {
			urlStr = imageUrlStr;
		}
		if (urlStr == null && gADef != null) {
			urlStr = gADef.getDefaultImageUrl();
		}

		urlStr = resolveUrl(urlStr);
		return urlStr;
	}

	/**
	 * The root comes from rootUrlStr, else from the parent's resource root; with neither, the
	 * input is returned unchanged. The path is joined to the root by java.net.URL rules, so a
	 * relative path is appended to the root while an absolute URL replaces it. A malformed root or
	 * join is only logged at debug level, and the unresolved input is returned.
	 */
	public String resolveUrl(String urlStr) {
		String thisRootUrlStr = rootUrlStr;
		thisRootUrlStr = thisRootUrlStr == null ? (gADef != null ? gADef
				.getResourceRoot() : thisRootUrlStr) : thisRootUrlStr;
		if (thisRootUrlStr != null) {
			URL url;
			try {
				url = new URL(new URL(thisRootUrlStr), urlStr);
				urlStr = url.toExternalForm();
			} catch (MalformedURLException e) {
				Logger.debug(this, "couldn't resolve Image URL. Root: "
						+ thisRootUrlStr + ", Image: " + urlStr);
			}
		}
		return urlStr;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return this.style;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return this.color;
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

	/**
	 * Setting only color is enough to colour the text and both graphic states, because every
	 * colour getter ends its fallback chain here or at getColor.
	 */
	public String getGraphicColor() {
		return graphicColor != null ? graphicColor : this.getColor();
	}

	/**
	 * Falls back to getGraphicColor and then to color, so the in-range and out-of-range colours
	 * can be set apart while sharing one default.
	 */
	public String getGraphicInRangeColor() {
		return graphicInRangeColor != null ? graphicInRangeColor
				: this.getGraphicColor();
	}

	public String getGraphicOutOfRangeColor() {
		return graphicOutOfRangeColor != null ? graphicOutOfRangeColor
				: this.getGraphicColor();
	}

	public String getTextColor() {
		return textColor != null ? textColor : this.getColor();
	}

	public String getViewTemplate() {
		return viewTemplate;
	}

	public void setViewTemplate(String viewTemplate) {
		this.viewTemplate = viewTemplate;
	}

	/**
	 * Always replaces the current message, even with null.
	 */
	public void setMessage(String message) {
		setMessage(message, true);
	}

	/**
	 * When overwrite is false, the message is stored only if none is set yet.
	 */
	public void setMessage(String message, boolean overwrite) {
		if (msg == null || overwrite) {
			this.msg = message;
		}

	}

	public String getMessage() {
		return msg;
	}

	public void setHyperlinkTemplate(HyperlinkTemplate template) {
		setHyperlinkTemplate(template, true);
	}

	/**
	 * With overwrite false an already stored template is kept; with true, the given one replaces
	 * it even when it is null.
	 */
	public void setHyperlinkTemplate(HyperlinkTemplate template, boolean overwrite) {
		if (linkTemplate == null || overwrite) {
			linkTemplate = template;
		}	
	}

	public HyperlinkTemplate getHyperlinkTemplate() {
		return linkTemplate;
	}

	/**
	 * Both resolvers are replaced together, so passing null for one clears it.
	 */
	public void setLinkResolver(LinkResolver resolver, ParamResolver paramResolver) {
		this.linkResolver = resolver;
		this.paramResolver = paramResolver;
	}

}
