package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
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
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A graph belonging to an <code>Indicator</code>, rendered through a published
 * channel entry or a PDV request.
 */
public class InfoGraph
{
    private static Logger logger = Logger.getLogger(InfoGraph.class);
    private InfoGraphConfig config = null;
    private Indicator indicator = null;
    private boolean isThumbnail = false;
    private String style = "ColorStyleDefault";
    private DashboardContext ctx = null;
    private TableConfig tableConfig = null;
    private Object sparkFilterVal = null;
    private String sparkColId = null;
    private String groupBy = null;
    private String group = null;
    /**
     * This is set by makeGraphAsynch. While it is non-null, getUrl, getOutputType and
     * getImageMapMarkup rely on it.
     */
    private PdvRequestStatus pdvRequestStatus = null;
    /**
     * This is set as a side effect of getPdvParams.
     */
    private String uniqueGraphId = null;

    /**
     * This constructor creates a new InfoGraph for use with indicators that have spark lines.
     * @param ctx Dashboard context with which to associate this InfoGraph.
     * @param config InfoGraphConfig for this InfoGraph.
     * @param indicator The indicator that uses this InfoGraph.
     * @param isThumbnail True if this plot should be a thumbnail.
     * @param style Graph color style to use.
     * @param tableConfig Model table configuration data
     * @param sparkFilterVal Filter value used to select point values that are used for each sparkline.
     * @param sparkColId The id of the table column whose property supplies the spark line values.
     */
    public InfoGraph(DashboardContext ctx, InfoGraphConfig config, Indicator indicator, boolean isThumbnail, String style,
                     TableConfig tableConfig, Object sparkFilterVal, String sparkColId)
    {
        this.ctx = ctx;
        this.config = config;
        this.indicator = indicator;
        this.isThumbnail = isThumbnail;
        this.style = style;
        this.tableConfig = tableConfig;
        this.sparkFilterVal = sparkFilterVal;
        this.sparkColId = sparkColId;
    }
    /**
     * This constructor creates a new InfoGraph for an indicator.
     * @param ctx Dashboard context with which to associate this InfoGraph.
     * @param config InfoGraphConfig for this InfoGraph.
     * @param indicator The indicator that uses this InfoGraph.
     * @param isThumbnail True if this plot should be a thumbnail.
     * @param style Graph color style to use.
     */
    public InfoGraph(DashboardContext ctx, InfoGraphConfig config, Indicator indicator, boolean isThumbnail, String style)
    {
        this.ctx = ctx;
        this.config = config;
        this.indicator = indicator;
        this.isThumbnail = isThumbnail;
        this.style = style;
    }
    /**
     * This constructor creates a new non-thumbnail InfoGraph with the default color style.
     * @param ctx Dashboard context with which to associate this InfoGraph.
     * @param config InfoGraphConfig for this InfoGraph.
     * @param indicator The indicator that uses this InfoGraph.
     * @param paramSet Not used.
     * @param cDP Not used.
     */
    public InfoGraph(DashboardContext ctx, InfoGraphConfig config, Indicator indicator, DashboardParamSet paramSet,
                    ClassifiedDataPoint cDP)
    {
        // paramSet and cDP are ignored. This builds a non-thumbnail graph with the default color
        // style.
        this(ctx, config, indicator, false, "ColorStyleDefault");
    }
    
    /**
     * This method issues an asynchronous request for this info-graph's PDV data.
     */
    public void makeGraphAsynch()
    {
        try
        {
            // makeUrl(null) means no sort gauge is given, so the first gauge's view is used.
            String url = makeUrl(null);
            if(url == null)
            {
                return;
            }
            PdvCall pdvCall = new PdvCall(url);
            PdvManager pdvMgr = PdvManager.getInstance();
            pdvRequestStatus = pdvMgr.issueAsynchPdvRequest(pdvCall);
            // Keep the PdvCall in the session under its call key
            if(ctx != null)
            {
		        HttpServletRequest req = ctx.getHttpServletRequest();
		        if(req != null)
		        {
		            // getSession(true) creates a session if none exists. The PdvCall is stored
		            // under the status call key for later lookup.
		            HttpSession session = req.getSession(true);
		            session.setAttribute(pdvRequestStatus.getCallKey(), pdvCall);
		        }
            }
        }
        catch(Throwable t)
        {
            // Any Throwable is logged and swallowed. pdvRequestStatus keeps whatever was assigned
            // before the failure.
            logger.error(t);
        }
    }
    
    /**
     * Returns a unique identifier for this graph
     * @return String Info-graph id
     */
    public String getGraphId()
    {
        return this.uniqueGraphId;
    }
    
    /**
     * This method returns true if and only if the InfoGraph can make an asynchronous PDV call.
     * @return true iff the InfoGraph can make an asynchronous PDV call.
     */
    public boolean canMakeGraphAsynch()
    {
        if(config == null)
        {
            return false;
        }
        Boolean b = config.getCanLoadPdvAsync();
        // This is a reference comparison with Boolean.TRUE, so null or FALSE gives false.
        return b == Boolean.TRUE;
    }
    
    /**
     * Gets the columnGroupBy property id. 
     * @return column group by id
     */
    public String getColumnGroupBy()
    {
        // The key selects the column group-by property from the config. It is null without a
        // config.
        return config != null ? config.getGroupByProperty("COLUMN_GROUP_BY") : null;
    }
    /**
     * Gets the rowGroupBy property id.
     * @return row group by id.
     */
    public String getRowGroupBy()
    {
        // The key selects the row group-by property from the config. It is null without a config.
        return config != null ? config.getGroupByProperty("ROW_GROUP_BY") : null;
    }
    
    /**
     * This method returns <code>INFO_GRAPH_OUTPUT_TYPE_HTML</code> if the 
     * output type is determined to be HTML and returns 
     * <code>INFO_GRAPH_OUTPUT_TYPE_IMAGE</code> otherwise.
     * @return <code>INFO_GRAPH_OUTPUT_TYPE_HTML</code> if the 
     * output type is determined to be HTML;<code>INFO_GRAPH_OUTPUT_TYPE_IMAGE</code> otherwise.
     */
    public String getOutputType()
    {
        // If a PDV response is available, it decides between HTML and image output;
        // otherwise the configured output type is used.
        if(pdvRequestStatus != null)
        {
            PdvResponse response = pdvRequestStatus.getPdvResponse();
            if(response != null)
            {
                boolean displayInIframe = response.displayInIframe();
                if(displayInIframe)
                {
                    return "INFO_GRAPH_OUTPUT_TYPE_HTML";
                }
                else
                {
                    return "INFO_GRAPH_OUTPUT_TYPE_IMAGE";
                }
            }
        }
        return config.getOutputType().getText();
    }
    
    public Integer getWidth()
    {
        // Width and height come from the owning indicator and may be null. In that case makeUrl
        // leaves out the size parameters.
        return this.indicator.getWidth();
    }
    public Integer getHeight()
    {
        return this.indicator.getHeight();
    }
    
    /**
     * This method returns the InfoGraph URL.
     * @return The InfoGraph URL.
     */
    public String getUrl()
    {
        return getUrl(null);
    }
    
    public String getImageMapMarkup()
    {
        // Image map markup is returned only when the request is complete and a response exists.
        if((pdvRequestStatus != null) && (pdvRequestStatus.getStatus() == PdvRequestStatus.REQUEST_COMPLETE))
        {
            PdvResponse response = pdvRequestStatus.getPdvResponse();
            if(response != null)
            {
                return response.getImageMapMarkup();
             }
        }
        return null;
    }
    public String getUrl(String sortGaugeId)
    {
        // Once an asynchronous request exists, its call URL is used instead of building one.
        if(pdvRequestStatus != null)
        {
            int status = pdvRequestStatus.getStatus();
            // Any status other than 1 gives null, and a new URL is not built in that case.
            if(status != 1)
            {
                return null;
            }
            return pdvRequestStatus.getCallUrl();
        }
        return makeUrl(sortGaugeId);
    }
    public String makeUrl(String sortGaugeId)
    {
        // Returns null when there is no config.
        String url = null;
        if(config != null)
        {
            String sourceType = config.getSourceType(); // EntryInterface or PDV
            try
            {
                if("channel".equals(sourceType))
                {
                    String channel = config.getChannel();
                    String name = config.getLookupName();
                    DashboardServices svcs = DashboardServices.getInstance();
                    EntryInterface entry = (EntryInterface)svcs.getPublishedObject(ctx, channel, name, null);
                    if(entry != null)
                    {
                        url = entry.getURL();
                        if(url != null)
                        {
                            // In a regex '#' matches itself, so only the first "/#" is replaced.
                            // For example, "app/#view" becomes "app/%23view".
                            url = url.replaceFirst("/#", "/%23");
                            return url;
                        }
                    }
                    return url;
                }
                // It's a pdv
                else if(config.getAppendPdvParams() != Boolean.TRUE)
                {
                    // Plain URL without PDV parameters
                    url = config.getUrl();
                    if(url != null)
                    {
                        if(url.startsWith("/BIDashboard/"))
                        {
                            // The "/BIDashboard/" prefix is swapped for the dashboard root. For
                            // example, "/BIDashboard/x.jsp" becomes the root followed by "x.jsp".
                            url = ctx.getDashboardRoot() + url.substring("/BIDashboard/".length());
                        }
                        else if(!(url.startsWith("http")) && !(url.startsWith(ctx.getDashboardRoot())))
                        {
                            // A leading "/" is dropped before the root is prepended, so "/x.jsp"
                            // becomes the root followed by "x.jsp".
                            if(url.startsWith("/"))
                            {
                                url = ctx.getDashboardRoot() + url.substring(1);
                            }
                            else if(url.startsWith(ctx.getDashboardRoot().substring(1)))
                            {
                                url = "/" + url;
                            }
                            else
                            {
                                url = ctx.getDashboardRoot() + url;
                            }
                        }
                    }
                    // SSO and login parameters are added only to URLs that already have a query
                    // string and contain "SBIP". A trailing "&" is ensured first so the parameters
                    // join the query.
                    if((url != null) && (url.length() > 0) && (url.indexOf("?") != -1) && (url.indexOf("SBIP") != -1))
                    {
                        // This is a SBIP-based URL
                        String ssoStr = DashboardUtil.getSsoParamString(ctx);
                        String credStr = DashboardUtil.getLoginCredentials(ctx);
                        url = url.endsWith("&") ? url : url + "&";
                        url = url + ssoStr + credStr;
                    }
                    return url;
                }
                // From here the URL is built by concatenation. Each piece ends in "&" so the next
                // parameter can follow directly.
                url = "";
                // Route the request through the PDV handler, if one is configured
                String pdvHandlerId = config.getPdvHandlerConfig().getId();
                if(pdvHandlerId != null)
                {
                    // Asynch call
                    if(config.getCanLoadPdvAsync() == Boolean.TRUE)
                    {
                        // An asynchronous URL begins with the handler parameter, and the
                        // configured URL follows it. For example, handler h with URL "pdv?a=1"
                        // gives "&_pdv_handler=h&pdv?a=1&".
                        url = url + "&_pdv_handler=" + pdvHandlerId + "&";
                        String configedUrl = config.getUrl();                        
                        if(configedUrl != null)
                        {
                            // And include the original PDV url if it was specified
                            url = url + configedUrl + "&";
                        }
                    }
                    else
                    {
                        // Synch call
                        String configedUrl = config.getUrl();
                        if(configedUrl != null)
                        {
                            url = configedUrl + "&";
                        }
                        // For a synchronous call with no configured URL, "pdv?" is used. For
                        // example, handler h gives "pdv?&_pdv_handler=h&".
                        url = (url.length() == 0 ? "pdv?" : url) + "&_pdv_handler=" + pdvHandlerId + "&";
                    }
                }
                else
                {
                    // With no handler id, the configured URL is used directly, followed by "&".
                    url = config.getUrl() + "&";
                }
                
                // SBIP params
                String ssoStr = DashboardUtil.getSsoParamString(ctx);
                url = url + ssoStr;

                Integer widthI = this.indicator.getWidth();
                if(widthI != null)
                {
                    url += "_pdv_width=" + widthI.intValue() + "&";
                }
                Integer heightI = this.indicator.getHeight();
                if(heightI != null)
                {
                    url += "_pdv_height=" + heightI.intValue() + "&";
                }
                url += "_pdv_thumbnail=" +   this.isThumbnail + "&";
                url += "_pdv_color_style=" +   this.style + "&";

                // Locale
                Locale l = null;
                if(ctx != null)
                {
                    l = ctx.getLocale();
                }
                if(l == null)
                {
                    l = DashboardUtil.DEFAULT_LOCALE;
                }
                url += "_pdv_locale=" + l.toString() + "&";
                // PDV parameters
                if(config.getAppendPdvParams() == Boolean.TRUE)
                {
                    url = url + getPdvParams(sortGaugeId);
                }
                // Resolve the default context path against the dashboard root
                if(url.startsWith("/BIDashboard/"))
                {
                    url = ctx.getDashboardRoot() + url.substring("/BIDashboard/".length());
                }

                return url;
            }
            catch(Exception e)
            {
                // On failure the URL as built so far is returned, which may be "" or partly built.
                logger.error(e);
            }
        }
        return url;
    }
    private String getPdvParams(String sortGaugeId)
    {
        StringBuilder pdvParamStr = new StringBuilder();
        try
        {
            // Get the first gaugeId in the PDV config
            PdvManager pdvMgr = PdvManager.getInstance();
            PdvHandlerConfig pdvConfig = pdvMgr.getPdvHandlerConfig(this.config.getPdvHandlerConfigLocation());
            List<GraphGaugeRole> gaugeIdList = null;
            if(pdvConfig != null)
            {
                gaugeIdList = pdvConfig.getGaugeRoleList();
            }
            String gaugeId = null;
            if((gaugeIdList != null) && (gaugeIdList.size() > 0))
            {
                // Only the first gauge role's id is kept. It picks the default gauge view and the
                // gauge info used for the range code and index of every point.
                GraphGaugeRole someGaugeRole = gaugeIdList.get(0);
                gaugeId = someGaugeRole != null ? someGaugeRole.getGaugeId() : null;
            }
            
            GaugeView gV = this.indicator.getGaugeView(gaugeId);
            GaugeView sortGV = this.indicator.getGaugeView(sortGaugeId);
            // If no sortGaugeId is given, or it matches no gauge view, the first gauge's view is
            // used.
            sortGV = (sortGV != null) ? sortGV : gV;
            // Point values are sent in this sorted order, so labels follow the order of the
            // points.
            List dpList = this.indicator.getOrderedDataPoints(); // Any labels should be in the order of the points, so use the sorted order
           
            // Request params and attributes
            // Title
            // Axis formats
            String title = getTitle();
            pdvParamStr.append("_pdv_title=");
            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(title));
            pdvParamStr.append("&");
            
            String portletId = ctx.getPortletId();
            String indicatorId = indicator.getIndicatorLocation().getKey();
            String infoGraphId = config.getId();
            // uniqueGraphId is set only here, so getGraphId returns null until a PDV URL with
            // appended parameters has been built. The id has the form
            // portletId.indicatorKey.infoGraphId.
            uniqueGraphId = portletId + "." + indicatorId + "." + infoGraphId;
            pdvParamStr.append("_pdv_graph_id=");
            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(uniqueGraphId));
            pdvParamStr.append("&");
            
            List<AxisFormat> formatList = this.config.getAxisFormats();
            if(formatList != null)
            {
                Iterator<AxisFormat> formatAxisItor = formatList.iterator();
                while(formatAxisItor.hasNext())
                {
                    AxisFormat axisFormat = formatAxisItor.next();
                    String id = axisFormat.getId();
                    String format = axisFormat.getFormat();
                    pdvParamStr.append("_pdv_axis_format_id=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(id));
                    pdvParamStr.append("&");

                    pdvParamStr.append("_pdv_axis_format_value=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(format));
                    pdvParamStr.append("&");
                }
            }
            // Range params and range target ids for each configured gauge role
            List<String> gaugeViewTargetIds = new ArrayList<String>(); // List of target ids of interest from the gauge views
            // Range parameters are numbered from 1 by the position of the gauge role, so the first
            // role is 1, the second is 2, and so on.
            for(int gVIndx = 0; (gaugeIdList != null) && (gVIndx < gaugeIdList.size()); gVIndx++)
            {
                GraphGaugeRole gaugeRole = gaugeIdList.get(gVIndx);
                String someGaugeId = gaugeRole.getGaugeId();
                GaugeView someGV = this.indicator.getGaugeView(someGaugeId);
                String pdvRangeStr = this.indicator.getPdvRangeParamString(someGV, null, gVIndx+1);
                if(pdvRangeStr != null)
                {
                    pdvParamStr.append(pdvRangeStr);
                }
                
                // Name the range target property of the gauge view
                if((gaugeRole.getAliasProperty() != null) && (gaugeRole.getAliasProperty().trim().length() > 0))
                {
                    continue; // Gauge roles with an alias property get no range target
                }
                String someRangeTarget = this.indicator.getRangeTarget(someGV);
                if(someRangeTarget != null)
                {
                    pdvParamStr.append("_pdv_gv_id=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(someGaugeId));
                    pdvParamStr.append("&");
                    pdvParamStr.append("_pdv_gv_target_id=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(someRangeTarget));
                    pdvParamStr.append("&");
                    // Targets are collected in role order. The per-point loop reads them back in
                    // the same order.
                    gaugeViewTargetIds.add(someRangeTarget);
                }
            }
            // Group bys
            String columnGroupBy = this.getColumnGroupBy();
            String rowGroupBy = this.getRowGroupBy();
            
            // Get meta name for the group by
            ModelMetaData mMD = this.indicator.getModelMetaData();
            // The group-by meta names decide below whether group-by headers and values are
            // emitted.
            String columnGroupByField = mMD.getPropertyMetaName(columnGroupBy);
            String rowGroupByField = mMD.getPropertyMetaName(rowGroupBy);
            pdvParamStr.append("_pdv_col_groupby=");
            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(columnGroupBy));
            pdvParamStr.append("&");
            pdvParamStr.append("_pdv_row_groupby=");
            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(rowGroupBy));
            pdvParamStr.append("&");
            
            // Extended attributes
            List<ExtendedAttribute> extendedAttributes = this.config.getExtendedAttributes();
            if(extendedAttributes != null)
            {
                Iterator<ExtendedAttribute> itor = extendedAttributes.iterator();
                while(itor.hasNext())
                {
                    ExtendedAttribute extendedAttribute = itor.next();
                    if(extendedAttribute.getId() != null)
                    {
                        pdvParamStr.append("_pdv_ext_attribute_id=");
                        pdvParamStr.append(DashboardUtil.urlEncodeUtf8(extendedAttribute.getId()));
                        pdvParamStr.append("&");
                        pdvParamStr.append("_pdv_ext_attribute_value=");
                        pdvParamStr.append(DashboardUtil.urlEncodeUtf8(extendedAttribute.getValue()));
                        pdvParamStr.append("&");
                    }
                }
            }
            mMD.getMappedPropertyIds();
            // Get the data series props. For each prop, get the associated metaname, dataformat and data type.
            List<GraphDataSeriesRole> dataSeriesProps = this.config.getDataSeriesSourceRoleProperties();
            List<GraphDataSeriesRole> categoryProps = this.config.getCategorySourceRoleProperties();
            if(tableConfig != null)
            {
                // These x and y headers come before the other header entries, as the spark x and y
                // values take the first indices of each point.
                pdvParamStr.append("_pdv_ds_metaname=x&_pdv_ds_metaname_id=x&_pdv_ds_metaname_for_name=x&_pdv_ds_role=X_VALUE&_pdv_ds_format=0.0&");
                pdvParamStr.append("_pdv_ds_metaname=y&_pdv_ds_metaname_id=y&_pdv_ds_metaname_for_name=y&_pdv_ds_role=Y_VALUE&_pdv_ds_format=0.0&");
            }
            // The header entries are written in this order: spark x and y, category properties, data series
            // properties, range targets, column group by, row group by, link, link target. The
            // per-point loop below appends values in the same order and skips the same null
            // property ids, so the Nth header lines up with the Nth value of each point. Keep both
            // blocks in step.
            if((dataSeriesProps != null) || (categoryProps != null))
            {
                // Add data series props
                // The properties are specified before any point data
                if(categoryProps != null)
                {
                    Iterator<GraphDataSeriesRole> categoryPropItor = categoryProps.iterator();
                    while(categoryPropItor.hasNext())
                    {
                        GraphDataSeriesRole categoryRole = categoryPropItor.next();
                        String propRole = categoryRole.getId();
                        String propId = categoryRole.getDataSeriesProperty();
                        String propDataFormat = mMD.getPropertyFormat(propId);
                        String propType = mMD.getPropertyType(propId);
                        if(propId != null)
                        {
                            String propMetaName = mMD.getPropertyMetaName(propId);
                            String metaNameForName = mMD.getPropertyMetaNameForNameField(propId);
                            String metaNameForLabel = mMD.getPropertyMetaNameForLabelField(propId);
                            pdvParamStr.append("_pdv_ds_metaname=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propMetaName));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_id=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propId));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_for_name=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(metaNameForName));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_for_label=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(metaNameForLabel));
                            pdvParamStr.append("&");

                            pdvParamStr.append("_pdv_ds_role=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propRole));
                            pdvParamStr.append("&");
                            // Data format
                            pdvParamStr.append("_pdv_ds_format=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propDataFormat));
                            pdvParamStr.append("&");
                            // Data type
                            pdvParamStr.append("_pdv_ds_datatype=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propType));
                            pdvParamStr.append("&");
                        }
                    }
                }
                if(dataSeriesProps != null)
                {
                    Iterator<GraphDataSeriesRole> dataSeriesPropItor = dataSeriesProps.iterator();
                    while(dataSeriesPropItor.hasNext())
                    {
                        GraphDataSeriesRole dataSeriesRole = dataSeriesPropItor.next();
                        String propRole = dataSeriesRole.getId();
                        String propId = dataSeriesRole.getDataSeriesProperty();
                        String propDataFormat = mMD.getPropertyFormat(propId);
                        String propType = mMD.getPropertyType(propId);
                        if(propId != null)
                        {
                            String propMetaName = mMD.getPropertyMetaName(propId);
                            String metaNameForName = mMD.getPropertyMetaNameForNameField(propId);
                            String metaNameForLabel = mMD.getPropertyMetaNameForLabelField(propId);
                            pdvParamStr.append("_pdv_ds_metaname=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propMetaName));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_id=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propId));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_for_name=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(metaNameForName));

                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_for_label=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(metaNameForLabel));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_role=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propRole));
                            pdvParamStr.append("&");
                            // Data format
                            pdvParamStr.append("_pdv_ds_format=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propDataFormat));
                            pdvParamStr.append("&");
                            // Data type
                            pdvParamStr.append("_pdv_ds_datatype=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propType));
                            pdvParamStr.append("&");
                        }
                    }
                }
                // Add gaugeview and gauge view target props, if present
                if(gaugeViewTargetIds != null) 
                {
                    for(String gaugeViewTargetId:gaugeViewTargetIds)
                    {
                        // Null ids are skipped. The per-point loop skips the same ones so indices
                        // stay aligned.
                        if(gaugeViewTargetId != null) // If there isn't a range, there will be no target
                        {
                            String propMetaName = mMD.getPropertyMetaName(gaugeViewTargetId);
                            String propDataFormat = mMD.getPropertyFormat(gaugeViewTargetId);
                            String propType = mMD.getPropertyType(gaugeViewTargetId);
                            
                            pdvParamStr.append("_pdv_ds_metaname=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propMetaName));
                            pdvParamStr.append("&");
                            pdvParamStr.append("_pdv_ds_metaname_id=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(gaugeViewTargetId));
                            pdvParamStr.append("&");
                            // Data format
                            pdvParamStr.append("_pdv_ds_format=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propDataFormat));
                            pdvParamStr.append("&");
                            // Data type
                            pdvParamStr.append("_pdv_ds_datatype=");
                            pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propType));
                            pdvParamStr.append("&");
                        }
                    }
                }
                // Add the column group by info
                if(columnGroupByField != null)
                {
                    String propDataFormat = mMD.getPropertyFormat(columnGroupBy);
                    String propType = mMD.getPropertyType(columnGroupBy);
                    pdvParamStr.append("_pdv_ds_metaname=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(columnGroupByField));
                    pdvParamStr.append("&");
                    pdvParamStr.append("_pdv_ds_metaname_id=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(columnGroupBy));
                    pdvParamStr.append("&");
                    // Data format
                    pdvParamStr.append("_pdv_ds_format=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propDataFormat));
                    pdvParamStr.append("&");
                    // Data type
                    pdvParamStr.append("_pdv_ds_datatype=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propType));
                    pdvParamStr.append("&");
                }
    
                // Add the row group by info
                if(rowGroupByField != null)
                {
                    String propDataFormat = mMD.getPropertyFormat(rowGroupBy);
                    String propType = mMD.getPropertyType(rowGroupBy);
                    pdvParamStr.append("_pdv_ds_metaname=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(rowGroupByField));
                    pdvParamStr.append("&");
                    pdvParamStr.append("_pdv_ds_metaname_id=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(rowGroupBy));
                    pdvParamStr.append("&");
                    // Data format
                    pdvParamStr.append("_pdv_ds_format=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propDataFormat));
                    pdvParamStr.append("&");
                    // Data type
                    pdvParamStr.append("_pdv_ds_datatype=");
                    pdvParamStr.append(DashboardUtil.urlEncodeUtf8(propType));
                    pdvParamStr.append("&");
                }
                
                // Hyperlinks and targets, where available
                pdvParamStr.append("_pdv_ds_metaname=_link&");
                pdvParamStr.append("_pdv_ds_metaname_id=_link&");
                pdvParamStr.append("_pdv_ds_metaname=_link_target&");
                pdvParamStr.append("_pdv_ds_metaname_id=_link_target&");
            }
            
            // Values and labels for individual points 
            if(dpList != null)
            {
                for(int i=0; i < dpList.size(); i++)
                {
                    ClassifiedDataPoint cDP = (ClassifiedDataPoint)dpList.get(i);
                    if(cDP != null)
                    {
                        // Each point numbers its values from 1. Every value group appended for the
                        // point takes the next index, so _pdv_dsN_val, _name, _label and
                        // _rangecode share one N. For example, a point with a spark x and y, one
                        // category and one series gets ds1 to ds4. makePdvParamString never
                        // returns null, so every non-null property used here moves the index on by
                        // one.
                        int propsIndx = 1; // Parameter indices are 1-based
                        
                        // Check for sparklines where these exist, and add the necessary spark y values
                        if(tableConfig != null)
                        {
                            List<GroupByConfig> groupBys = tableConfig.getGroupByConfigs();
                            if(groupBys != null && groupBys.size() > 0)
                            {
                                // The first group by decides which sparkline a row belongs to
                                GroupByConfig groupBy = groupBys.get(0);
                                String sparkFilterProp = groupBy.getGroupByProperty();
                                if(sparkFilterProp != null)
                                {
                                    DataValue dv = cDP.getProperty(sparkFilterProp);
                                    // Points whose first group-by value is not this sparkline's
                                    // filter value are skipped completely. They add no values,
                                    // gauge data or links.
                                    if(dv.getValueObjectAsString().equals(this.sparkFilterVal)) 
                                    {
                                        // This row belongs to the spark line in question, so get the
                                        // corresponding (x,y) pair
                                        TableColumnConfig columnConfig = tableConfig.getColumnConfigForId(this.sparkColId);
                                        if(columnConfig != null)
                                        {
                                            String sparkXProp = tableConfig.getSparkCategoryProperty();
                                            String sparkYProp = columnConfig.getPropertyId();
                                            if(sparkXProp != null)
                                            {
                                                DataValue dataSeriesDV = cDP.getProperty(sparkXProp);
                                                // Spark x and y values are sent with range index 0
                                                // and no range code, and they take the first indices
                                                // of the point.
                                                String dataSeriesParamStr = makePdvParamString(dataSeriesDV, null, 0, propsIndx);
                                                if(dataSeriesParamStr != null)
                                                {
                                                    pdvParamStr.append(dataSeriesParamStr);
                                                    propsIndx++;
                                                }
                                            }
                                            if(sparkYProp != null)
                                            {
                                                DataValue dataSeriesDV = cDP.getProperty(sparkYProp);
                                                String dataSeriesParamStr = makePdvParamString(dataSeriesDV, null, 0, propsIndx);
                                                if(dataSeriesParamStr != null)
                                                {
                                                    pdvParamStr.append(dataSeriesParamStr);
                                                    propsIndx++;
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // This point does not belong to the spark line of interest
                                        continue;
                                    }
                                }
                            }
                            
                        }
                        // Only the gauge info of the first gauge id is used
                        GaugeInfo gI = cDP.getGaugeInfoByGaugeId(gaugeId);
                        Interval interval = null;
                        String rangeCode = null;
                        int intervalIndx = 0;
                        // With no gauge info for that id, the point is sent with an empty range
                        // code and range index 0.
                        if(gI != null)
                        {
                            intervalIndx = gI.getIntervalIndex();
                            interval = gI.getInterval();
                            rangeCode = interval != null ? interval.getClassificationCode() : null;
                        }
                        // Add category props with the range code and range index of the first gauge
                        if(categoryProps != null)
                        {
                            for(int secI = 0; secI < categoryProps.size(); secI++)
                            {
                                GraphDataSeriesRole categoryRole = categoryProps.get(secI);
                                String propId = categoryRole.getDataSeriesProperty();
                                if(propId != null)
                                {
                                    DataValue dataSeriesDV = cDP.getProperty(propId);
                                    String dataSeriesParamStr = makePdvParamString(dataSeriesDV, rangeCode, intervalIndx, propsIndx);
                                    if(dataSeriesParamStr != null)
                                    {
                                        pdvParamStr.append(dataSeriesParamStr);
                                        propsIndx++;
                                    }
                                }
                            }
                        }
                        // Add data series props with the range code and range index of the first gauge
                        if(dataSeriesProps != null)
                        {
                            for(int secI = 0; secI < dataSeriesProps.size(); secI++)
                            {
                                GraphDataSeriesRole dataSeriesRole = dataSeriesProps.get(secI);
                                String propId = dataSeriesRole.getDataSeriesProperty();
                                if(propId != null)
                                {
                                    DataValue dataSeriesDV = cDP.getProperty(propId);
                                    String dataSeriesParamStr = makePdvParamString(dataSeriesDV, rangeCode, intervalIndx, propsIndx);
                                    if(dataSeriesParamStr != null)
                                    {
                                        pdvParamStr.append(dataSeriesParamStr);
                                        propsIndx++;
                                    }
                                }
                            }
                        }
                        // Add gauge view target data to the data points, with the range code but no range index
                        if(gaugeViewTargetIds != null) 
                        {
                            for(int secI = 0; secI < gaugeViewTargetIds.size(); secI++)
                            {
                                String gaugeViewTargetId = gaugeViewTargetIds.get(secI);
                                if(gaugeViewTargetId != null) // If there isn't a range, there will be no target
                                {
                                    DataValue dataSeriesDV = cDP.getProperty(gaugeViewTargetId);
                                    String dataSeriesParamStr = makePdvParamString(dataSeriesDV, rangeCode, propsIndx);
                                    if(dataSeriesParamStr != null)
                                    {
                                        pdvParamStr.append(dataSeriesParamStr);
                                        propsIndx++;
                                    }
                                }
                            }
                        }

                        // Add the column group by info, if present, with the range code but no range index
                        if(columnGroupByField != null)
                        {
                            // The property id is read again through the getter. It matches
                            // columnGroupBy from above.
                            DataValue dataSeriesDV = cDP.getProperty(this.getColumnGroupBy());
                            String dataSeriesParamStr = makePdvParamString(dataSeriesDV, rangeCode, propsIndx);
                            if(dataSeriesParamStr != null)
                            {
                                pdvParamStr.append(dataSeriesParamStr);
                                propsIndx++;
                            }
                        }
                        
                        // Add the row group by info, if present, with the range code but no range index
                        if(rowGroupByField != null)
                        {
                            DataValue dataSeriesDV = cDP.getProperty(this.getRowGroupBy());
                            String dataSeriesParamStr = makePdvParamString(dataSeriesDV, rangeCode, propsIndx);
                            if(dataSeriesParamStr != null)
                            {
                                pdvParamStr.append(dataSeriesParamStr);
                                propsIndx++;
                            }
                        }

                        // Hyperlinks and targets, if present
                        Hyperlink link = cDP.getHyperlink();
                        if(link != null)
                        {
                            String linkStr = link.getUrl();
                            String linkTarget = link.getTarget();
                            if(linkStr != null)
                            {
                                // Link values are sent with no range code, and the URL serves as
                                // both value and label.
                                String linkParamStr = this.makePdvParamString("_link", linkStr, linkStr, null, propsIndx);
                                if(linkParamStr != null)
                                {
                                    pdvParamStr.append(linkParamStr);
                                    propsIndx++;
                                }
                                // A link target is sent only when the link has a URL.
                                if(linkTarget != null)
                                {
                                    String linkTargetParamStr = this.makePdvParamString("_link_target", linkTarget, linkTarget, null, propsIndx);
                                    if(linkTargetParamStr != null)
                                    {
                                        pdvParamStr.append(linkTargetParamStr);
                                        propsIndx++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
        }
        catch(Exception e)
        {
            // On failure the parameters built so far are returned. No exception is passed on.
            logger.error(e);
        }
        return pdvParamStr.toString();
    }
    /**
     * Returns the format to be used for a property of an image indicator, which may be empty.
     * @param indicator Indicator of interest.
     * @param propId Property id of interest.
     * @param propRole Role of property of interest
     * @return Format to be used for the property; empty if none applies.
     */
    private String getOverridingFormat(BasicImageIndicator indicator, String propId, String propRole)
    {
        // The order of precedence is: STRING type gives ""; then the indicator's SAS format; then
        // "" for labeled properties without GTML when the display is a KPI table or the role is
        // CATEGORY; then the model data format. Labeled properties without GTML that fall into
        // neither case keep "".
        String propFormat = "";
        // First check for PDV-specific formats
        String sasFormatFromIndicator = indicator.getSasFormatForRole(propRole, propId);
        InfoGraphConfig infoGraphConfig = indicator.getPrimaryInfoGraphConfig();
            ModelMetaData mMD = indicator.getModelMetaData();
            String propType = mMD.getPropertyType(propId);
            String propDataFormat = mMD.getPropertyFormat(propId);
            if((propType != null) && propType.equals("STRING"))
            {
                propFormat = "";
            }
            else if(sasFormatFromIndicator != null)
            {
                propFormat = sasFormatFromIndicator;
            }
            // If the property is a label & we're not using GTML, treat as if there is no original format,
            // so that the actual label values are output and the data format need not be presented
            else if(mMD.hasLabels(propId) && (infoGraphConfig != null) && (infoGraphConfig.usesGtml() == false))
            {
                if(indicator.getDisplayType().equals("sas.bid.indicators.kpiTable"))
                {
                    propFormat = ""; // No PDV format for KPI tables
                }
                else if((propRole != null) && (propRole.equals("CATEGORY")))
                {
                    // Always use original category values for graphs
                    propFormat = "";
                }
            }
            else if(propDataFormat != null)
            {
                propFormat = propDataFormat; // Don't override original format
            }
        return propFormat;
    }
    
    private String makePdvParamString(DataValue dV, String rangeCode, int intervalIndx, int indx)
    {
        String str = makePdvParamString(dV, rangeCode, indx);
        // This adds the interval index to the entry built by the three-argument overload. For
        // example, indx 2 with intervalIndx 3 appends "_pdv_ds2_rangeindex=3&".
        str += "_pdv_ds" + indx + "_rangeindex=" + intervalIndx + "&";
        return str;
    }
    private String makePdvParamString(DataValue dV, String rangeCode, int indx)
    {
        String nameStr = null;
        String valStr = null;
        String labelStr = null;
        if(dV != null)
        {
            nameStr = dV.getNameLabel();
            valStr = dV.getValueObjectAsString();
            if("STRING".equals(dV.getType()))
            {
                // For STRING values the raw value doubles as the label. Other types use the
                // formatted value label.
                labelStr = valStr;
            }
            else
            {
                labelStr = dV.getValueLabel();
            }
        }
        return makePdvParamString(nameStr, valStr, labelStr, rangeCode, indx);
    }
    private String makePdvParamString(String nameStr, String valStr, String labelStr, String rangeCode, int indx)
    {
        String paramStr = "";
        // Null inputs become empty strings, so val, name, label and rangecode are always emitted
        // for the index, even when they are empty.
        nameStr = nameStr == null ? "" : nameStr;
        valStr = valStr == null ? "" : valStr;
        labelStr = labelStr == null ? "" : labelStr;
        rangeCode = rangeCode == null ? "" : rangeCode;
        if(valStr != null)
        {
            valStr = valStr.trim();
            paramStr += "_pdv_ds" + indx + "_val" + "=" + DashboardUtil.urlEncodeUtf8(valStr)+"&";
        }
        if(nameStr != null)
        {
            nameStr = nameStr.trim();
            paramStr += "_pdv_ds" + indx + "_name" + "=" + DashboardUtil.urlEncodeUtf8(nameStr)+"&";
        }
        if(labelStr != null)
        {
            labelStr = labelStr.trim();
            paramStr += "_pdv_ds" + indx + "_label" + "=" + DashboardUtil.urlEncodeUtf8(labelStr)+"&";
        }
        if(rangeCode != null)
        {
            paramStr += "_pdv_ds" + indx + "_rangecode" + "=" + DashboardUtil.urlEncodeUtf8(rangeCode)+"&";
        }
        return paramStr;
    }
    
    public String getPdvCallKey()
    {
        return pdvRequestStatus.getCallKey();
    }
    public String getTitle()
    {
        // A group prefix is added only when both groupBy and group are set. For example, group
        // "East" with name "Sales" gives "East Sales".
        String title = this.config.getName();
        if(title != null)
        {
            if((this.groupBy != null) && (group != null))
            {
                title = group + " " + title;
            }
        }
        else
        {
            // A missing name becomes ".", so the encoded title parameter always has a value.
            title = ".";
        }
        return title;
    }
}
