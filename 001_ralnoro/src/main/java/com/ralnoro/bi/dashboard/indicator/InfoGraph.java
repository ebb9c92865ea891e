/*
 * Builds the address of an indicator's graph, either as a published entry's URL, as a configured
 * URL resolved against the dashboard root, or as a PDV request URL whose query string carries the
 * title, axis formats, gauge ranges, group-by fields and one numbered set of values per classified
 * data point. The graph is produced either synchronously, through getUrl/makeUrl, or
 * asynchronously through makeGraphAsynch, which hands the built URL to the PdvManager and keeps
 * the returned request status. Once that status exists, getUrl, getOutputType and
 * getImageMapMarkup answer from it instead of rebuilding the URL.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.model.DataValue;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.param.DashboardParamSet;
import com.ralnoro.bi.dashboard.pdv.AxisFormat;
import com.ralnoro.bi.dashboard.pdv.PdvCall;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.pdv.PdvRequestStatus;
import com.ralnoro.bi.dashboard.pdv.PdvResponse;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.services.publish.EntryInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * The InfoGraph class represents a graph representation of an indicator. The
 * graph is displayed through its URL.
 * </p>
 */
public class InfoGraph {
	/**
	 * Source of every setting read here; several public getters dereference it without a null
	 * check, so only makeUrl and canMakeGraphAsynch tolerate a null config.
	 */
	private InfoGraphConfig config = null;
	private Indicator indicator = null;
	private ClassifiedDataPoint cDP = null;
	private DashboardContext ctx = null;
	private DashboardParamSet paramSet = null;
	private GaugeInfo gI = null;
	private String sortDirection = null;
	private String groupBy = null;
	private String group = null;
	/**
	 * Set only by makeGraphAsynch; while null, getUrl builds the URL itself, and once set, getUrl
	 * returns null until the request reports status 1.
	 */
	private PdvRequestStatus pdvRequestStatus = null;
	/**
	 * Filled in by getPdvParams as portletId.indicatorId.infoGraphId, e.g. "p1.ind2.g3", so
	 * getGraphId returns null until a PDV URL has been built.
	 */
	private String uniqueGraphId = null;

	/*
	 * Constructors
	 */

	public InfoGraph(DashboardContext ctx, InfoGraphConfig config, Indicator indicator) {
		// The parameter set and data point stay null with this constructor.
		this.ctx = ctx;
		this.config = config;
		this.indicator = indicator;
	}

	/**
	 * Delegates to the three-argument constructor, then keeps the parameter set and the classified
	 * data point.
	 */
	public InfoGraph(DashboardContext ctx, InfoGraphConfig config,
			Indicator indicator, DashboardParamSet paramSet, ClassifiedDataPoint cDP) {
		this(ctx,config,indicator);
		this.paramSet = paramSet;
		this.cDP = cDP;
	}
	
	/*
	 * asynch calls
	 */
	public void makeGraphAsynch(){
		// Builds the URL without a sort gauge; if no URL results, nothing is issued and the
		// request status stays null.
		try {
			String url = this.makeUrl(null);
			if ( url == null){
				return;
			}
			PdvCall pdvCall = new PdvCall(url);
			if ( ctx != null){
				pdvCall.setLocale(ctx.getLocale());
			}
			PdvManager pdvMgr = PdvManager.getInstance();
			// From here on getUrl stops building URLs and reports the request's outcome instead.
			this.pdvRequestStatus = pdvMgr.issueAsynchPdvRequest(pdvCall);
			if ( ctx != null){
				HttpServletRequest req = ctx.getHttpServletRequest();
				if ( req != null){
					// Creates the session if needed and stores the call under the request's call
					// key, so a later request in the same session can find it; any Throwable on
					// this path is only logged.
					HttpSession session = req.getSession(true);
					session.setAttribute(this.pdvRequestStatus.getCallKey(),pdvCall);
				}
			}
		} catch (Throwable t){
			Logger.log(this, t);
		}
	}
	
	public String getGraphId() {
		return uniqueGraphId;
	}
	
	/**
	 * True only when the config's asynchronous-load flag is Boolean.TRUE; a null config, a null
	 * flag or false all give false.
	 */
	public boolean canMakeGraphAsynch() {
		if ( config == null){
			return false;
		}
		Boolean b = config.getCanLoadPdvAsync();
		return b == Boolean.TRUE ? true: false;
	}
	
	/**
	 * Reads the group-by property name from the config, or null without a config; getPdvParams
	 * uses both group-by getters to add extra data series.
	 */
	public String getColumnGroupBy(){
		return config != null ? config.getGroupByProperty("COLUMN_GROUP_BY") : null;
	}
	
	public String getRowGroupBy(){
		return config != null ? config.getGroupByProperty("ROW_GROUP_BY") : null;
	}
	
	/**
	 * A response from an asynchronous request decides the type: HTML when it is to be shown in an
	 * iframe, otherwise an image.
	 */
	public String getOutputType() {
		if ( this.pdvRequestStatus != null){
			PdvResponse response = this.pdvRequestStatus.getPdvResponse();
			if (response != null){
				boolean displayInIframe = response.displayInIframe();
				if (displayInIframe){
					return "INFO_GRAPH_OUTPUT_TYPE_HTML";
				} else {
					return "INFO_GRAPH_OUTPUT_TYPE_IMAGE";
				}
			}
		}
		// Without an asynchronous response the configured output type applies.
		return config.getOutputType();
	}
	
	public Integer getWidth() {
		return config.getWidth();
	}
	
	public Integer getHeight() {
		return config.getHeight();
	}
	
	/**
	 * 
	 * @return the URL of this graph.
	 */
	public String getUrl(){
		// Builds with no sort gauge, so data points are ordered by the first gauge of the PDV
		// handler.
		return getUrl(null);
	}
	/**
	 * Returns markup only after the asynchronous request reached status 1 and has a response; in
	 * every other case null.
	 */
	public String getImageMapMarkup() {
		String markup = null;
		if ( this.pdvRequestStatus != null){
			int status = this.pdvRequestStatus.getStatus();
			// 1 means the request is complete
			if ( status == 1){
				PdvResponse response = this.pdvRequestStatus.getPdvResponse();
				if ( response != null){
					return response.getImageMapMarkup();					
				}
			}
		}
		return markup;
	}

	/**
	 * With an asynchronous request pending (status other than 1) this returns null; once complete
	 * it returns the URL recorded by the request rather than a freshly built one.
	 */
	public String getUrl(String sortGaugeId){
		String url = null;
		if ( this.pdvRequestStatus != null){
			int status = this.pdvRequestStatus.getStatus();
			// no URL until the asynchronous request is complete
			if ( status != 1){
				return url;
			} else {
				url = this.pdvRequestStatus.getCallUrl();
				return url;
			}
		} else {
			url = this.makeUrl(sortGaugeId);
			return url;
		}
	}
	
	/**
	 * <p>
	 * This method will create the url for the specified info graph object,
	 * with the data points ordered by the specified sort gauge.
	 * </p>
	 * 
	 * @return String representing the HTTP URL of this graph.
	 */
	public String makeUrl(String sortGaugeId) {
		// Without a config there is nothing to build and null is returned.
		String url = null;
		if (config == null) {
			return url;
		}
		String sourceType = config.getSourceType();
		try {
			// A channel source resolves a published entry by channel and lookup name and uses that
			// entry's URL as is.
			if ("channel".equals(sourceType)) {
				String channel = config.getChannel();
				String name = config.getLookupName();
				DashboardServices svcs = DashboardServices.getInstance();
				EntryInterface entry = (EntryInterface) svcs
						.getPublishedObject(this.ctx, channel, name, null);
				if (entry != null) {
					url = entry.getURL();
					if ( url != null){
						// Percent-encodes the first "/#" so the hash is sent as part of the path
						// rather than read as a URL fragment.
						url = url.replaceFirst("/#", "/%23");
					}
				}

				return url;
			} else {
				// Unless PDV parameters are to be appended, the configured URL is used directly
				// after being resolved against the dashboard root.
				if (config.getAppendPdvParams() != Boolean.TRUE ){
					url = config.getUrl();
					// Resolution example with a root of "/app/": "/BIDashboard/x.jsp" becomes
					// "/app/x.jsp", "/x.jsp" becomes "/app/x.jsp", "app/x.jsp" becomes
					// "/app/x.jsp", "x.jsp" becomes "/app/x.jsp"; URLs starting with "http" or
					// already with the root are kept.
					if (url.startsWith("/BIDashboard/")) {
						url = this.ctx.getDashboardRoot()
								+ url
										.substring("/BIDashboard/".length());
					} else if (!url.startsWith("http")
							&& !url.startsWith(this.ctx.getDashboardRoot())) {
						if (url.startsWith("/")) {
							url = this.ctx.getDashboardRoot() + url.substring(1);
						} else if (url.startsWith(this.ctx.getDashboardRoot()
								.substring(1))) {
							url = "/" + url;
						} else {
							url = this.ctx.getDashboardRoot() + url;
						}
					}
					// check for SSO credentials
					if ( (url != null) && (url.length() > 0) &&( (url.indexOf("?")!=-1 ) &&  (url.indexOf("SBIP")!=-1 ) )){
						// Only a URL that already has a query string and contains "SBIP" gets the
						// SSO parameters and login credentials added.
						String ssoStr = DashboardUtil.getSsoParamString(this.ctx);
						String credStr = DashboardUtil
								.getLoginCredentials(this.ctx);
						// Guarantees a separator before appending, so "a?b=1" becomes "a?b=1&" but
						// "a?b=1&" is left alone.
						url = url.endsWith("&") ? url : url + "&";
						url = url + ssoStr + credStr;
					}
					return url;
				}
				
				// PDV branch: the URL is assembled from an empty string, so with no handler id it
				// starts directly with the SSO parameters.
				url = "";
				String pdvHandlerId = config.getPdvHandlerId();
				if ( pdvHandlerId != null){
					if ( config.getPdvHandlerId() != null ){
						// add a "_pdv_handler" parameter for SAS PDV.
						// The "_pdv_handler" parameter is followed by the ID
						// of the configured PDV handler.
						if ( config.getCanLoadPdvAsync() == Boolean.TRUE ){
							// Asynchronous form: the result is only a parameter string such as
							// "&_pdv_handler=H&" followed by the configured arguments, since the
							// PdvManager issues the call.
							url += "&_pdv_handler=" + config.getPdvHandlerId() + "&";
							// add any manually specified URI arguments
							String configedUrl = config.getUrl();
							if ( configedUrl != null){
								url = url +  configedUrl + "&";
							}
						} else {
							// add any manually specified URI arguments
							String configedUrl = config.getUrl();
							// Synchronous form: a configured URL such as "pdv?a=1" gives
							// "pdv?a=1&&_pdv_handler=H&"; with no configured URL the default
							// "pdv?" is used, giving "pdv?&_pdv_handler=H&".
							if ( configedUrl != null){
								url = configedUrl + "&";
							}
							url = (url.length() == 0 ? "pdv?" : url );
							url += "&_pdv_handler=" + config.getPdvHandlerId() + "&";
						}
					} else {
						url = config.getUrl() + "&";
					}
				}
				// add SSO credentials
				String ssoStr = DashboardUtil.getSsoParamString(this.ctx);
				// The SSO string is appended as returned; the width and height parameters follow
				// directly after it.
				url = url + ssoStr;

				Integer widthI = config.getWidth();
				if (widthI != null) {
					url = url + "_pdv_width=" + widthI.intValue() + "&";
				}
				Integer heightI = config.getHeight();
				if (heightI != null) {
					url = url + "_pdv_height=" + heightI.intValue() + "&";
				}

				// Data point parameters are appended only for PDV handlers that ask for them,
				// ordered by the given sort gauge.
				if (config.getAppendPdvParams() == Boolean.TRUE){
					url += getPdvParams(sortGaugeId);
				}
				// Same "/BIDashboard/" prefix replacement as the direct branch, applied to the
				// assembled PDV URL.
				if (url.startsWith("/BIDashboard/")) {
					url = this.ctx.getDashboardRoot()
							+ url
									.substring("/BIDashboard/".length());
				}
				return url;
			}
		} catch (Exception e) {
			// If we get an error, log to the server log and continue
			Logger.log(this, e);
			return url;
		}

	}

	/**
	 * Assembles the PDV query parameters in a fixed order: title, graph id, axis formats, gauge
	 * ranges, group-by names, data series declarations, then per-point values. On an exception the
	 * string built up to that point is returned.
	 */
	private String getPdvParams(String sortGaugeId){
		String pdvParamStr = "";
		try {
			String pdvHandlerId = config.getPdvHandlerId();
			PdvManager pdvMgr = PdvManager.getInstance();
			PdvHandlerConfig pdvConfig= pdvMgr.getPdvHandlerConfig(pdvHandlerId);
			ArrayList gaugeIdList = null;
			if (pdvConfig != null){
				gaugeIdList = pdvConfig.getGaugeRoleList();
			}
			// The first gauge role of the handler is the primary gauge: it is the default sort
			// order and supplies each point's interval.
			String gaugeId = null;
			if ( gaugeIdList != null && gaugeIdList.size() > 0){
				GraphGaugeRole someGaugeRole = (GraphGaugeRole)gaugeIdList.get(0);
				gaugeId = someGaugeRole != null ? someGaugeRole.getGaugeId() : null;
			}
			GaugeView gV = indicator.getGaugeView(gaugeId);
			GaugeView sortGV = indicator.getGaugeView(sortGaugeId);
			// An unknown or null sort gauge id falls back to the primary gauge view.
			sortGV = sortGV != null ? sortGV : gV;
			
			// get datapoints ordered by the sort gauge
			List dpList = null;
			dpList = indicator.getOrderedDataPointsByGauge(sortGV);

			// get data series properties
			ArrayList dataSeriesProps = config.getDataSeriesSourceRoleProperties();
			
			config.getWidth();
			config.getHeight();
			
			// append _pdv_title parameter
			String title = getTitle();
			// The title gets the group as a prefix when grouping is set, or "." when the config
			// has no name.
			pdvParamStr += "_pdv_title=" + DashboardUtil.urlEncodeUtf8(title) +"&";
			
			// append _pdv_graph_id 
			String portletId = ctx.getPortletId();
			String indicatorId = this.indicator.getConfigId();
			String infoGraphId = this.config.getId();
			// Side effect: this is the id later returned by getGraphId.
			uniqueGraphId = portletId + "." + indicatorId + "." + infoGraphId;
			pdvParamStr += "_pdv_graph_id=" + DashboardUtil.urlEncodeUtf8(uniqueGraphId) + "&";
			
			// append axis format parameters
			ArrayList formatList = config.getAxisFormats();
			// Each axis format adds an id/value pair in list order, so the receiver can pair them
			// by position.
			if ( formatList != null){
				Iterator formatAxisItor = formatList.iterator();
				while ( formatAxisItor.hasNext()){
					AxisFormat axisFormat = (AxisFormat)formatAxisItor.next();
					String id = axisFormat.getId();
					String format = axisFormat.getFormat();
					pdvParamStr += "_pdv_axis_format_id=" + DashboardUtil.urlEncodeUtf8(id) +"&";
					pdvParamStr += "_pdv_axis_format_value=" + DashboardUtil.urlEncodeUtf8(format) +"&";					
				}
			}

			// append auxiliary parameters for each gauge
			for ( int gVIndx=0; gaugeIdList != null && gVIndx < gaugeIdList.size(); gVIndx++){
				// Each gauge role adds its range parameters numbered from 1 in role order, so the
				// first role is range 1 and the second is range 2.
				GraphGaugeRole gaugeRole = (GraphGaugeRole)gaugeIdList.get(gVIndx);
				String someGaugeId = gaugeRole.getGaugeId();
				GaugeView someGV = indicator.getGaugeView(someGaugeId);
				
				// append intervals for each gauge
				String pdvRangeStr = indicator.getPdvRangeParamString(someGV, null,gVIndx+1);
				if ( pdvRangeStr != null){
					pdvParamStr += pdvRangeStr;
				}
				
			}

			// get group by settings
			String columnGroupBy = getColumnGroupBy();
			// The group-by property ids are sent even when null; their meta names decide below
			// whether they become extra data series.
			String rowGroupBy = getRowGroupBy();
			ModelMetaData mMD = indicator.getModelMetaData();
			String columnGroupByField = mMD.getPropertyMetaName(columnGroupBy);
			String rowGroupByField = mMD.getPropertyMetaName(rowGroupBy);
			
			pdvParamStr += "_pdv_col_groupby=" + DashboardUtil.urlEncodeUtf8(columnGroupBy) +"&";
			pdvParamStr += "_pdv_row_groupby=" + DashboardUtil.urlEncodeUtf8(rowGroupBy) +"&";

			
			mMD.getMappedPropertyIds();
			// append data series elements
			
			// first append the dataset metanames
			if ( dataSeriesProps != null)	{
				// append the data series property meta names
				Iterator itor = dataSeriesProps.iterator();
				// Declares one metaname/id/name-field/role set per data series that names a
				// property; roles without a property are skipped here and in the value loop,
				// keeping both in step.
				while ( itor.hasNext()){
					GraphDataSeriesRole dataSeriesRole = (GraphDataSeriesRole) itor.next();
					String propRole = dataSeriesRole.getId();
					String propId = dataSeriesRole.getDataSeriesProperty();
					if ( propId != null){
						String propMetaName = mMD.getPropertyMetaName(propId);
						String metaNameForName = mMD.getPropertyMetaNameForNameField(propId);
						pdvParamStr += "_pdv_ds_metaname=" + DashboardUtil.urlEncodeUtf8(propMetaName) +"&";
						pdvParamStr +="_pdv_ds_metaname_id=" + DashboardUtil.urlEncodeUtf8(propId) +"&";
						pdvParamStr +="_pdv_ds_metaname_for_name=" + DashboardUtil.urlEncodeUtf8(metaNameForName) +"&";
						pdvParamStr +="_pdv_ds_role=" + DashboardUtil.urlEncodeUtf8(propRole) +"&";
						
					}
				}
				
				// append the metaName for the column group property if necessary
				if ( columnGroupByField != null){
					// Column and row group-by fields are declared after the data series, in the
					// same order their values are later appended.
					pdvParamStr += "_pdv_ds_metaname=" + DashboardUtil.urlEncodeUtf8(columnGroupByField) +"&";
					pdvParamStr +="_pdv_ds_metaname_id=" + DashboardUtil.urlEncodeUtf8(columnGroupBy) +"&";
				}
				
				// append the metaName for the row group property if necessary
				if ( rowGroupByField != null){
					pdvParamStr += "_pdv_ds_metaname=" + DashboardUtil.urlEncodeUtf8(rowGroupByField) +"&";
					pdvParamStr +="_pdv_ds_metaname_id=" + DashboardUtil.urlEncodeUtf8(rowGroupBy) +"&";
				}

				// The link and link-target series are declared last, matching the order of the
				// values appended per data point.
				pdvParamStr += "_pdv_ds_metaname=_link&";
				pdvParamStr +="_pdv_ds_metaname_id=_link&";
				
				pdvParamStr += "_pdv_ds_metaname=_link_target&";
				pdvParamStr +="_pdv_ds_metaname_id=_link_target&";
			}			
			
			// now append the values of the datasets.
			if (dpList != null) {
				// Per-point values are numbered _pdv_ds1, _pdv_ds2, and so on, restarting at 1 for
				// every data point, in the same order as the declarations above.
				for (int i=0; i < dpList.size();i++){
					ClassifiedDataPoint cDP = (ClassifiedDataPoint)dpList.get(i);
					//
					// get the interval for this gauge so we can advertise a range
					// of values.
					//
				    if (cDP != null) {
					    // Points with no gauge info for the primary gauge are left out entirely.
					    GaugeInfo gI = cDP.getGaugeInfoByGaugeId(gaugeId);
					    if (gI != null) {	
							int intervalIndx = gI.getIntervalIndex();
					        Interval interval = gI.getInterval();
							String rangeCode = null;
							rangeCode = interval != null ? interval.getClassificationCode(): null;
							
							// Example: two data series plus a column group-by give indexes 1 and 2
							// for the series and 3 for the group value; a link would then take 4
							// and its target 5.
							int propsIndx = 1;
							// append the property values for the data series
							if ( dataSeriesProps != null) {
								for (int secI=0; secI < dataSeriesProps.size();secI++){
									GraphDataSeriesRole dataSeriesRole = (GraphDataSeriesRole)dataSeriesProps.get(secI);
									String propId = dataSeriesRole.getDataSeriesProperty();
									if ( propId != null){
										DataValue dataSeriesDV = cDP.getProperty(propId);
										// Only data series values carry the interval index;
										// group-by and link values use the three-parameter form
										// without it.
										String dataSeriesParamStr =  makePdvParamString(dataSeriesDV, rangeCode, intervalIndx,propsIndx);
										if ( dataSeriesParamStr != null){
											pdvParamStr += dataSeriesParamStr;
											propsIndx++;
										}
									}
								}
							}

							// The group-by value is read with the property id, while the field
							// check above used its meta name.
							if ( columnGroupByField != null){
								DataValue dataSeriesDV = cDP.getProperty(getColumnGroupBy());
								String dataSeriesParamStr =  makePdvParamString(dataSeriesDV, rangeCode,propsIndx);
								if ( dataSeriesParamStr != null){
									pdvParamStr += dataSeriesParamStr;
									propsIndx++;
								}
							}

							if ( rowGroupByField != null){
								DataValue dataSeriesDV = cDP.getProperty(getRowGroupBy());
								String dataSeriesParamStr =  makePdvParamString(dataSeriesDV, rangeCode,propsIndx);
								if ( dataSeriesParamStr != null){
									pdvParamStr += dataSeriesParamStr;
									propsIndx++;
								}
							}

							// check for a hyperlink
							Hyperlink link = cDP.getHyperlink();
							// A link target is sent only when the link also has a URL.
							if ( link != null){
								String linkStr = link.getUrl();
								String linkTarget = link.getTarget();
								if ( linkStr != null){
									// Link values have no range code, so their rangecode parameter
									// is sent empty.
									String linkParamStr = makePdvParamString("_link", linkStr, null, propsIndx);
									if ( linkParamStr != null){
										pdvParamStr += linkParamStr;
										propsIndx++;
									}
									if ( linkTarget != null){
										String linkTargetParamStr = makePdvParamString("_link_target", linkTarget, null, propsIndx);
										if ( linkTargetParamStr != null){																				
											pdvParamStr += linkTargetParamStr;
											propsIndx++;
										}
									}
								}
							}
						}

				    	}
					}
				}
		} catch (Exception e ){
			Logger.log(this,e);
		}

		return pdvParamStr;
	}


	/**
	 * Adds the interval index to the value, name and range code set, e.g. index 2 and interval 3
	 * end with "_pdv_ds2_rangeindex=3&".
	 */
	private String makePdvParamString(DataValue dV, String rangeCode,
			int intervalIndx, int indx) {
		String str = "";
		str = makePdvParamString(dV, rangeCode,indx);
		str += "_pdv_ds" + indx + "_rangeindex=" + intervalIndx + "&";
		return str;
	}

	/**
	 * A null data value gives empty name and value parameters rather than omitting them.
	 */
	private String makePdvParamString(DataValue dV, String rangeCode, int indx) {
		String nameStr = null;
		String valStr = null;
		if ( dV != null){
			nameStr = dV.getNameLabel();
			valStr = dV.getValueObjectAsString();
		}
		return makePdvParamString(nameStr, valStr, rangeCode, indx);
	}

	/**
	 * Nulls are turned into empty strings first, so all three parameters are emitted each time;
	 * with index 2, value " 10 ", name "Sales" and code "HI" the result is
	 * "_pdv_ds2_val=10&_pdv_ds2_name=Sales&_pdv_ds2_rangecode=HI&", with each value URL-encoded.
	 */
	private String makePdvParamString(String nameStr, String valStr, String rangeCode, int indx) {
		String paramStr = "";
		nameStr = nameStr == null ? "" : nameStr;
		valStr = valStr == null ? "" :valStr;
		rangeCode = rangeCode == null ? "" : rangeCode;
		
		// make the _pdv_ds1_val=000 parameter
		if ( valStr != null){
			// Value and name are trimmed before encoding; the range code is not trimmed.
			valStr = valStr.trim();
			paramStr += "_pdv_ds"+indx+ "_val=" + DashboardUtil.urlEncodeUtf8(valStr) + "&";
		}
		
		// make the _pdv_ds1_name=000 parameter
		if (nameStr != null){
			nameStr = nameStr.trim();
			paramStr += "_pdv_ds"+indx+ "_name=" + DashboardUtil.urlEncodeUtf8(nameStr) + "&";
		}
		
		// make the _pdv_ds1_rangecode=000 parameter
		if ( rangeCode != null){
			paramStr += "_pdv_ds"+indx+ "_rangecode=" + DashboardUtil.urlEncodeUtf8(rangeCode) + "&";
		}
		return paramStr;
	}
	

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;	
	}
	
	public String getSortDirection(){
		return sortDirection;
	}

	/**
	 * Uses the config name, prefixed with the group and a space only when both groupBy and group
	 * are set; a null name gives ".".
	 */
	public String getTitle(){
		String title = config.getName();
		if ( title != null ){
			title = (groupBy != null && group != null ) ? group + " " + title : title;
		} else {
			title = ".";
		}
		return title;
	}

}
