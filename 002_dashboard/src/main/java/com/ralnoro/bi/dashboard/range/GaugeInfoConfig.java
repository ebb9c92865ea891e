package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class stores information about a particular gauge as well as global information
 * (parent container) about that gauge. This is used to configure gauge info instances
 * before they are called upon to return gauge info instances.
 * 
 */
public class GaugeInfoConfig extends DashboardFrameworkEntity
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(GaugeInfoConfig.class);

	private String name = null;
	private String code = null;
	private String imageUrlStr = null;
	private String sampleImageUrlStr = null;
	private String style = null;
	private String color = null;
	private String textColor = null;
	private String graphicColor = null;
	private String graphicInRangeColor = null;
	private String graphicOutOfRangeColor = null;
	private String viewTemplate = null;
	private GaugeAppearanceDef gADef = null;
	private String rootUrlStr = null;

	private String msg = null;
	private HyperlinkTemplate linkTemplate = null;

	public GaugeInfoConfig()
	{
		super(true);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public void setImageUrl(String imageUrlStr)
	{
		this.imageUrlStr = imageUrlStr;
	}

	public String getImageUrl()
	{
		// An explicitly set image wins. Otherwise the parent appearance definition's default image
		// is used. Either way the result goes through resolveUrl.
		String urlStr = (imageUrlStr != null) ? imageUrlStr : null;

		if (urlStr == null && gADef != null)
		{
			urlStr = gADef.getDefaultImageUrl();
		}

		return resolveUrl(urlStr);
	}

	public void setSampleImageUrl(String imageUrlStr)
	{
		this.sampleImageUrlStr = imageUrlStr;
	}
 
	public String getSampleImageUrl()
	{
		// Without its own sample image, the sample is the regular image, including that image's
		// fallback to the parent default.
		return (sampleImageUrlStr != null) ? resolveUrl(sampleImageUrlStr) : getImageUrl();
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public String getStyle()
	{
		return style;
	}

	/**
	 * Fallback color, used for the text and graphic colors when those
	 * are not set.
	 */
	public void setColor(String color)
	{
		this.color = color;
	}

	public String getColor()
	{
		return color;
	}

	public void setTextColor(String textColor)
	{
		this.textColor = textColor;
	}

	public String getTextColor()
	{
		// Text color falls back to the shared color. It is null only when neither is set.
		return (textColor != null) ? textColor : getColor();
	}

	public void setGraphicColor(String color)
	{
		this.graphicColor = color;
	}

	public String getGraphicColor()
	{
		return (graphicColor != null) ? graphicColor : getColor();
	}

	public void setGraphicInRangeColor(String color)
	{
		this.graphicInRangeColor = color;
	}

	public String getGraphicInRangeColor()
	{
		// Three-step fallback: in-range color, then graphic color, then shared color. With only
		// color "red" set, this returns "red".
		return (graphicInRangeColor != null) ? graphicInRangeColor : getGraphicColor();
	}

	public void setGraphicOutOfRangeColor(String color)
	{
		this.graphicOutOfRangeColor = color;
	}

	public String getGraphicOutOfRangeColor()
	{
		// Same chain as the in-range color, so with nothing but color set both states render
		// alike.
		return (graphicOutOfRangeColor != null) ? graphicOutOfRangeColor : getGraphicColor();
	}

	public void setViewTemplate(String viewTemplate)
	{
		this.viewTemplate = viewTemplate;
	}

	public String getViewTemplate()
	{
		return viewTemplate;
	}

	/**
	 * @param urlStr String absolute or relative URL string to image
	 * @return String either full or relative URL
	 * <p>
	 * This method will resolve the provided URL against the root URL
	 * (this instance's own, or else the parent's resource root).
	 * If the call is unable to do this, the given URL will be
	 * returned unmodified.
	 */
	public String resolveUrl(String urlStr)
	{
		String thisRootUrlStr = rootUrlStr;
		// This instance's root takes precedence over the parent's resource root. With neither, the
		// URL is returned untouched.
		thisRootUrlStr = (thisRootUrlStr == null && gADef != null) ?
			gADef.getResourceRoot() : thisRootUrlStr;

		if (thisRootUrlStr != null)
		{
			try
			{
				// The image URL is resolved relative to the root, so a relative name such as
				// "a.png" lands under the root's directory. An absolute image URL replaces the
				// root entirely.
				URL url = new URL(new URL(thisRootUrlStr), urlStr);
				urlStr = url.toExternalForm();
			}
			catch (MalformedURLException e)
			{
				// A malformed root or image URL is only logged at debug level. The caller then
				// gets the unresolved string back.
				logger.debug("couldn't resolve Image URL. Root: "+ thisRootUrlStr +", Image: "+ urlStr);
			}
		}

		return urlStr;
	}

	/**
	 * @param gADef GaugeAppearanceDef instance
	 */
	public void setParentGaugeAppearanceDef(GaugeAppearanceDef gADef)
	{
		this.gADef = gADef;
	}

	/**
	 * @return GaugeAppearanceDef instance
	 */
	public GaugeAppearanceDef getParentGaugeAppearanceDef()
	{
		return gADef;
	}

	/**
	 * @param rootUrlStr URL path to root set of resources (images, etc)
	 */
	public void setRootUrl(String rootUrlStr)
	{
		this.rootUrlStr = rootUrlStr;
	}

	/**
	 * @return URL path to root set of resources (images, etc)
	 */
	public String getRootUrl()
	{
		return rootUrlStr;
	}

	public void setMessage(String message)
	{
		setMessage(message, true);
	}

	public void setMessage(String message, boolean overwrite)
	{
		// With overwrite false the message is only filled in when none is present, so the first
		// one set is kept.
		if (msg == null || overwrite)
		{
			this.msg = message;
		}
	}

	public String getMessage()
	{
		return msg;
	}

	public void setHyperlinkTemplate(HyperlinkTemplate template)
	{
		this.setHyperlinkTemplate(template, true);
	}

	public void setHyperlinkTemplate(HyperlinkTemplate template, boolean overwrite)
	{
		// Without overwrite, a template is only filled in when none is present, so the first one
		// set is kept.
		if (linkTemplate == null || overwrite)
		{
			this.linkTemplate = template;
		}
	}

	public HyperlinkTemplate getHyperlinkTemplate()
	{
		return linkTemplate;
	}

	public boolean getDisplayValueLabelAsText()
	{
		// Without a parent definition, value labels default to text and PDV params are not
		// appended.
		return (gADef != null) ? gADef.getDisplayValueLabelAsText() : true;
	}

	public boolean getAppendPdvParams()
	{
		return (gADef != null) ? gADef.getAppendPdvParams() : false;
	}

}
