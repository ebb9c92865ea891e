/*
 * Wraps a DataPoint together with the GaugeInfos it was classified against. The constructor
 * indexes those GaugeInfos by gauge, property and table column id, then gives each one a link
 * parameter resolver built for this point and a reference back to it. Labels, message, text color,
 * image, class code and hyperlink come from the first GaugeInfo in the list, the primary one. With
 * no gauges, labels fall back to the wrapped point's value and the hyperlink to one resolved once
 * in the constructor from the indicator's template. Ids, values, properties and comparisons pass
 * straight to the wrapped point.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ReturnHyperlink;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkParamResolverImpl;
import com.ralnoro.bi.dashboard.link.LinkResolver;
import com.ralnoro.bi.dashboard.model.CompareNotPossibleException;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.pdv.SasGraphicsUtil;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.text.SASFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A ClassifiedDataPoint wraps a DataPoint that has possibly been compared to the ranges for a set of
 * GaugeInfos with which it has then been associated.  It overrides many methods of DataPoint
 * to provide information that depends on those GaugeInfos.
 *
 */
public class ClassifiedDataPoint implements Classifiable, DataPoint  {

	private static Logger logger = Logger.getLogger(ClassifiedDataPoint.class);

	private DataPoint dp;
	private List<GaugeInfo> gaugeInfoList;
	/**
	 * The three maps are filled once in makeGaugeInfoMaps; when two GaugeInfos share an id, the
	 * later one in the list wins.
	 */
	private Map<String,GaugeInfo> gaugeInfosByGaugeId  = new HashMap<String,GaugeInfo>();
	private Map<String,GaugeInfo> gaugeInfosByPropId = new HashMap<String,GaugeInfo>();
	private Map<String,GaugeInfo> gaugeInfosByTableColumnId = new HashMap<String,GaugeInfo>();
	private DashboardContext ctx;
	private LinkResolver linkResolver = null;
	/**
	 * Set only in the constructor, when there are no gauges and both a template and a resolver are
	 * present.
	 */
	private Hyperlink _link = null;

	public ClassifiedDataPoint (DataPoint dp, List<GaugeInfo> gaugeInfos, Indicator indicator, DashboardContext ctx, LinkResolver linkResolver) {
		this.dp = dp;
		this.ctx = ctx;
		this.linkResolver = linkResolver;
		makeGaugeInfoMaps(gaugeInfos);
		// Runs after the maps are built, and passes this point to each GaugeInfo before the
		// constructor has finished.
		setLinkResolvers(gaugeInfos, indicator, ctx, linkResolver);
		
		//for hyperlinks with no gauges
		if(gaugeInfos==null || gaugeInfos.size()==0) {
			// Any exception here, including one from a missing indicator config, is only logged as
			// a warning and leaves _link null.
			try {
				//get hyperlink template
				HyperlinkTemplate hpt = indicator.getIndicatorConfig().getHyperlinkTemplate();
				
				ReturnHyperlink returnLink = new ReturnHyperlink(ctx);
				
				//create hyperlink parameter resolver (for a data point)
				LinkParamResolverImpl paramResolver = new LinkParamResolverImpl(this,null, indicator, ctx);
				
				// Without a template or a resolver no link is built, and getHyperlink returns null
				// for a point with no gauges.
				if(hpt!=null && linkResolver!=null) {
					//resolve the hyperlink
					_link = linkResolver.resolveLink(hpt, paramResolver, returnLink.getUrl(), returnLink.getLabel(), returnLink.getTooltip(), ctx);
				}
			}catch(Exception eee) {
				logger.warn("Unable to process hyperlink for indicator " + indicator.getName());
			}
		}
	}
	
	public LinkResolver getLinkResolver() {
		return linkResolver;
	}
	
	public HyperlinkTemplate getHyperlinkTemplate() {
		GaugeInfo gI = getPrimaryGaugeInfo();
		return gI != null ?  gI.getHyperlinkTemplate() : null;
	}
	
	public Hyperlink getHyperlink() {
		GaugeInfo gI = getPrimaryGaugeInfo();
		// With a primary gauge, the link is requested from that gauge on each call with a new
		// ReturnHyperlink; otherwise the constructor's _link is returned.
		return gI != null ?  gI.getHyperlink(ctx, new ReturnHyperlink(ctx)) : _link;
	}

	public String getHyperlinkUrl() {
		Hyperlink link = getHyperlink();
		return link != null ? link.getUrl(): null;
	}
	
	public String getHyperlinkTarget() {
		Hyperlink link = getHyperlink();
		return link != null ? link.getTarget(): null;
	}
	
	
	/**
	 * Both labels come from getPrimaryProperty, so they follow the primary gauge's property when
	 * it exists.
	 */
	public String getValueLabel() {
		TypedValue tV = getPrimaryProperty();
		return tV != null ? tV.getValueLabel():null;
	}
	
	public String getNameLabel() {
		TypedValue tV = getPrimaryProperty();
		return tV != null ? tV.getNameLabel():null;
	}

	public List<String> getPropertyIds() {
		return dp.getPropertyIds();
	}
	
	public String getMessage() {
		GaugeInfo gI = getPrimaryGaugeInfo();
		return gI != null ? gI.getMessage() : null;
	}

	public String getValueLabelColor() {
		GaugeInfo gI = getPrimaryGaugeInfo();
		return gI != null ? gI.getTextColor() : null;
	}

	public String getPropertyLabel(String key) {
		TypedValue prop = dp.getProperty(key);
		return prop != null? prop.getValueLabel():null;
	}

	public String getPropertyNameLabel(String key) {
		TypedValue prop = dp.getProperty(key);
		return prop != null? prop.getNameLabel():null;
	}

	public GaugeInfo getPrimaryGaugeInfo() {
		return getGaugeInfo(0);
	}


	public GaugeInfo getGaugeInfo(int indx) {
		GaugeInfo gI = null;

		// Out-of-range or negative indexes give null rather than throwing: with two gauges, index
		// 2 or -1 returns null.
		if(gaugeInfoList != null && gaugeInfoList.size() > indx && indx >= 0) {
			gI = gaugeInfoList.get(indx);
		}

		return gI;
	}

	public GaugeInfo getGaugeInfoByProperty(String key) {
		return gaugeInfosByPropId.get(key);
	}

	public GaugeInfo getGaugeInfoByTableColumnId(String key) {
		return gaugeInfosByTableColumnId.get(key);
	}
	
	public GaugeInfo getGaugeInfoByGaugeId(String key) {
		// Logs the wrapped point and the key at debug level on every lookup.
		logger.debug("getting gauge info, dp: "+ this.dp+", key: "+key);
		return gaugeInfosByGaugeId.get(key);
	}
	
	/**
	 * Methods that access the core DataPoint
	 */
	public String getId() {
		return dp.getId();
	}

	public String getGroup() {
		return dp.getGroup();
	}

	public TypedValue getValue() {
		return dp.getValue();
	}
	
	/**
	 * Uses the primary gauge's property id; if there is no gauge or the point lacks that property,
	 * the point's own value is returned instead.
	 */
	public TypedValue getPrimaryProperty() {
		GaugeInfo gI = getGaugeInfo(0);
		if (gI == null) return getValue();
		TypedValue tV = getProperty(gI.getPropId());
		return tV != null ? tV : getValue();
	}

	public String getValueAsString() {
		return dp.getValueAsString();
	}
	public String getImageUrl() {
		GaugeInfo gI = getPrimaryGaugeInfo();
		return gI != null ? gI.getImage() : null;
	}

	public String getPrimaryClassificationCode() {
		GaugeInfo gI = getPrimaryGaugeInfo();
		return gI != null ? gI.getCode():null;
	}

	public TypedValue getProperty(String name) {
		return dp.getProperty(name);
	}

	public String getPropertyValueLabel(String id) {
		TypedValue prop = getProperty(id);
		return prop != null ? prop.getValueLabel() : null;
	}

	/**
	 * Maps the format name to a SAS format, validates it, and applies it in the default dashboard
	 * locale after parsing the property's value as a Double. Without a format it returns the
	 * property's value label, and for an unknown property it returns null.
	 */
	public String getFormattedValueLabel(String id, String format) {
		SASFormat sasformat = null;
		TypedValue prop = getProperty(id);
		if (prop == null) return null;
        String value = prop.getValueObjectAsString();
        if (format != null) {
        	format = FormatDescriptors.getMappedSASFormat(format);
        	format = SasGraphicsUtil.validateFormatString(format);
        	sasformat = SASFormat.getInstance(format, DashboardUtil.DEFAULT_LOCALE);
        }

		if (sasformat != null) {
            // A null or blank value formats to an empty string instead of being parsed; a
            // non-numeric value makes Double.valueOf throw NumberFormatException.
            if (value == null || value.trim().equals(""))
                value = "";
            else {
                value = sasformat.format(Double.valueOf(value));
            }
		}
		else
			value = prop.getValueLabel();

		return value;
	}
	
	public String getHyperlinkUrl(String propId) {
		return dp.getHyperlinkUrl(propId);
	}
	/**
	 * getMappedPropertyIds() returns the property Ids that have mapped hyperlinks
	 */
    public List<String> getMappedPropertyIds() {
        return dp.getMappedPropertyIds();
    }

	public int compareTo(Object o) throws CompareNotPossibleException {
		return dp.compareTo(o);
	}
	public int comparePropertyTo(String name, Object o) throws CompareNotPossibleException {
		return dp.comparePropertyTo(name, o);
	}
	public GaugeInfo modifyGaugeInfo(GaugeInfo gI) {
		return dp.modifyGaugeInfo(gI);
	}

	/**
	 * setLinkResolvers() gives each GaugeInfo a DataPoint specific LinkParamResolver
	 */
	private void setLinkResolvers(List<GaugeInfo> gIs, Indicator indicator, DashboardContext ctx, LinkResolver linkResolver) {
		// A null list is ignored; an empty list loops zero times.
		if(gIs==null) return;
		Iterator<GaugeInfo> itor = gIs.iterator();
		while(itor.hasNext()) {
			GaugeInfo gI = itor.next();
			TypedParamResolver pR = new LinkParamResolverImpl(this, gI, indicator, ctx);
			gI.setLinkResolver(linkResolver, pR);
			gI.setClassifiedDataPoint(this);
		}
	}
	
	private void makeGaugeInfoMaps(List<GaugeInfo> newGaugeInfos) {
		gaugeInfoList = newGaugeInfos;
		// With a null list the maps stay empty, and getGaugeInfo returns null for any index.
		if(gaugeInfoList == null) return;
        Iterator<GaugeInfo> itor = gaugeInfoList.iterator();
        while(itor.hasNext()) {
        	GaugeInfo gI = itor.next();
        	String gaugeId = gI.getGaugeId();
        	String propId = gI.getPropId();
        	String tableColumnId = gI.getTableColumnId();
        	// Null ids are skipped, so a GaugeInfo without a table column id can be reached only
        	// by its other ids or by its index.
        	if(gaugeId != null) gaugeInfosByGaugeId.put(gaugeId, gI);
        	if(propId != null) gaugeInfosByPropId.put(propId, gI);
        	if(tableColumnId != null) gaugeInfosByTableColumnId.put(tableColumnId, gI);
        }
		
	}

	public long getDataPointSize() {
		return dp.getDataPointSize();
	}

	public boolean equals(Object o) {
		throw new IllegalStateException("Equals method for ClassifiedDataPoint is not yet implemented");
	}
}
