/*
 * Holds the display settings for one gauge and builds the image URL that draws it. Settings set on
 * this object take precedence over the shared GaugeInfoConfig, which supplies defaults. getImage
 * adds the root URL to the image path and resolves parameters through the link resolver. When the
 * config asks for it, getImage then appends _pdv_ query parameters: gauge size and look from the
 * range's dynamic preferences, then the current value, the classified interval, and the bounds and
 * colour of every interval in that interval's range definition. When the config is present, the
 * classified data point must be set before getPdvParamString runs, because it is read without a
 * null check; the interval is optional. getFormattedIntervalBounds separately turns the numeric
 * interval bounds into labelled marks, each with a position from 0 to 1.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ReturnHyperlink;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GaugeInfo {

    private static Logger logger = Logger.getLogger(GaugeInfo.class);
    private String         gaugeId         = null;
    private String         propId          = null;
    private String         secondaryPropId = null;
    private String         categoryPropId  = null;
    private String         tableColumnId   = null;
    /**
     * Image URL set on this gauge; when null, getImage falls back to the config's image URL and
     * then to blankImageStr.
     */
    private String         imageUrlStr     = null;
    private String         style           = null;
    private String         color           = null;
    private String         viewTemplate    = null;
    private String         msg             = null;

    /**
     * Root URL set on this gauge; getRootUrl prefers it to the config's root URL.
     */
    private String         rootUrlStr      = null;

    /**
     * Holds a clone, never the caller's template; getHyperlinkTemplate fills it lazily from the
     * config.
     */
    private HyperlinkTemplate linkTemplate    = null;
    /**
     * Last link resolved by getHyperlink; it is returned unchanged when no template or resolver is
     * available.
     */
    private Hyperlink      hyperlink       = null;
    private LinkResolver   linkResolver    = null;
    private TypedParamResolver paramResolver = null;

    private GaugeInfoConfig    gaugeInfoConfig  = null;
    private GaugeAppearanceDef gaugeAppearanceDef = null;

    private String             blankImageStr = "/img/blankImage.gif";

    /**
     * The interval the current value was classified into. It drives the range parameters and marks
     * which interval gets the active colour in chooseColor.
     */
    private Interval interval = null;
    private Range range = null;
    private ClassifiedDataPoint cDP;
    private DashboardContext ctx;
    /**
     * Only read and written through the index accessors; the URL uses the index held by the
     * interval itself.
     */
    private int intervalIndx = -1;

    /**
     * The range given here is the one whose dynamic preferences control size, scale and colours;
     * it may be null, and the dimension getters then fall back to the appearance definition.
     */
    public GaugeInfo(Indicator indicator, GaugeInfoConfig gIC,
                     GaugeAppearanceDef gAD, String rootUrlStr,
                     DashboardContext ctx, Range newRange) {
        gaugeInfoConfig = gIC;
        gaugeAppearanceDef = gAD;
        this.ctx = ctx;
        range = newRange;
        setRootUrl(rootUrlStr);
    }
    
    public void setClassifiedDataPoint(ClassifiedDataPoint cDP) {
    	this.cDP = cDP;
    }

    /**
     * @return whether the gauge supports a secondary value; true if there is no GAD to determine this
     */
    public boolean isSecondaryValueSupportedByGauge() {
        boolean retval = true;
        if (gaugeAppearanceDef != null) {
            retval = gaugeAppearanceDef.getSupportsSecondaryValue();
        }
        return retval;
    }

    public void setGaugeId(String gaugeId) {
        this.gaugeId = gaugeId;
    }
    
    public void setIntervalIndex(int pos) {
    	intervalIndx = pos;
    }
    
    public int getIntervalIndex() { return intervalIndx; }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public void setSecondaryPropId(String propId) {
        this.secondaryPropId = propId;
    }

    public String getSecondaryPropId() {
        return this.secondaryPropId;
    }

    public void setCategoryPropId(String propId) {
        this.categoryPropId = propId;
    }

    public String getCategoryPropId() {
        return this.categoryPropId;
    }

    public String getTableColumnId() {
        return tableColumnId;
    }

    public void setTableColumnId(String tableColumnId) {
        this.tableColumnId = tableColumnId;
    }

    public void setRootUrl(String rootUrlStr) {
        this.rootUrlStr = rootUrlStr;
    }

    /**
     * Sets the image (url) on this gaugeInfo object, overwriting any
     * previously set image. When no image is set, the GIC level image is used.
     *
     * @param imageUrlStr
     */
    public void setImage(String imageUrlStr) {
        setImage(imageUrlStr, true);
    }

    /**
     * With overwrite false the call does nothing, even when no image has been set yet; setColor
     * and setMessage follow the same rule.
     */
    public void setImage(String imageUrlStr, boolean overwrite) {
        if (overwrite == true)
            this.imageUrlStr = imageUrlStr;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setColor(String color) {
        setColor(color, true);
    }

    public void setColor(String color, boolean overwrite) {
        if (overwrite == true)
            this.color = color;
    }

    public void setViewTemplate(String viewTemplate) {
        this.viewTemplate = viewTemplate;
    }

    public void setMessage(String message) {
        setMessage(message, true);
    }

    public void setMessage(String message, boolean overwrite) {
        if (overwrite == true)
            this.msg = message;
    }

    public void setHyperlinkTemplate(HyperlinkTemplate template) {
        setHyperlinkTemplate(template, true);
    }

    public void setHyperlinkTemplate(HyperlinkTemplate template, boolean overwrite) {

        // An existing template is only replaced when overwrite is requested.
        if (template != null && (this.linkTemplate == null || overwrite == true)) {
            // The stored value is the clone returned here, not the object passed in, so
            // getHyperlink resolves this gauge's own instance.
            this.linkTemplate = (HyperlinkTemplate) template.clone();
        }

    }

    public void setLinkResolver(LinkResolver resolver, TypedParamResolver paramResolver) {
        this.linkResolver = resolver;
        this.paramResolver = paramResolver;
    }

    public String getGaugeId() {
        return gaugeId;
    }

    public String getPropId() {
        return propId;
    }

    public String getRootUrl() {
        // Returns null only when neither this object nor a config supplies a root URL.
        final String gICUrl = (gaugeInfoConfig != null) ? gaugeInfoConfig.getRootUrl() : null;
        return (rootUrlStr != null) ? rootUrlStr : gICUrl;
    }

    public String getCode() {
        return (gaugeInfoConfig != null) ? gaugeInfoConfig.getCode() : null;
    }

    public String getImage() {
        return getImage(null, null);
    }

    public String getImage(String colorStyle, Locale locale) {
        final String gICUrl = (gaugeInfoConfig != null) ? gaugeInfoConfig.getImageUrl() : null;
        String resolvedUrlStr = (imageUrlStr != null) ? imageUrlStr : gICUrl;

        if (resolvedUrlStr == null)
            resolvedUrlStr = blankImageStr;

        // prefix the image url with the root URL
        if (resolvedUrlStr.startsWith("/BIDashboard/"))
            resolvedUrlStr = getRootUrl() + resolvedUrlStr.substring("/BIDashboard/".length());
        else if (resolvedUrlStr.startsWith("/"))
            resolvedUrlStr = getRootUrl() + resolvedUrlStr.substring(1);
        else
            resolvedUrlStr = getRootUrl() + resolvedUrlStr;

        // next - resolve parameters in the image url
        HyperlinkTemplate linkTemplate = new HyperlinkTemplate();
        linkTemplate.setLinkType("External");
        linkTemplate.setUrlTemplate(resolvedUrlStr);
        if (linkTemplate != null && linkResolver != null) {
            Hyperlink hyperlink = linkResolver.resolveLink(linkTemplate, this.paramResolver, null, null,
                                                           null, this.ctx);
            if (hyperlink != null)
                resolvedUrlStr = hyperlink.getUrl();
        }

        // then append the pdv params to the image string
        if ((this.gaugeInfoConfig != null) && this.gaugeInfoConfig.getAppendPdvParams()) {
            resolvedUrlStr += getPdvParamStringForGaugeDef(colorStyle);
            resolvedUrlStr += getPdvParamString();
            // append locale to image url, if available
            if (locale != null) {
                resolvedUrlStr += "&_pdv_locale=" + locale.toString();
            }
        }
        // last - replace /BIDashboard/ with the root URL.
        if (resolvedUrlStr.startsWith("/BIDashboard/"))
            resolvedUrlStr = getRootUrl() + resolvedUrlStr.substring("/BIDashboard/".length());

        return resolvedUrlStr;
    }

    /**
     * get the width for this gauge.
     * First, use any values returned from getDynamicGaugePreferences();
     * Second, use any values in the gaugeAppearanceDef
     * returns null if the values cannot be found
     *
     * @return Integer - width
     */
    public Integer getWidth() {
        // When preferences exist and the gauge type code is "dynamic" (any case), the preference
        // width is returned even if it is null, with no fallback to the appearance definition.
        Integer width = null;
        if (this.range != null) {
            DynamicGaugePreferences prefs = this.range.getDynamicGaugePreferences();
            if (prefs != null && gaugeAppearanceDef != null &&
                "dynamic".equalsIgnoreCase(gaugeAppearanceDef.getTypeCode())) {
                return prefs.getWidth();
            }
        }

        // If we can not find Dynamic gauge preferences, try and grab the
        // values from the gaugeAppearanceDef
        if (gaugeAppearanceDef != null) {
            width = (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getWidth() : null;
        }

        return width;
    }

    /**
     * get the height for this gauge.
     * First, use any values returned from getDynamicGaugePreferences();
     * Second, use any values in the gaugeAppearanceDef
     * returns null if the values cannot be found
     *
     * @return Integer - height
     */
    public Integer getHeight() {
        // Follows the same rule as getWidth: for a dynamic gauge with preferences, the preference
        // height wins even when it is null.
        Integer height = null;
        if (this.range != null) {
            DynamicGaugePreferences prefs = this.range.getDynamicGaugePreferences();
            if (prefs != null && gaugeAppearanceDef != null &&
                "dynamic".equalsIgnoreCase(gaugeAppearanceDef.getTypeCode())) {
                return prefs.getHeight();
            }
        }

        //If we can not find Dynamic gauge preferences, try and grab the
        // values from the gaugeAppearanceDef
        if (gaugeAppearanceDef != null) {
            height = (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getHeight() : null;
        }

        return height;
    }

    /**
     * get the height for this gauge,
     * from the gaugeAppearanceDef height values
     * returns null if the values cannot be found
     *
     * @return Integer - height
     */
    public Integer getGaugeDefHeight() {
        // Unlike getHeight, this ignores the dynamic preferences and reads only the appearance
        // definition.
        Integer height = null;
        if (gaugeAppearanceDef != null) {
            height = (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getHeight() : null;
        }

        return height;
    }


    /**
     * get the width for this gauge.
     * From the gaugeAppearanceDef width values
     * returns null if the values cannot be found
     *
     * @return Integer - width
     */
    public Integer getGaugeDefWidth() {
        Integer width = null;
        if (gaugeAppearanceDef != null) {
            width = (gaugeAppearanceDef != null) ? gaugeAppearanceDef.getWidth() : null;
        }

        return width;
    }

    /**
     * Builds the look-and-feel parameters; every value except colorStyle comes from the range's
     * dynamic preferences. Without a range or preferences, the only output is
     * "&_pdv_enhanced=true" and, when given, the colour style.
     */
    private String getPdvParamStringForGaugeDef(String colorStyle) {
        String urlStr = "";
        Integer width = null;
        Integer height = null;
        String orientation = null;
        Boolean displayScale = null;
        String format = null;
        Boolean autoGhosting = null;
        // Defaults to TRUE so that the enhanced flag is still sent when there are no preferences;
        // if the preferences return null, the flag is left out.
        Boolean enhanced = Boolean.TRUE;
        String skin = null;


        DynamicGaugePreferences gaugePrefs = null;
        if (this.range != null) {
            gaugePrefs = this.range.getDynamicGaugePreferences();
            if (gaugePrefs != null) {
                width = gaugePrefs.getWidth();
                height = gaugePrefs.getHeight();
                if (gaugePrefs.getOrientation() != null) {
                    orientation = gaugePrefs.getOrientation().getText();
                }
                displayScale = gaugePrefs.getDisplayScale();
                format = gaugePrefs.getRangeFormat();
                autoGhosting = gaugePrefs.getAutoColorGhosting();
                enhanced = gaugePrefs.getUseEnhancedAppearance();
                skin = gaugePrefs.getSkin();
            }
        }
        if (width != null) {
            urlStr += "&_pdv_width=" + width.intValue();
        }

        if (height != null) {
            urlStr += "&_pdv_height=" + height.intValue();
        }

        // The scale format is sent only together with the display-scale flag, and only when it is
        // not empty.
        if (displayScale != null) {
            urlStr += "&_pdv_display_scale=" + displayScale.booleanValue();
            if (format != null && format.length() > 0) {
                urlStr += "&_pdv_ds1_sclfm=" + format;
            }
        }

        if (orientation != null) {
            urlStr += "&_pdv_orientation=" + orientation;
        }

        if (enhanced != null) {
            urlStr += "&_pdv_enhanced=" + enhanced;
        }
        if (skin != null) {
            urlStr += "&_pdv_skin=" + skin;
        }

        if (colorStyle != null) {
            urlStr += "&_pdv_color_style=" + colorStyle;
        }

        if (autoGhosting != null) {
            urlStr += "&_pdv_ghost_inactive_intervals=" +
                autoGhosting.booleanValue();
            // Saturation and brightness changes are sent only when ghosting of inactive intervals
            // is on.
            if ((autoGhosting == Boolean.TRUE) && (gaugePrefs != null)) {
                Float ghostSaturationByF = gaugePrefs.getGhostSaturationBy();
                Float ghostBrightnessByF = gaugePrefs.getGhostBrightnessBy();
                if (ghostSaturationByF != null) {
                    float ghostSaturationBy = ghostSaturationByF.floatValue();
                    // The preference holds a percentage and the URL takes a fraction, so 25
                    // becomes 0.25.
                    ghostSaturationBy = ghostSaturationBy / 100;
                    urlStr +=
                            "&_pdv_decrease_saturation=" + ghostSaturationBy;
                }
                if (ghostBrightnessByF != null) {
                    float ghostBrightnessBy = ghostBrightnessByF.floatValue();
                    ghostBrightnessBy = ghostBrightnessBy / 100;
                    urlStr +=
                            "&_pdv_increase_brightness=" + ghostBrightnessBy;
                }

            }
        }


        return urlStr;
    }



    /**
     * Builds the value and range parameters; it returns an empty string when there is no config.
     */
    public String getPdvParamString() {
        String urlStr = "";
        if (gaugeInfoConfig == null) return urlStr;

        // The value comes from the property named by propId. If that is missing, it comes from the
        // data point's value string, and if that is blank, from its value label. Exceptions from
        // the last two are ignored, so valStr stays at its last value.
        TypedValue val = cDP.getProperty(this.propId);
        String valStr = null;
        if ( val == null ) {
            try {
                valStr = cDP.getValueAsString();
            }
            catch ( Exception ex ) {}
            if ( valStr == null || valStr.trim().length() == 0 ) {
                try {
                    valStr = cDP.getValueLabel();
                }
                catch ( Exception ex ) {}
            }
        }
        else {
            valStr = val.getValueObjectAsString();
        }

        urlStr = urlStr + "&_pdv_ds1_val=" + valStr;
        // A secondary value is sent only when its property differs from the primary one and is
        // present on the data point.
        if ( this.secondaryPropId != null && ! this.secondaryPropId.equals(this.propId) ) {
            val = cDP.getProperty(this.secondaryPropId);
            if ( val != null ) {
                valStr = val.getValueObjectAsString();
                urlStr = urlStr + "&_pdv_ds2_val=" + valStr;
            }
        }

        if (this.interval != null) {
            urlStr = urlStr + "&_pdv_ds1_rangecode=" + this.interval.getClassificationCode();
            int intervalIndx = this.interval.getIntervalIndex();
            // A trailing "&" is added after the range index.
            urlStr = urlStr + "&_pdv_ds1_rangeindex=" + intervalIndx + "&";
            RangeDefinition rangeDef = this.interval.getParentRangeDef();
            boolean isDynamicGauge = false;
            // The gauge counts as dynamic only if the type code equals "dynamic", ignoring case;
            // makePdvRangeParamString then shifts bounds for dynamic gauges.
            if (gaugeAppearanceDef != null) {
                if (gaugeAppearanceDef.getTypeCode().equalsIgnoreCase("dynamic")) {
                    isDynamicGauge = true;
                }
                //If the gaugedef wants formatted interval bounds, pass on the range's range format.
                if (gaugeAppearanceDef.getCanDisplayFormattedIntervalBounds()) {
                    String rangeDisplayFormat = this.range.getRangeDisplayFormat();
                    if (rangeDisplayFormat != null && rangeDisplayFormat.length() > 0) {
                        urlStr = urlStr + "&_pdv_ds1_sclfm=" + rangeDisplayFormat;
                    }
                }
            }
            if (rangeDef != null) {
                List<Interval> ranges = rangeDef.getIntervals();
                int rsize = (ranges != null) ? ranges.size() : 0;
                // Bound strings are parsed with the dashboard default locale, not the viewer's, so
                // stored bounds read the same for every request.
                NumberFormat serverNf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);
                // Each interval of the parent definition adds its own group of parameters in list
                // order: an rs1_id, a data colour when there is an appearance definition, then the
                // bounds and operators. The same parameter names therefore repeat once per
                // interval.
                for (int i=0;ranges != null && (i<rsize); i++) {
                    Interval someInterval = ranges.get(i);
					String code = someInterval.getClassificationCode();
					
					//Add the code for each rangeDef.
					urlStr = urlStr + "&_pdv_rs1_id=" + code;
					
					if (gaugeAppearanceDef != null) {
						// The per-interval config is looked up by the interval's classification
						// code; chooseColor uses it only when the preferences ask for colours
						// defined in the appearance definition.
						GaugeInfoConfig gIC = gaugeAppearanceDef.getGaugeInfoConfig(code);
						String colorStr = chooseColor(someInterval, this.interval, (this.range != null) ? this.range.getDynamicGaugePreferences() : null, gIC);
						
						urlStr = urlStr + "&_pdv_rs1_data_color=" + colorStr;
					}
                    String pdvRange = makePdvRangeParamString(someInterval, 
                                                              isDynamicGauge, 
                                                              serverNf);
                    urlStr = urlStr + pdvRange;
                }
            }
        }

        return urlStr;
    }
    
    /**
     * Picks the colour in this order: the classified interval's own colour; the config's
     * out-of-range colour when the preferences ask for colours from the appearance definition; the
     * preferences' global inactive colour; and finally the interval's own colour. Every result
     * goes through DashboardUtil.urlEncodeUtf8, and null is returned only when someInterval is
     * null.
     */
    private String chooseColor (Interval someInterval, Interval classedInterval, DynamicGaugePreferences prefs, GaugeInfoConfig gIC) {
        // First we check to see if this interval is the active interval.
        // If so, we use the active interval's color
        // No need to go any further
        String colorStr = null;
        // This is an identity comparison, so only the same Interval object held in the field
        // counts as active.
        if (someInterval == this.interval) {
            colorStr = this.interval.getColor();
            return DashboardUtil.urlEncodeUtf8(colorStr);
        }

        // Then we check to see what type of inactive color to show.
        if (prefs != null) {
            Boolean useGADColors = prefs.getUseGADDefinedInactiveColors();
            if (useGADColors == Boolean.TRUE) {
                colorStr = gIC.getGraphicOutOfRangeColor();
                return DashboardUtil.urlEncodeUtf8(colorStr);
            }

            Boolean useGlobalInactiveColor = prefs.getUseGlobalInactiveColor();
            if (useGlobalInactiveColor == Boolean.TRUE) {
                colorStr = prefs.getGlobalInactiveColor();
                return DashboardUtil.urlEncodeUtf8(colorStr);
            }
        }
        
        //For someInterval objects, use their actual color.
        if (someInterval != null) {
             colorStr = someInterval.getColor(); 
             return DashboardUtil.urlEncodeUtf8(colorStr);
        }
        return null;
    }
    
    /**
     * Produces the lb, ub, lbop and ubop parameters for one interval, followed by a trailing "&".
     * Missing bounds are sent as empty values.
     */
    private String makePdvRangeParamString(Interval interval, boolean isDynamicGauge, NumberFormat serverNf) {
        String rangeStr = "";
        
        String lB = interval.getLowerBound();
        lB = (lB != null) ? lB : "";
        String uB = interval.getUpperBound();
        uB = (uB != null) ? uB : "";
        // For dynamic gauges, an exclusive lower bound and an inclusive upper bound are each moved
        // to the next larger double. For example, an exclusive lower bound of 10 becomes
        // 10.000000000000002 and an inclusive upper bound of 20 becomes 20.000000000000004. The
        // operators below still report the interval's original inclusiveness.
        if (isDynamicGauge) {
            if (!interval.getLowerBoundInclusive() && lB.length() > 0) {
                lB = String.valueOf(ChoiceFormat.nextDouble(DashboardUtil.convertStringToDouble(serverNf, lB)));
            }
            if (interval.getUpperBoundInclusive() && uB.length() > 0) {
                uB = String.valueOf(ChoiceFormat.nextDouble(DashboardUtil.convertStringToDouble(serverNf, uB)));
            }
        }
        rangeStr = rangeStr + "&_pdv_rs1_lb=" + lB;
        rangeStr = rangeStr + "&_pdv_rs1_ub=" + uB;
        // An inclusive bound maps to LE and an exclusive or unset bound maps to LT, for the lower
        // and the upper bound alike.
        if (interval.getLowerBoundInclusive() == Boolean.TRUE) {
            rangeStr = rangeStr + "&_pdv_rs1_lbop=" + "LE";
        } else {
            rangeStr = rangeStr + "&_pdv_rs1_lbop=" + "LT";
        }
        if (interval.getUpperBoundInclusive() == Boolean.TRUE) {
            rangeStr = rangeStr + "&_pdv_rs1_ubop=" + "LE";
        } else {
            rangeStr = rangeStr + "&_pdv_rs1_ubop=" + "LT";
        }
        rangeStr = rangeStr + "&";
        return rangeStr;
    }

    public String getStyle() {
        // Without a config this returns null even when a style was set locally; the colour, view
        // template and message getters follow the same rule.
        if (gaugeInfoConfig == null)
            return null;

        return (style != null) ? style : gaugeInfoConfig.getStyle();
    }

    /**
     * Gets the GaugeAppearanceDef's name.
     *
     * @param locale the locale to use.
     *
     * @return the name or null if there is no GaugeAppearanceDef set.
     */
    public String getGaugeDefName(Locale locale) {
        return gaugeAppearanceDef != null ? gaugeAppearanceDef.getName(locale) :
            null;
    }

    /**
     * Returns false when there is no appearance definition.
     */
    public boolean displayValueLabelAsText() {
        return (gaugeAppearanceDef != null) ?
            gaugeAppearanceDef.getDisplayValueLabelAsText() : false;
    }

    public String getColor() {
        if (gaugeInfoConfig == null)
            return null;

        return (color != null) ? color : gaugeInfoConfig.getColor();
    }

    public String getTextColor() {
        if (gaugeInfoConfig == null)
            return null;

        return gaugeInfoConfig.getTextColor();
    }

    public String getGraphicColor() {
        if (gaugeInfoConfig == null)
            return null;

        return gaugeInfoConfig.getGraphicColor();
    }
    
    public String getGraphicInRangeColor() {
        if (gaugeInfoConfig == null)
            return null;

        return gaugeInfoConfig.getGraphicInRangeColor();
    }
    
    public String getGraphicOutOfRangeColor() {
        if (gaugeInfoConfig == null)
            return null;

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
    
    public HyperlinkTemplate getHyperlinkTemplate() {
        // On the first call without a local template, the config's template is cloned into the
        // field, so later calls and getHyperlink use that same copy.
        if (this.linkTemplate != null) return this.linkTemplate;
        if (gaugeInfoConfig == null) return null;
    	HyperlinkTemplate fixedLinkTemplate = gaugeInfoConfig.getHyperlinkTemplate();
    	if (fixedLinkTemplate != null) this.linkTemplate = (HyperlinkTemplate)fixedLinkTemplate.clone();
    	return this.linkTemplate;
    }
    
    /**
     * getHyperlink reads the field directly. The config's template is therefore used only after
     * getHyperlinkTemplate or setHyperlinkTemplate has filled the field. returnLink must be
     * non-null whenever a template and a resolver are present.
     */
    public Hyperlink getHyperlink(DashboardContext ctx, ReturnHyperlink returnLink) {
		logger.debug("getHyperlink linkTemplate: " + this.linkTemplate);
		if (this.linkTemplate != null && this.linkResolver != null) {
			this.hyperlink = this.linkResolver.resolveLink(this.linkTemplate, this.paramResolver, returnLink.getUrl(),
							  returnLink.getLabel(), returnLink.getTooltip(),
							  ctx);
		}
		return this.hyperlink;
	}
    
    public void setInterval(Interval interval) {
    	this.interval = interval;
    }
    
    public Interval getInterval() {
    	return this.interval;
    }
    
    /**
     * Returns false when there is no range or the range has no dynamic preferences.
     */
    public boolean getDisplayScale() {
        if (range != null) {
            DynamicGaugePreferences dynPrefs = range.getDynamicGaugePreferences();
            if (dynPrefs != null)
                return dynPrefs.getDisplayScale();
        }
        return false;
    }

    /**
     * Collects one mark for each interval's lower bound that is not null, plus the upper bound of
     * the last interval in list order. Strings are parsed with Double's own syntax, not a locale.
     * Returns null when there is no interval, no interval list, or no numeric lower bound.
     */
    public List<FormattedIntervalBound> getFormattedIntervalBounds() {
        if (this.interval == null)
            return null;

        RangeDefinition rangeDef = this.interval.getParentRangeDef();
        List<FormattedIntervalBound> intervalBounds =
            new ArrayList<FormattedIntervalBound>();

        List<Interval> intervals = rangeDef.getIntervals();
        if (intervals == null)
            return null;

        Iterator<Interval> itor = intervals.iterator();
        Interval someInterval = null;
        Double someLowerBound = null;
        Double minBound = null;
        Double maxBound = null;
        while (itor.hasNext()) {
            someInterval = itor.next();
            String boundStr = someInterval.getLowerBound();
            if (boundStr == null) {
                continue;
            }

            try {
                someLowerBound = new Double(boundStr);
                double boundD = someLowerBound.doubleValue();

                // The first numeric bound starts both the minimum and the maximum; later bounds
                // only widen them.
                minBound = (minBound == null) ? new Double(boundD) : minBound;
                maxBound = (maxBound == null) ? new Double(boundD) : maxBound;

                double minBoundD = minBound.doubleValue();
                double maxBoundD = maxBound.doubleValue();
                minBound = (boundD < minBoundD) ? new Double(boundD) : minBound;
                maxBound = (boundD > maxBoundD) ? new Double(boundD) : maxBound;
            } catch (NumberFormatException nfe) {
                // do nothing
            } catch (Exception ex) {
                // this is just in case we can get passed our dodgy data!
            }

            if (someLowerBound != null) {
                FormattedIntervalBound bound =
                    makeIntervalBound(this.range, someLowerBound);
                intervalBounds.add(bound);
            }
        }

        // Then do the upper bound of the last interval...
        if ((minBound == null) || (maxBound == null))
            return null;
        
        // someInterval is the last interval iterated, whether or not its lower bound was numeric.
        // If its upper bound parses, it replaces maxBound for scaling; otherwise the largest lower
        // bound stays the maximum.
        String someUpperBoundStr = someInterval.getUpperBound();
        try {
            Double someUpperBound = new Double(someUpperBoundStr);
            FormattedIntervalBound bound =
                makeIntervalBound(this.range, someUpperBound);
            intervalBounds.add(bound);
            maxBound = someUpperBound;
        } catch (NumberFormatException nfe) {
            // do nothing
        } catch (Exception ex) {
            // this is just in case we can get passed our dodgy data!
        }
        
        // Positions are the offset from the minimum divided by the span; for bounds 50, 100 and
        // 150 they are 0, 0.5 and 1. A zero span sets no position.
        double scale = maxBound.doubleValue() - minBound.doubleValue();
        for (FormattedIntervalBound someBound : intervalBounds) {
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
     * Creates a mark for the bound and adds a label only when the range's preferences turn on the
     * display scale and give a numeric SASFormat name other than "NONE". Otherwise the mark keeps
     * only its raw value. A null bound yields null, and rs must not be null.
     */
    private FormattedIntervalBound makeIntervalBound(Range rs, Double someBound) {
        if (someBound == null)
            return null;

        FormattedIntervalBound bound = new FormattedIntervalBound(someBound);
        String displayFormat = null;
        DynamicGaugePreferences dynPrefs = rs.getDynamicGaugePreferences();
        if (dynPrefs != null && dynPrefs.getDisplayScale())
            displayFormat = dynPrefs.getRangeFormat();

        if (displayFormat != null && !"NONE".equals(displayFormat) &&
            displayFormat.length() > 0) {
            SASFormat sasFormat = SASFormat.getInstance(displayFormat);
            if (sasFormat != null && sasFormat.isNumericFormat()) {
                String label = sasFormat.format(someBound);
                bound.setFormattedIntervalBound(label);
            }
        }

        return bound;
    }

    public Range getRange() {
        return this.range;
    }
}
