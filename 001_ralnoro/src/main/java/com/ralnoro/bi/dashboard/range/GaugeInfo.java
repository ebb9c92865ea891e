/*
 * Holds how one gauge is rendered for a classified data point. Values set on the instance take
 * precedence over a GaugeInfoConfig fallback, while a GaugeAppearanceDef and the Range's dynamic
 * gauge preferences supply size and rendering flags. getImage builds the image URL: it prefixes
 * the root URL, passes the result through the link resolver when one is set and, when the config
 * asks, appends query parameters. Those parameters come from the preferences, from the data
 * point's values and from every interval of the classified interval's range definition. The
 * classified data point must be set before getPdvParamString runs, and the interval must be set
 * for range parameters to appear.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkResolver;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.text.SASFormat;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The GaugeInfo class encapsulates various information about how a gauge has been
 * resolved with respect to its gauge definition. When it is constructed, it is 
 * associated with a GaugeAppearanceDef. Its 'set' methods can be used to override
 * things like the image, style, color, view template, message and hyperlink template.
 */
public class GaugeInfo {

	private String gaugeId = null;
	/**
	 * Names the data point property read as the primary gauge value; the secondary id is only sent
	 * when it is set and differs from this one.
	 */
	private String propId = null;
	private String secondaryPropId = null;
    private String name = null;
    private String imageUrlStr = null;
    private String style = null;
    private String color = null;
    private String code = null;
    private String viewTemplate = null;
    private String msg = null;
    private String rootUrlStr = null;
    /**
     * Holds a clone of a given or configured template rather than the caller's instance; filled
     * lazily from the config by getHyperlinkTemplate.
     */
    private HyperlinkTemplate linkTemplate = null;
    /**
     * Last resolved link; both getImage and getHyperlink overwrite it, so it may hold the image
     * link.
     */
    private Hyperlink hyperlink = null;
    private LinkResolver linkResolver = null;
    private TypedParamResolver paramResolver = null;
    private GaugeInfoConfig gaugeInfoConfig = null;
    private GaugeAppearanceDef gaugeAppearanceDef = null;
    /**
     * Used when neither the override nor the config gives an image; its leading slash is stripped
     * before the root URL is prefixed.
     */
    private String blankImageStr = "/img/blankImage.gif";
    /**
     * The interval the data point was classified into; it drives the range code, the range index
     * and which interval gets its own color in getPdvParamString.
     */
    private Interval interval = null;
    private Range range = null;
    private Indicator indicator;
    private ClassifiedDataPoint cDP;
    private DashboardContext ctx;
    /**
     * Stays -1 until setIntervalIndex is called; URL building reads the index from the interval
     * itself, not from this field.
     */
    private int intervalIndx = -1;
    
    /**
     * Stores the references as given. Most getters tolerate a null config, appearance def or range
     * by returning null or a default.
     */
    public GaugeInfo(Indicator indicator, GaugeInfoConfig gIC, GaugeAppearanceDef gAD,
                     String rootUrlStr, DashboardContext ctx, Range newRange) {
    		    	
    	gaugeInfoConfig = gIC;
    	gaugeAppearanceDef = gAD;
    	this.ctx = ctx;
    	range = newRange;
    	this.indicator = indicator;
    	setRootUrl(rootUrlStr);
    }
    
    public void setClassifiedDataPoint(ClassifiedDataPoint cDP) {
    	this.cDP = cDP;
    }
    
    /**
     * Defaults to true when there is no appearance def or it gives no flag, so only an explicit
     * false turns the secondary value off.
     */
    public boolean isSecondaryValueSupportedByGauge() {
    	boolean retval = true;
    	if (gaugeAppearanceDef != null) {
    		Boolean b = gaugeAppearanceDef.getSupportsSecondaryValue(); 
    		if (b != null) {
    			retval = b.booleanValue();
    		}
    	} 
    	return retval;
    }
    
    public void setGaugeId(String gaugeId) {
    	this.gaugeId = gaugeId;
    }
    
    public void setIntervalIndex(int pos) {
    	this.intervalIndx = pos;
    }
    
    public int getIntervalIndex() {
    	return this.intervalIndx;
    }
    
    public void setPropId(String propId) {
    	this.propId = propId;
    }
    
    public void setSecondaryPropId(String propId) {
    	this.secondaryPropId = propId;
    }
    
    public String getSecondaryPropId() {
    	return this.secondaryPropId;
    }
    
    public void setRootUrl(String rootUrlStr) {
    	this.rootUrlStr = rootUrlStr;
    }
    
    public void setImage(String imageUrlStr) {
    	setImage(imageUrlStr, true);
    }
    
    /**
     * With overwrite false the field is left as it was, even when it is still null; the color and
     * message setters follow the same rule.
     */
    public void setImage(String imageUrlStr, boolean overwrite) {
    	if (overwrite) this.imageUrlStr = imageUrlStr;
    }
    
    public void setStyle(String style) {
    	this.style = style;
    }
    
    public void setColor(String color) {
    	setColor(color, true);
    }
    
    public void setColor(String color, boolean overwrite) {
    	if (overwrite) this.color = color;
    }
    
    public void setViewTemplate(String viewTemplate) {
    	this.viewTemplate = viewTemplate;
    }
    
    public void setMessage(String message) {
    	setMessage(message, true);
    }
    
    public void setMessage(String message, boolean overwrite) {
    	if (overwrite) this.msg = message;
    }
    
    public void setHyperlinkTemplate(HyperlinkTemplate template) {
    	setHyperlinkTemplate(template, true);
    }

    /**
     * Unlike the other two-argument setters, a false overwrite still stores the template when none
     * is held yet. A null template is ignored, so it can never clear one already held.
     */
    public void setHyperlinkTemplate(HyperlinkTemplate template, boolean overwrite) {
    	if (template != null && (linkTemplate == null || overwrite))
    		linkTemplate = (HyperlinkTemplate)template.clone();
    }
    
    public void setLinkResolver(LinkResolver resolver, TypedParamResolver paramResolver) {
    	linkResolver = resolver;
    	this.paramResolver = paramResolver;
    }

    public String getGaugeId() {
    	return gaugeId;
    }
    
    public String getPropId() {
    	return propId;
    }
    
    /**
     * The instance's root URL wins, then the config's; null when neither is set.
     */
    public String getRootUrl() {
    	String gICUrl = (gaugeInfoConfig != null) ? gaugeInfoConfig.getRootUrl() : null;
    	return (rootUrlStr != null) ? rootUrlStr : gICUrl;
    }
    
    public String getCode() {
        return (gaugeInfoConfig != null) ? gaugeInfoConfig.getCode() : null;

    }

    /**
     * Resolution order is the override, then the config image, then the blank image. The result is
     * always prefixed with the root URL, minus a leading "/BIDashboard/" or "/". If no root URL is
     * set or configured, the literal "null" is prepended.
     */
    public String getImage() {
    	String gICUrl = (gaugeInfoConfig != null) ? gaugeInfoConfig.getImageUrl() : null;
    	String resolvedUrlStr = (imageUrlStr != null) ? imageUrlStr : gICUrl;
    	if (resolvedUrlStr == null) resolvedUrlStr = blankImageStr;
       // For example, with root "ctx/" the path "/BIDashboard/img/a.gif" becomes "ctx/img/a.gif",
       // and "/img/a.gif" becomes "ctx/img/a.gif" as well.
       if (resolvedUrlStr.startsWith("/BIDashboard/")) {
    	    resolvedUrlStr = getRootUrl() + resolvedUrlStr.substring("/BIDashboard/".length());
        } else if (resolvedUrlStr.startsWith("/")) {
    	    resolvedUrlStr = getRootUrl() + resolvedUrlStr.substring(1);        	
        } else {
    	    resolvedUrlStr = getRootUrl() + resolvedUrlStr;
        }
        // The URL is wrapped in an External template so the resolver can substitute parameters in
        // it. This local shadows the field, so the stored link template is untouched, but the
        // resolved link does replace the stored hyperlink.
        HyperlinkTemplate linkTemplate = new HyperlinkTemplate();
        linkTemplate.setLinkType("External");
        linkTemplate.setUrlTemplate(resolvedUrlStr);
       	if (linkTemplate != null && linkResolver != null) {
    		hyperlink = linkResolver.resolveLink(linkTemplate, paramResolver, ctx);
    		resolvedUrlStr = hyperlink.getUrl();
    	}
    	// Preference parameters are appended before the data and interval parameters, and both
    	// only when the config's append flag is TRUE.
    	if (gaugeInfoConfig != null && gaugeInfoConfig.getAppendPdvParams() == Boolean.TRUE) {
       	    resolvedUrlStr += getPdvParamStringForGaugeDef();
            resolvedUrlStr += getPdvParamString();
        }
        // Checks again in case the resolver returned a path that still starts with
        // "/BIDashboard/".
        if (resolvedUrlStr.startsWith("/BIDashboard/")) {
    	    resolvedUrlStr = getRootUrl() + resolvedUrlStr.substring("/BIDashboard/".length());
        }    	

    	return resolvedUrlStr;
    }
    
    /**
     * For an appearance def whose type code is "dynamic" in any case, the preference width is
     * returned as soon as preferences exist, even when that width is null. Otherwise the
     * appearance def's width is used, and null when there is none.
     */
    public Integer getWidth() {
    	Integer width = null;
    	if (range != null) {
    		DynamicGaugePreferences prefs = range.getDynamicGaugePreferences();
    		if (prefs != null && this.gaugeAppearanceDef != null &&
    		    "dynamic".equalsIgnoreCase(gaugeAppearanceDef.getTypeCode())) {
    			return prefs.getWidth();
    		}
    	}
    	if (gaugeAppearanceDef != null ) {
    		width = (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getWidth() : null;
    	}
    	return width;
    }
    
    /**
     * Follows the same dynamic-then-appearance rule as getWidth.
     */
    public Integer getHeight() {
    	Integer height = null;
    	if (range != null) {
    		DynamicGaugePreferences prefs = range.getDynamicGaugePreferences();
    		if (prefs != null && this.gaugeAppearanceDef != null &&
        		    "dynamic".equalsIgnoreCase(gaugeAppearanceDef.getTypeCode())) {
    			return prefs.getHeight();
    		}
    	}
    	if (gaugeAppearanceDef != null ) {
    		height = (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getHeight() : null;
    	}
    	return height;
    }
    
    /**
     * Each parameter is added only when its value is non-null, each starting with '&'. The
     * enhanced flag defaults to true, so it is sent even without preferences; for example, width
     * 200 and nothing else gives "&_pdv_width=200&_pdv_enhanced=true".
     */
    private String getPdvParamStringForGaugeDef() {
    	String urlStr = "";
    	Integer width = null, height = null;
    	String orientation = null, format = null;
    	Boolean displayScale = null, autoGhosting = null, enhanced = true;
    	DynamicGaugePreferences gaugePrefs = null;
    	
    	if ( range != null) {
    		gaugePrefs = range.getDynamicGaugePreferences();
    		if (gaugePrefs != null) {
    			width = gaugePrefs.getWidth();
    			height = gaugePrefs.getHeight();
    			orientation = gaugePrefs.getOrientation();
    			displayScale = gaugePrefs.getDisplayScale();
    			format = gaugePrefs.getRangeFormat();
    			autoGhosting = gaugePrefs.getAutoColorGhosting();
    			enhanced = gaugePrefs.getUseEnhancedAppearance();
    		}
    	}
    	if (width != null) urlStr += "&_pdv_width=" + width;
    	if (height != null) urlStr += "&_pdv_height=" + height;
    	if (displayScale != null)  {
    		urlStr += "&_pdv_display_scale=" + displayScale;
    		// The scale format goes out only together with the display scale flag, and only when
    		// it is non-empty.
    		if (format != null && format.length() > 0) {
    			urlStr += "&_pdv_ds1_sclfm=" + format;
    		}
    	}
    	if (orientation != null) urlStr += "&_pdv_orientation=" + orientation;
    	if (enhanced != null) urlStr += "&_pdv_enhanced=" + enhanced;
    	if (autoGhosting != null)  {
    		urlStr += "&_pdv_ghost_inactive_intervals=" + autoGhosting;
    		// Ghosting percentages are sent as fractions, so a saturation decrease of 30 is sent
    		// as 0.3; they appear only when ghosting is TRUE.
    		if (autoGhosting == Boolean.TRUE && gaugePrefs != null) {
    			Float ghostSaturationByF = gaugePrefs.getGhostSaturationBy();
    			Float ghostBrightnessByF = gaugePrefs.getGhostBrightnessBy();
    			if (ghostSaturationByF != null) {
    				float ghostSaturationBy = ghostSaturationByF.floatValue()/100.0f; 
    				urlStr += "&_pdv_decrease_saturation=" + ghostSaturationBy;
    			}
    			if (ghostBrightnessByF != null) {
    				float ghostBrightnessBy = ghostBrightnessByF.floatValue()/100.0f;
    				urlStr += "&_pdv_increase_brightness=" + ghostBrightnessBy;
    			}
    		}
    	}
    	return urlStr;
    }
    
    /**
     * Returns an empty string when there is no config. The primary value comes from the property
     * if present. Otherwise it comes from the data point's value string, then from its value label
     * when that string is null or blank. Exceptions from both reads are swallowed, so a null value
     * is appended as the text null.
     */
    public String getPdvParamString() {
    	String urlStr = "";
    	if (gaugeInfoConfig == null) return urlStr;
		TypedValue val = cDP.getProperty(propId);
		String valStr = null;
        if (val != null) {
        	valStr = val.getValueObjectAsString();
        }
        else {
        	try {
        	    valStr = cDP.getValueAsString();
            } catch (Exception e) {}
            if (valStr==null || valStr.trim().length()==0) {
        	    try {
        		    valStr = cDP.getValueLabel();
        	    } catch (Exception e) {}
            }
        }
    	urlStr += "&_pdv_ds1_val=" + valStr;
    	
    	// The secondary value is added only when its id is set, differs from the primary id and
    	// the property exists.
    	if ( secondaryPropId != null && !secondaryPropId.equals(propId) ) {
    	  val = cDP.getProperty(secondaryPropId);
    	  if (val != null) {
    		valStr = val.getValueObjectAsString();
    		urlStr += "&_pdv_ds2_val=" + valStr;
    	  }
    	}
    	
    	if (interval != null) {
    		urlStr += "&_pdv_ds1_rangecode=" + interval.getClassificationCode();
    		int intervalIndx = interval.getIntervalIndex();
    		urlStr += "&_pdv_ds1_rangeindex=" + intervalIndx + "&";
    		RangeDefinition rangeDef = interval.getParentRangeDef();
    		boolean isDynamicGauge = false;
    		if (gaugeAppearanceDef != null) {
    			if (gaugeAppearanceDef.getTypeCode().equalsIgnoreCase("dynamic")) {
    				isDynamicGauge = true;
    			}
        		if (gaugeAppearanceDef.getCanDisplayFormattedIntervalBounds() == Boolean.TRUE) {
 					String rangeDisplayFormat = range.getRangeDisplayFormat();
         			if (rangeDisplayFormat != null && rangeDisplayFormat.length() > 0) {
        				urlStr += "&_pdv_ds1_sclfm=" + rangeDisplayFormat;
        			}
        		}
    		}
    		
    		// Appends one group per interval of the parent range definition, in list order, so the
    		// same keys repeat once per interval: id, color (only with an appearance def) and
    		// bounds.
    		if (rangeDef != null) {
    			ArrayList ranges = rangeDef.getIntervals();
    			int rsize = (ranges != null) ? ranges.size() : 0;
				Interval someInterval;
    			// The default locale's number format is what makePdvRangeParamString uses to parse
    			// bound text.
    			NumberFormat serverNf = NumberFormat.getInstance(Locale.getDefault());
    			for (int i = 0; ranges != null &&  i < rsize; i++) {
    				someInterval = (Interval)ranges.get(i);
    				String code = someInterval.getClassificationCode();
    				urlStr += "&_pdv_rs1_id=" + code;
    				if (gaugeAppearanceDef != null) {
    					GaugeInfoConfig gIC = gaugeAppearanceDef.getGaugeInfoConfig(code);
    					String colorStr = chooseColor(someInterval, interval, (range != null) ? range.getDynamicGaugePreferences() : null, gIC);
    					urlStr += "&_pdv_rs1_data_color=" + colorStr;
    				}
	   				String pdvRange = makePdvRangeParamString(someInterval, isDynamicGauge, serverNf);
    				urlStr += pdvRange; 	
    			}
    		}
    	}
    	return urlStr;
    }
	/**
	 * Color precedence: the interval held in the field gets its own color, compared by identity.
	 * Any other interval gets the appearance def's out-of-range color when the preferences choose
	 * GAD colors, else the global inactive color when that is enabled, else its own color. Every
	 * returned color is UTF-8 URL-encoded; the result is null only when the interval is null.
	 */
	private String chooseColor(Interval someInterval, Interval classedInterval,
			DynamicGaugePreferences prefs, GaugeInfoConfig gIC) {
		
		String colorStr = null;
	
		if (someInterval == this.interval) {
			colorStr = this.interval.getColor();
    		return DashboardUtil.urlEncodeUtf8(colorStr);			
		} 
		if  (prefs != null) {
    		Boolean useGADColors = prefs.getUseGADDefinedInactiveColors();
    		if  (useGADColors == Boolean.TRUE) {
				colorStr = gIC.getGraphicOutOfRangeColor();
	    		return DashboardUtil.urlEncodeUtf8(colorStr);
    		}
    		Boolean useGlobalInactiveColor = prefs.getUseGlobalInactiveColor();
    		if  (useGlobalInactiveColor == Boolean.TRUE) {
				colorStr = prefs.getGlobalInactiveColor();
	    		return DashboardUtil.urlEncodeUtf8(colorStr);				
    		}
		} 
		if (someInterval != null) {
			colorStr = someInterval.getColor();
    		return DashboardUtil.urlEncodeUtf8(colorStr);
			
		}
		return null;		
	}
	
	/**
	 * Rewrites the separators in the text to match the formatter's locale and then parses it; the
	 * formatter must be a DecimalFormat because of the casts.
	 */
	private double convertStringToDouble(NumberFormat formatter, String str) {

		char decChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator();
		int decPos = str.lastIndexOf(String.valueOf(decChar));
		boolean isDec = decPos >= 0;
		String decStr = (decChar == '.') ? "\\." : String.valueOf(decChar);
		
		char sepChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getGroupingSeparator();
		int sepPos = str.lastIndexOf(String.valueOf(sepChar));
		boolean isSep = sepPos >= 0;
		String sepStr = (sepChar == '.') ? "\\." : String.valueOf(sepChar);
		
		String newStr = null;
		// When both separators occur and the grouping one comes last, the text uses the opposite
		// convention. For example, with decimal '.' and grouping ',', "1.234,5" drops the dot to
		// give "1234,5", then turns the comma into a dot to give "1234.5", which parses to 1234.5.
		if (isDec && isSep) {
			if (sepPos > decPos) {
				newStr = str.replaceAll(decStr, "");
				newStr = newStr.replaceAll(sepStr, decStr);				
			}
			else {
				newStr = str;
			}			
		} 
		else if (isSep) {
			// Only the grouping separator is present, so it is read as a decimal point; with
			// decimal '.' and grouping ',', "12,5" becomes "12.5".
			newStr = str.replaceAll(sepStr, decStr);
		}
		else if (!isDec && str.lastIndexOf(".") >= 0){
			// Neither locale separator is present but a dot is, so each dot becomes the locale's
			// decimal character; "2.5" becomes "2,5" where the decimal separator is a comma.
			newStr = str.replaceAll("\\.", decStr);
		}
		else {
			newStr = str;
		}
		try {
			// NumberFormat.parse reads from the start and may stop early, so trailing text after a
			// valid number does not cause a failure.
			return formatter.parse(newStr).doubleValue();
		} catch (ParseException e) {
			//ignore
		}
		// retry with the decimal and grouping separators swapped
		if (decStr == ",") {
			newStr = newStr.replaceAll(",", "").replace('.', ',');			
		} else {
			newStr = newStr.replaceAll("\\.", "").replace(',', '.');
		}
		try {
			return formatter.parse(newStr).doubleValue();
		} catch (ParseException e) {
			//return double
		}
		// The last fallback throws NumberFormatException, or NullPointerException on null, when
		// the text is not a plain Java double. The caller then keeps the bound text as given.
		return Double.valueOf(str).doubleValue();

	}
	
	/**
	 * Null bounds are sent as empty values. For dynamic gauges, an exclusive lower bound and an
	 * inclusive upper bound are moved to the next larger double; for example, an exclusive lower
	 * "10" is sent as 10.000000000000002 and an inclusive upper "20" as 20.000000000000004.
	 */
	private String makePdvRangeParamString(Interval interval, boolean isDynamicGauge, NumberFormat serverNf) {

		String rangeStr = "";
		String lB = interval.getLowerBound();
		lB = lB != null ? lB : "";
		String uB = interval.getUpperBound();
		uB = uB != null ? uB : "";
		try {
		if (isDynamicGauge) {
			if (!interval.getLowerBoundInclusive() && lB.length() > 0) {
				lB = String.valueOf(ChoiceFormat.nextDouble(convertStringToDouble(serverNf, lB)));

			} 
			if (interval.getUpperBoundInclusive() && uB.length() > 0) {
				uB = String.valueOf(ChoiceFormat.nextDouble(convertStringToDouble(serverNf, uB)));		
			}
		}
		} catch (NumberFormatException nfe) {
			// keep the bound text as given
		}
		rangeStr += "&_pdv_rs1_lb=" + lB;
		rangeStr += "&_pdv_rs1_ub=" + uB;
		// A bound is sent as LE only when its inclusive flag is TRUE; anything else gives LT.
		if (interval.getLowerBoundInclusive() == Boolean.TRUE) {
			rangeStr += "&_pdv_rs1_lbop=LE";
		} else {
			rangeStr += "&_pdv_rs1_lbop=LT";
		}
		if (interval.getUpperBoundInclusive() == Boolean.TRUE) {
			rangeStr += "&_pdv_rs1_ubop=LE";
		} else {
			rangeStr += "&_pdv_rs1_ubop=LT";
		}
		// The trailing '&' ends this interval's group before the next one is appended.
		rangeStr += "&";	
		return rangeStr;
	}
	
    /**
     * Returns null whenever there is no config, even if a style was set on the instance; color,
     * view template and message follow the same rule.
     */
    public String getStyle() {
    	if (gaugeInfoConfig == null) return null;
    	return (style != null) ? style : gaugeInfoConfig.getStyle();
    }
    
    public String getGaugeDefName(java.util.Locale locale) {
    	return (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getName(locale) : null;
    }
    
   public Boolean displayValueLabelAsText() {
    	return (gaugeAppearanceDef != null) ? 
        		gaugeAppearanceDef.getDisplayValueLabelAsText() : null;    	
    }
            
    public String getColor() {
    	if (gaugeInfoConfig == null) return null;
    	return (color != null) ? color : gaugeInfoConfig.getColor();
    }
    
    public String getTextColor() {
    	if (gaugeInfoConfig == null) return null;
    	return gaugeInfoConfig.getTextColor();
    }
    
    public String getGraphicColor() {
    	if (gaugeInfoConfig == null) return null;
    	return gaugeInfoConfig.getGraphicColor();
    }

    public String getGraphicInRangeColor() {
    	if (gaugeInfoConfig == null) return null;
    	return gaugeInfoConfig.getGraphicInRangeColor();
    }

    public String getGraphicOutOfRangeColor() {
    	if (gaugeInfoConfig == null) return null;
    	return gaugeInfoConfig.getGraphicOutOfRangeColor();
    }
    
       
    public String getViewTemplate() {
    	if (gaugeInfoConfig == null) return null;
    	return (viewTemplate != null) ? viewTemplate : gaugeInfoConfig.getViewTemplate();
    }
    
    public String getMessage() {
    	if (gaugeInfoConfig == null) return null;
    	return (msg != null) ? msg : gaugeInfoConfig.getMessage();
    }
    
    /**
     * On the first call with no template held, the config's template is cloned into the field. A
     * later setHyperlinkTemplate with overwrite false therefore no longer replaces it.
     */
    public HyperlinkTemplate getHyperlinkTemplate() {
      	if (linkTemplate != null) return linkTemplate;
    	if (gaugeInfoConfig == null) return null;
    	HyperlinkTemplate fixedLinkTemplate = gaugeInfoConfig.getHyperlinkTemplate();
    	if (fixedLinkTemplate != null) linkTemplate = (HyperlinkTemplate)fixedLinkTemplate.clone();
    	return linkTemplate;
    }

    /**
     * Resolves against the context passed in, not the constructor's. Without a template or
     * resolver, it returns whatever hyperlink is already stored, possibly the one getImage
     * resolved.
     */
    public Hyperlink getHyperlink(DashboardContext ctx) {
    	Logger.log(this, Logger.LOG_LEVEL_DEBUG, "getHyperlink linkTemplate: " + linkTemplate);
    	if (linkTemplate != null && linkResolver != null) {
    		hyperlink = linkResolver.resolveLink(linkTemplate, paramResolver, ctx);
    	}
    	return hyperlink;
    }
    
    public void setInterval(Interval interval) {
    	this.interval = interval;
    }
    
    public Interval getInterval() {
    	return this.interval;
    }
    
    public Boolean getDisplayScale() {
    	if (this.range != null) {
    		DynamicGaugePreferences dynPrefs = range.getDynamicGaugePreferences();
    		if (dynPrefs != null) {
    			return dynPrefs.getDisplayScale();
    		}
    	}
    	return null;
    }
    
    /**
     * Builds one tick per interval whose lower bound parses as a double, plus a tick for the last
     * interval's upper bound, each with a position between 0 and 1. Returns null when there is no
     * interval, no interval list or no lower bound that parses.
     */
    public List getFormattedIntervalBounds() {
    	
    	if (interval == null) return null;
    	
    	RangeDefinition rangeDef = interval.getParentRangeDef();
    	ArrayList intervalBounds = new ArrayList();
    	ArrayList intervals = rangeDef.getIntervals();
    	if (intervals == null) return null;
    	
    	Iterator itor = intervals.iterator();
    	Interval someInterval = null;
    	Double someLowerBound = null;
    	Double minBound = null, maxBound = null;
    	
    	while (itor.hasNext()) {
    		someInterval = (Interval)itor.next();
	    	String boundStr = someInterval.getLowerBound();
	    	if (boundStr == null) continue;
	    	
	    	try {
	    		someLowerBound = new Double(boundStr);
	    		double boundD = someLowerBound.doubleValue();
	    		// Tracks the smallest and largest parsed lower bounds; for lower bounds 50, 0 and
	    		// 25 this ends with min 0 and max 50.
	    		minBound = (minBound == null) ? new Double(boundD) : minBound;
	    		maxBound = (maxBound == null) ? new Double(boundD) : maxBound;
	    		minBound = (boundD < minBound.doubleValue()) ? new Double(boundD) : minBound;
	    		maxBound = (boundD > maxBound.doubleValue()) ? new Double(boundD) : maxBound;
	    	} catch (NumberFormatException nfe) {
	    		// ignore
	    	} catch (Exception e) {
	    		// ignore
	    	}

    		
	    	if (someLowerBound != null) {
	    		FormattedIntervalBound bound = makeIntervalBound(range, someLowerBound);
	    		intervalBounds.add(bound);
	    	}   
    	}
    	
    	// No parseable lower bound was found, so there is nothing to scale against.
    	if (minBound == null || maxBound == null) return null;
    	
    	// now, get the upper bound of the last interval as the last tick
    	String someUpperBoundStr = someInterval.getUpperBound();
    	try {
    		// A null or non-numeric upper bound throws here and is swallowed, leaving max as the
    		// largest lower bound; a parseable one becomes the new max.
    		Double someUpperBound = new Double(someUpperBoundStr);
    		FormattedIntervalBound bound = makeIntervalBound(range, someUpperBound);
    		intervalBounds.add(bound);
    		maxBound = someUpperBound;
    	} catch (NumberFormatException nfe) {
    		// ignore
    	} catch (Exception e) {
    		// ignore
    	}

    	// Position is the offset from the minimum divided by the scale.
    	// For example, with bounds 0, 50 and 100 the tick for 50 sits at 0.5. Equal min and max
    	// give a zero scale, and no position is set then.
    	double scale = maxBound.doubleValue() - minBound.doubleValue();
       	
    	// compute the scaled position of the interval ticks/labels
    	itor = intervalBounds.iterator();
    	while (itor.hasNext()) {
    		FormattedIntervalBound someBound = (FormattedIntervalBound)itor.next();
    		Double valD = someBound.getBoundValue();
    		if (valD != null && scale != 0) {
    			double val = valD.doubleValue();
    			double scaledPos = (val - minBound.doubleValue()) / scale;
    			someBound.setScaledPosition(scaledPos);
    		}
    	}
    	
    	return intervalBounds;
    }

	/**
	 * Returns a bound holding only the numeric value unless the preferences enable the display
	 * scale and give a range format.
	 */
	private FormattedIntervalBound makeIntervalBound(Range rs, Double someBound) {
		if (someBound == null) return null;
		FormattedIntervalBound bound = new FormattedIntervalBound(someBound);
		String displayFormat = null;
		DynamicGaugePreferences dynPrefs = rs.getDynamicGaugePreferences();
		// A null display scale preference counts as false.
		if (dynPrefs != null && Boolean.TRUE.equals(dynPrefs.getDisplayScale())) {
			displayFormat = dynPrefs.getRangeFormat();
		}
		// A label is attached only for a non-empty format other than "NONE" that resolves to a
		// numeric format.
		if (displayFormat != null && !"NONE".equals(displayFormat) && displayFormat.length()>0) {
			SASFormat sasFormat = SASFormat.getInstance(displayFormat);
			if (sasFormat != null && sasFormat.isNumericFormat()) {					
				String label = sasFormat.format(someBound);
				bound.setFormattedIntervalBound(label);
			}
		}
		return bound;
	}
	
}
