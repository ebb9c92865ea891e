/*
 * Holds one dashboard indicator's configuration and data model, and turns the model's data points
 * into classified points that carry gauge infos for the views. init stores the config, context,
 * locale, parameter resolver and manager, then fetches the model. load then runs processRanges,
 * which takes the model's data points or, if there are none, builds them from its columns. It
 * checks each point against the configured ranges and records the result in both classedDPMap and
 * classedDPList. The primary-point getters read the first classified point, and the graph, axis,
 * sort and format helpers read the first InfoGraph config. The remaining methods build image,
 * sparkline and data URLs, thumbnail captions and format strings from the same config, context and
 * parameters.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.ClassifiedDataPointComparator;
import com.ralnoro.bi.dashboard.common.DashboardException;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.ReturnHyperlink;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.model.Aggregator;
import com.ralnoro.bi.dashboard.model.BasicDataPointImpl;
import com.ralnoro.bi.dashboard.model.CompareNotPossibleException;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.DataValue;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelCreationException;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.model.ModelNotReadyException;
import com.ralnoro.bi.dashboard.model.ModelTransformer;
import com.ralnoro.bi.dashboard.model.TableConfigAggregator;
import com.ralnoro.bi.dashboard.model.TableConfigModelTransformerImpl;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.MapParamResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.pdv.SasGraphicsUtil;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.GaugeInfoConfig;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeLoadException;
import com.ralnoro.bi.dashboard.remotesvcs.IqData;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.text.SASFormat;

import java.text.ChoiceFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance keeps the state of one indicator for one context: its config, its model, the
 * classified points and the accumulated status and error text. Getters that read classified points
 * return null or empty results until load has run.
 */
public class BasicImageIndicator implements MutableIndicator {

    private static Logger logger = Logger.getLogger(BasicImageIndicator.class);

    /**
     * Context captured by init and used for locale, runtime definition, ranges and hyperlinks; it
     * stays null if init was given a null context.
     */
    private DashboardContext ctx = null;

    /**
     * Model fetched from the indicator manager in init; it is set to null when that fetch throws a
     * DashboardException, in which case processRanges classifies nothing.
     */
    private IndicatorModel model = null;
    /**
     * Configuration passed to init; many methods dereference it without a null check, so init must
     * run before them.
     */
    private IndicatorConfig indicatorConfig = null;
    /**
     * Classified points keyed by id for getDataPoint(String). classifyDataPoint fills it together
     * with classedDPList, so a repeated id keeps only the latest point here while the list keeps
     * both.
     */
    private Map<String, ClassifiedDataPoint> classedDPMap = new HashMap<String, ClassifiedDataPoint>();
    /**
     * Classified points in model order; the first entry is the primary point read by the
     * getPrimary* methods. getOrderedDataPoints sorts this same list in place, which can change
     * the primary point.
     */
    private List<ClassifiedDataPoint> classedDPList = new ArrayList<ClassifiedDataPoint>();

    /**
     * Source of request parameters; width, height and include_allmodelproperties can be overridden
     * through it, and a MapParamResolver's map is copied into every generated URL.
     */
    private ParamResolver paramResolver = null;

    /**
     * When true each data point gets its own range analysis; when false, the lazy mode chosen in
     * load, only the first point is analysed and the others are classified with no gauge infos.
     */
    private boolean classifyAllDataPoints = true;

    /**
     * Supplies the model, range definitions, gauge appearance definitions and default CSS font
     * settings.
     */
    private IndicatorManager indicatorManager = null;

    /**
     * Status read by getIndicatorTemplate: load sets -1 while it runs, 1 on success and -2 on any
     * failure; init sets -3 when the model fetch reports too much data. Any value other than 1
     * selects the error view.
     */
    private int indicatorStatus = 0;
    /**
     * Newline-separated error text appended by init, load and getIndicatorTemplate; nothing in
     * this class clears it, so repeated calls keep adding to it.
     */
    private String errMsg = "";
    /**
     * Passed to every GaugeInfo built in getGaugeInfoForDataPoint.
     */
    private String resourceRootUrl = "";

    /**
     * Locale taken from the context in init, used for names, descriptions, interval names and
     * localized strings; null if init had no context.
     */
    private Locale prefLocale = null;

    /**
     * Family names compared with the result of getDisplayTypeFamily. KPI is tested with startsWith
     * in several places, so KPI_LIST also counts as KPI there.
     */
    public static final String DISPLAY_TYPE_FAMILY_GRAPH = "GRAPH";
    public static final String DISPLAY_TYPE_FAMILY_KPI = "KPI";
    public static final String DISPLAY_TYPE_FAMILY_KPI_LIST = "KPI_LIST";
    public static final String DISPLAY_TYPE_FAMILY_LABEL = "LABEL";
    public static final String DISPLAY_TYPE_FAMILY_TABLE = "TABLE";
    public static final String DISPLAY_TYPE_FAMILY_UNKNOWN = "UNKNOWN";
    public static final String DISPLAY_TYPE_FAMILY_PROMPT = "PROMPT";
    public static final String DISPLAY_TYPE_FAMILY_MOBILE_SPARK = "MOBILE_SPARK";

    /**
     * Delegates to the indicator definition's read check using the context argument, not the
     * stored field; an indicator with no definition counts as unreadable.
     */
    public boolean isValidForUser(DashboardContext ctx) {
        IndicatorDefinition idx = indicatorConfig.getIndicatorDefinition();
        if (idx != null) {
            return idx.isReadAuthorized(ctx);
        } else {
            return false;
        }
    }

    public boolean isEditable() {
        // check to see if the indicator allows editing of its model/views
        // default to false if can't get editable setting from the config
        boolean canEdit = false;
        try {
            canEdit = indicatorConfig.getIndicatorDefinition().getUserCanEditConfig();
        } catch (Exception ex) {
            // ignore exception here
            // will return false if unable to get the edit config from the
            // indicatorConfig
        }
        return canEdit;
    }

    /**
     * Returns null when the definition declares no model config, otherwise the union of metadata
     * across the model. Any exception, such as a null model or a missing definition, is logged and
     * gives null.
     */
    public ModelMetaData getModelMetaData() {
        try {
            if (indicatorConfig.getIndicatorDefinition().getModelConfig() == null) {
                return null;
            } else {
                return model.getUnionOfModelMetaData();
            }
        } catch (Exception e) {
            // ignore exception and return null
            logger.error("error on getModelMetadata(): " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Counts the raw model points, not the classified ones, and gives 0 with no model or no list.
     * A model that reports no points here can still get classified points built from its columns
     * in processRanges.
     */
    public int getNumDataPoints() throws ModelNotReadyException {
        int size = 0;
        if (model != null) {
            List<DataPoint> dataPoints = model.getDataPoints();
            if (dataPoints != null) {
                size = dataPoints.size();
            }
        }
        return size;
    }

    /**
     * The link comes from the primary gauge info, given a ReturnHyperlink built on the stored
     * context; null when nothing is classified yet or the first point has no gauge info.
     */
    public Hyperlink getPrimaryHyperlink() {
        GaugeInfo gI = getGaugeInfo();
        return (gI != null) ? gI.getHyperlink(this.ctx, new ReturnHyperlink(this.ctx)) : null;
    }

    public String getPrimaryHyperlinkUrl() {
        Hyperlink link = getPrimaryHyperlink();
        return (link != null) ? link.getUrl() : null;
    }

    public String getPrimaryHyperlinkTarget() {
        Hyperlink link = getPrimaryHyperlink();
        return (link != null) ? link.getTarget() : null;
    }

    /**
     * Image, message, style and color below all read the primary gauge info in the same way and
     * are null before load has classified a point.
     */
    public String getPrimaryImageUrl() {
        GaugeInfo gI = getGaugeInfo();
        logger.debug("CodeDeclarative: " + gI);
        return (gI != null) ? gI.getImage() : null;
    }

    public String getMessage() {
        logger.debug("getting message");
        GaugeInfo gI = getGaugeInfo();
        logger.debug("CodeDeclarative: " + gI);
        return (gI != null) ? gI.getMessage() : null;
    }

    /**
     * A '_indicator.width' parameter overrides the configured width. Example: a value '320'
     * returns 320 whatever the config says; a value that isn't an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getWidth() {
        if (this.paramResolver != null) {
            String width = this.paramResolver.resolveParameter("_indicator.width");
            if (width != null) {
                return Integer.parseInt(width);
            }
        }
        return indicatorConfig.getWidth();
    }

    /**
     * Same override rule as getWidth, using the '_indicator.height' parameter.
     */
    public int getHeight() {
        if (this.paramResolver != null) {
            String height = this.paramResolver.resolveParameter("_indicator.height");
            if (height != null) {
                return Integer.parseInt(height);
            }
        }
        return indicatorConfig.getHeight();
    }

    public String getName() {
        return indicatorConfig.getName(this.prefLocale);
    }

    /**
     * Searches the primary InfoGraph config in a fixed order: the CATEGORY category role, then the
     * X_VALUE category role, then the X_VALUE data series role, and the first non-null result
     * wins. getGaugeInfoForDataPoint stores this id on every GaugeInfo as its category property.
     */
    public String getCategoryPropertyId() {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return null;
        }

        String categoryProp = infoGraphConfig.getCategoryPropertyForRole("CATEGORY");
        if (categoryProp != null) {
            return categoryProp;
        }

        categoryProp = infoGraphConfig.getCategoryPropertyForRole("X_VALUE");
        if (categoryProp != null) {
            return categoryProp;
        }

        categoryProp = infoGraphConfig.getDataSeriesPropertyForRole("X_VALUE");
        return categoryProp;
    }

    /**
     * Reads the primary point's value for its gauge's category property. STRING values give their
     * raw string and other types their formatted label; null when there is no point, no gauge info
     * or no value.
     */
    public String getPrimaryCategoryPropLabel() {
        String categoryLabel = null;

        ClassifiedDataPoint cDP = getPrimaryDataPoint();
        if (cDP != null) {
            GaugeInfo gI = cDP.getPrimaryGaugeInfo();
            if (gI != null) {
                String categoryProp = gI.getCategoryPropId();
                TypedValue categoryValue = cDP.getProperty(categoryProp);
                if (categoryValue != null) {
                    if ("STRING".equals(categoryValue.getType())) {
                        categoryLabel = categoryValue.getValueObjectAsString();
                    } else {
                        categoryLabel = categoryValue.getValueLabel();
                    }
                }
            }
        }
        return categoryLabel;
    }

    /**
     * First classified point in list order. Because getOrderedDataPoints sorts the same list in
     * place, calling it beforehand can change which point is returned here.
     */
    public ClassifiedDataPoint getPrimaryDataPoint() {
        return (classedDPList.size() > 0) ? classedDPList.get(0) : null;
    }

    public String getPrimaryDataPointPropertyNameLabel(String key) {
        ClassifiedDataPoint cdp = getPrimaryDataPoint();                    // No params, so returns 1st ClassifiedDataPoint, could be on Tabular case..
        return (cdp != null) ? cdp.getPropertyNameLabel(key) : null;
    }

    public String getPrimaryDataPointPropertyLabel(String key) {
        ClassifiedDataPoint dp = getPrimaryDataPoint();
        return (dp != null) ? dp.getPropertyValueLabel(key) : null;
    }

    public String getPrimaryValueLabel() {
        ClassifiedDataPoint cDP = getPrimaryDataPoint();
        return (cDP != null) ? cDP.getValueLabel() : null;
    }

    public String getPrimaryNameLabel() {
        ClassifiedDataPoint cDP = getPrimaryDataPoint();
        return (cDP != null) ? cDP.getNameLabel() : null;
    }

    public GaugeInfo getGaugeInfo() {
        ClassifiedDataPoint cdp = getPrimaryDataPoint();
        return (cdp != null) ? cdp.getPrimaryGaugeInfo() : null;
    }

    /**
     * Map lookup by point id; a null id or an unknown id gives null.
     */
    public ClassifiedDataPoint getDataPoint(String id) {
        if (this.classedDPMap == null || id == null) {
            return null;
        }

        return this.classedDPMap.get(id);
    }

    /**
     * Bounds-checked index into the classified list; a negative or too-large position gives null
     * instead of an exception.
     */
    public ClassifiedDataPoint getDataPoint(int pos) {
        List<ClassifiedDataPoint> points = getDataPoints();
        if (points != null && pos >= 0 && pos < points.size()) {
            return points.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Sorts the classified list itself by the primary InfoGraph's sort field and returns that same
     * list, so the new order stays for later calls, for getPrimaryDataPoint and for
     * getDataPoint(int).
     */
    public List<ClassifiedDataPoint> getOrderedDataPoints() {
        List<ClassifiedDataPoint> dps = getDataPoints();
        String sortField = getSortField();
        String sortDirection = getSortDirection();

        // A missing or empty sort field, or the sentinel id also skipped in
        // getReferencedPropertyIds, keeps the current order.
        if (sortField == null || sortField.equals("") || sortField.equals("NONE_ID_123456789")) {
            // no sort field, keep the original order
        } else if (sortDirection == null || sortDirection.equals("ASCENDING")) {
            // A null direction counts as ascending; any direction other than ASCENDING sorts with
            // the reversed comparator.
            Collections.sort(dps, new ClassifiedDataPointComparator(sortField));
        } else {
            Collections.sort(dps,
                    Collections.reverseOrder(new ClassifiedDataPointComparator(sortField)));
        }

        return dps;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this indicator's state.
     */
    public List<ClassifiedDataPoint> getDataPoints() {
        return this.classedDPList;
    }

    public String getPrimaryDataPointCode() {
        return ""; // not implemented
    }

    public String getDescription() {
        return indicatorConfig.getDescription(this.prefLocale);
    }

    public Map getLinkParamValueMap() {
        return null;
    }

    /**
     * Chooses the JSP for the view. The fixed error page is used when there is no view definition
     * or it names no default template, and a reason is appended to errMsg. The definition's error
     * template is used when load has not ended with status 1. Otherwise the default template is
     * returned.
     */
    public String getIndicatorTemplate() {
        // given the state of this indicator, what template should I return to
        // display this thing?
        logger.debug("indicatorStatus == " + getIndicatorStatus());

        IndicatorViewDefinition indViewDef = indicatorConfig.getIndicatorViewDefinition();
        if (indViewDef == null) {
            ObjectLocation vdLoc = indicatorConfig.getIndicatorViewDefinitionLocation();
            this.errMsg += "No view definition found for: " +
                    ((vdLoc == null) ? "null" : vdLoc.getPath()) + "\n";
            return "/indicator-views/IndicatorError.jsp";
        }

        // Status is checked before the default template, so an unloaded or failed indicator never
        // reaches the missing-template check.
        if (getIndicatorStatus() != 1) {
            return indViewDef.getErrorViewTemplate();
        }

        String template = indViewDef.getDefaultViewTemplate();
        if (template == null) {
            ObjectLocation vdLoc = indicatorConfig.getIndicatorViewDefinitionLocation();
            this.errMsg += "View definition: " + ((vdLoc == null) ? "null"
                    : vdLoc.getPath()) + " doesn't define a view template" + "\n";
            return "/indicator-views/IndicatorError.jsp";
        }
        return template;
    }

    /**
     * Falls back to a fixed text when no error has been recorded.
     */
    public String getErrorMessages() {
        return (this.errMsg.length() == 0) ? "Unknown Error" : this.errMsg; // NON-NLS
    }

    public int getIndicatorStatus() {
        return this.indicatorStatus;
    }

    // begin getPrimaryNameLabelStyle()
    public String getPrimaryNameLabelStyle() {
        // should return a resource id to describe class styles for the name
        // label
        return null;
    }

    // end getPrimaryNameLabelStyle()

    // begin getPrimaryValueLabelStyle()
    public String getPrimaryValueLabelStyle() {
        // should return a resource id to describe class styles for the value
        // label
        GaugeInfo gI = getGaugeInfo();
        return (gI != null) ? gI.getStyle() : null;
    }

    // end getPrimaryValueLabelStyle()

    // begin getValueLabelColor()
    public String getPrimaryValueLabelColor() {
        // should return a css color for the name label
        GaugeInfo gI = getGaugeInfo();
        return (gI != null) ? gI.getColor() : null;
    }

    // end getPrimaryValueLabelColor()

    public InfoGraphConfig getPrimaryInfoGraphConfig() {
        // The first config in the list is the primary one; the sort, category, axis, format and
        // URL methods all read it.
        List<InfoGraphConfig> configs = indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        } else {
            return configs.get(0);
        }
    }

    /**
     * Defaults to no thumbnail and the ColorStyleDefault style.
     */
    public InfoGraph getInfoGraph(String infoGraphId) {
        return getInfoGraph(infoGraphId, false, "ColorStyleDefault");
    }

    public InfoGraph getInfoGraph(String infoGraphId, boolean getThumbnail, String style) {
        return getInfoGraph(infoGraphId, getThumbnail, style, null, null, null);
    }

    /**
     * Returns the first InfoGraph built for the id, or null when no config matches.
     */
    public InfoGraph getInfoGraph(String infoGraphId, boolean getThumbnail, String style,
            TableConfig tableConfig, Object sparkFilterVal, String sparkColId) {
        List<InfoGraph> infoGraphs = getInfoGraphs(infoGraphId, getThumbnail, style, tableConfig,
                sparkFilterVal, sparkColId);

        if (infoGraphs != null && infoGraphs.size() > 0) {
            return infoGraphs.get(0);
        } else {
            return null;
        }
    }

    public List<InfoGraph> getInfoGraphs(String infoGraphId) {
        return getInfoGraphs(infoGraphId, false, "ColorStyleDefault");
    }

    public List<InfoGraph> getInfoGraphs(String infoGraphId, boolean getThumbnail, String style) {
        return getInfoGraphs(infoGraphId, getThumbnail, style, null, null, null);
    }

    /**
     * Scans the configs for the first whose id equals infoGraphId; a null id, an empty config list
     * or no match gives null.
     */
    public List<InfoGraph> getInfoGraphs(String infoGraphId, boolean getThumbnail, String style,
            TableConfig tableConfig, Object sparkFilterVal, String sparkColId) {
        if (infoGraphId == null) {
            return null;
        }
        List<InfoGraphConfig> configs = indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        }
        for (int i = 0; i < configs.size(); i++) {
            InfoGraphConfig infoGraphConfig = configs.get(i);
            String id = infoGraphConfig.getId();

            if (infoGraphId.equals(id)) {
                List<InfoGraph> infoGraphs = getInfoGraphs(this.ctx, infoGraphConfig, getThumbnail,
                        style, tableConfig, sparkFilterVal, sparkColId);
                return infoGraphs;
            }
        }
        return null;
    }

    /**
     * Always returns a one-element list. The graph is started asynchronously when the InfoGraph
     * reports it can be.
     */
    private List<InfoGraph> getInfoGraphs(DashboardContext ctx, InfoGraphConfig infoGraphConfig,
            boolean getThumbnail, String style, TableConfig tableConfig, Object sparkFilterVal,
            String sparkColId) {
        List<InfoGraph> infoGraphs = new ArrayList<InfoGraph>();
        InfoGraph infoGraph = new InfoGraph(ctx, infoGraphConfig, this, getThumbnail, style,
                tableConfig, sparkFilterVal, sparkColId);
        if (infoGraph.canMakeGraphAsynch()) {
            infoGraph.makeGraphAsynch();
        }
        infoGraphs.add(infoGraph);
        return infoGraphs;
    }

    /**
     * Builds an InfoGraph for one classified point from the first config and the indicator's param
     * set; null when there are no configs.
     */
    public InfoGraph getInfoGraph(String infoGraphId, ClassifiedDataPoint cDP) {
        List<InfoGraphConfig> configs = indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        }
        return new InfoGraph(this.ctx, configs.get(0), this,
                this.indicatorConfig.getParamSet(), cDP);
    }

    /**
     * Both gauge view lookups return null when there is no config or no view definition.
     */
    public List<GaugeView> getGaugeViews() {
        if (indicatorConfig == null) {
            return null;
        }

        IndicatorViewDefinition viewDef = indicatorConfig.getIndicatorViewDefinition();
        if (viewDef == null) {
            return null;
        }

        return viewDef.getGaugeViews();
    }

    public GaugeView getGaugeView(String id) {
        if (indicatorConfig == null) {
            return null;
        }

        IndicatorViewDefinition viewDef = indicatorConfig.getIndicatorViewDefinition();
        if (viewDef == null) {
            return null;
        }

        return viewDef.getGaugeView(id);
    }

    /**
     * Target property of the range configured for the gauge view, or null when it has none.
     */
    public String getRangeTarget(GaugeView gV) {
        Range range = getRange(gV);
        if (range == null) {
            return null;
        }

        return range.getTarget();
    }

    /**
     * Builds one InfoGraph per config through getInfoGraph(id), so each uses the default style and
     * no thumbnail. If two configs share an id, both entries come from the first of them.
     */
    public List<InfoGraph> getInfoGraphs() {
        List<InfoGraphConfig> configs = indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        }

        List<InfoGraph> infoGraphs = new ArrayList<InfoGraph>();
        for (int i = 0; i < configs.size(); i++) {
            InfoGraphConfig config = configs.get(i);
            String id = config.getId();
            InfoGraph graph = getInfoGraph(id);
            infoGraphs.add(graph);
        }

        return infoGraphs;
    }

    /**
     * Collects the distinct values of propId across classified points in first-seen order; a
     * non-null scope keeps only points whose group equals it. Uniqueness uses List.indexOf, so
     * equals decides, and points lacking the property add a single null entry.
     */
    public List<DataValue> getUniqueDataProperties(String propId, String scope) {
        List<DataValue> uniqueProps = new ArrayList<DataValue>();
        List<ClassifiedDataPoint> dps = getDataPoints();

        if (dps == null) {
            return null;
        }

        for (ClassifiedDataPoint cDP : dps) {
            if (scope != null && !scope.equals(cDP.getGroup())) {
                continue;
            }

            DataValue dV = cDP.getProperty(propId);
            if (uniqueProps.indexOf(dV) == -1) {
                uniqueProps.add(dV);
            }
        }

        return uniqueProps;
    }

    /**
     * Explicit direction, with no grouping.
     */
    public List<ClassifiedDataPoint> getOrderedDataPointsByGauge(GaugeView gV, String sortDirection) {
        return getOrderedDataPointsByGauge(gV, sortDirection, null, null);
    }

    /**
     * Uses the range's own sort direction. When that is null, the two-argument overload reads the
     * same direction from the range again and returns the in-scope points unsorted.
     */
    public List<ClassifiedDataPoint> getOrderedDataPointsByGauge(GaugeView gV) {
        Range range = getRange(gV);
        if (range == null) {
            return null;
        }

        String direction = range.getSortDirection().getText();
        if (direction == null) {
            return getOrderedDataPointsByGauge(gV, null);
        }

        return getOrderedDataPointsByGauge(gV, direction, null, null);
    }

    /**
     * Grouping, with the direction taken from the range.
     */
    public List<ClassifiedDataPoint> getOrderedDataPointsByGauge(GaugeView gV, String groupByProp, String group) {
        return getOrderedDataPointsByGauge(gV, null, groupByProp, group);
    }

    /**
     * Filters the classified points to those in the gauge view's range scope. With no direction,
     * whether given or from the range, they keep list order and the group filter is not applied.
     * Otherwise each in-scope point goes through placeDataPoint, which both filters by group and
     * sorts by the range target.
     */
    public List<ClassifiedDataPoint> getOrderedDataPointsByGauge(GaugeView gV,
            String sortDirection, String groupByProp, String group) {
        if (this.classedDPList == null) {
            return null;
        }

        Range range = getRange(gV);
        if (range == null) {
            return null;
        }

        // A null argument falls back to the range's sort direction.
        if (sortDirection == null) {
            sortDirection = range.getSortDirection().getText();
        }
        List<ClassifiedDataPoint> retList = new ArrayList<ClassifiedDataPoint>();
        ClassifiedDataPoint someDataPoint;

        if (sortDirection == null) {
            for (int i = 0; i < classedDPList.size(); i++) {
                someDataPoint = classedDPList.get(i);
                if (range.isDataPointInScope(someDataPoint)) {
                    retList.add(someDataPoint);
                }
            }
        } else {
            for (int i = 0; i < classedDPList.size(); i++) {
                someDataPoint = classedDPList.get(i);
                if (range.isDataPointInScope(someDataPoint)) {
                    String propId = range.getTarget();
                    placeDataPoint(retList, someDataPoint, propId, sortDirection,
                            groupByProp, group);
                }
            }
        }

        return retList;
    }

    /**
     * Metadata built from the first in-scope point in the range's own order; null when the view
     * has no range or no point is in scope.
     */
    public ModelMetaData getModelMetaDataByGauge(GaugeView gV) {
        List<ClassifiedDataPoint> dPs = getOrderedDataPointsByGauge(gV, null);
        if (dPs == null || dPs.size() == 0) {
            return null;
        } else {
            return new ModelMetaData(dPs.get(0));
        }
    }

    /**
     * Leaves load free to choose lazy classification.
     */
    public void load(DashboardContext ctx) throws IndicatorLoadException {
        load(ctx, false);
    }

    /**
     * Status goes to -1 first and to 1 only if processing finishes. Each failure sets -2, appends
     * its message to errMsg and is rethrown wrapped in IndicatorLoadException. The method is
     * synchronized, like init, so the two never run at once on one instance.
     */
    public synchronized void load(DashboardContext ctx, boolean classifyRequired)
            throws IndicatorLoadException {
        try {
            this.indicatorStatus = -1;

            // Don't process rules for indicators with no model (null or aka NONE).
            ObjectLocation modelLoc = this.indicatorConfig.getIndicatorModelConfigLocation();
            // Without a model location, or with one marked NONE (exact case here, unlike init's
            // case-insensitive check), range processing is skipped but status still ends at 1.
            if (modelLoc != null && (modelLoc.getCustom() == null ||
                    !modelLoc.getCustom().equals("NONE"))) {

                // for performance reason, will only classify all data points for
                // indicator type that requires it (e.g. table)
                // graph will classify the data points as needed
                this.classifyAllDataPoints = true;
                // classifyRequired forces full classification. Otherwise a kpiTable that
                // aggregates, or any graph family except the scatter plot, switches to lazy mode
                // before processRanges runs.
                if (!classifyRequired) {
                    String displayType = getDisplayType();
                    if (displayType.equals("sas.bid.indicators.kpiTable") &&
                            requiresAggregation()) {
                        this.classifyAllDataPoints = false;

                    } else if (getDisplayTypeFamily().equals(DISPLAY_TYPE_FAMILY_GRAPH) &&
                            !displayType.equals("sas.bid.indicators.scatterPlot")) {
                        this.classifyAllDataPoints = false;
                    }
                }
                processRanges();
            }
            this.indicatorStatus = 1;

        } catch (AnalyzeModelException e) {
            this.indicatorStatus = -2;
            this.errMsg += e.getMessage() + "\n";
            throw new IndicatorLoadException("Indicator didn't load: " + e.getMessage(), e);

        } catch (RangeLoadException e) {
            this.indicatorStatus = -2;
            this.errMsg += e.getMessage() + "\n";
            throw new IndicatorLoadException("Indicator didn't load: " + e.getMessage(), e);
        } catch (ModelNotReadyException e) {
            this.indicatorStatus = -2;
            this.errMsg += e.getMessage() + "\n";
            throw new IndicatorLoadException("Indicator didn't load: " + e.getMessage(), e);
        } catch (Throwable t) {
            this.indicatorStatus = -2;
            this.errMsg += t.getMessage() + "\n";
            throw new IndicatorLoadException("Indicator didn't load: " + t.getMessage(), t);
        }
    }

    /**
     * Same as the six-argument init, with the model cache in use.
     */
    public synchronized void init(String resourceRootUrl, IndicatorConfig indicatorConfig,
            ParamResolver paramResolver, DashboardContext ctx, IndicatorManager indicatorManager)
            throws IndicatorInitException, ModelCreationException {

        init(resourceRootUrl, indicatorConfig, paramResolver, ctx, indicatorManager, false);
    }

    /**
     * Stores the collaborators and asks the manager for the model. A DashboardException is
     * recorded in errMsg and leaves the model null, with status -3 if it signals too much data;
     * other exceptions propagate. Afterwards a missing model is reported only when the view
     * requires one and the definition names a real model location.
     */
    public synchronized void init(String resourceRootUrl, IndicatorConfig indicatorConfig,
            ParamResolver paramResolver, DashboardContext ctx, IndicatorManager indicatorManager,
            boolean bypassCache) throws IndicatorInitException, ModelCreationException {
        try {
            this.indicatorConfig = indicatorConfig;
            this.ctx = ctx;
            // Locale stays null when there is no context.
            if (ctx != null) {
                this.prefLocale = ctx.getLocale();
            }
            this.indicatorManager = indicatorManager;
            this.resourceRootUrl = resourceRootUrl;
            this.paramResolver = paramResolver;
            // All fields are assigned before this call, so they are set even when the model fetch
            // fails.
            this.model = indicatorManager.getModel(indicatorConfig, paramResolver, ctx,
                    bypassCache);
        } catch (DashboardException e) {
            this.errMsg += e.getMessage() + "\n";
            logger.error("Indicator init exception: " + e.getMessage());
            this.model = null;
            if (e.isTooMuchData()) {
                this.indicatorStatus = -3;
            }
        }

        // The view definition may declare the model optional; then a null model is not an error.
        boolean isModelRequired = true;
        IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
        if (indicatorDef != null) {
            IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();
            if (viewDef != null) {
                IndicatorViewDefinition.MODEL modelRequired = viewDef.getModelRequired();
                // Only an explicit setting other than REQUIRED makes the model optional; a missing
                // setting keeps it required.
                if (modelRequired != null && modelRequired != IndicatorViewDefinition.MODEL.REQUIRED) {
                    isModelRequired = false;
                }
            }
        }
        if (this.model == null && isModelRequired) {
            ObjectLocation modelLoc = indicatorDef.getIndicatorModelConfigLocation();
            // Locations marked NONE, in any case, mean the indicator has no model by design, so
            // nothing is reported.
            if (modelLoc != null && (modelLoc.getCustom() == null ||
                    !modelLoc.getCustom().equalsIgnoreCase("NONE"))) {
                this.errMsg += "Model object is null" + "\n";
                logger.error("Model for indicator: " + indicatorConfig.getId() + " is null");
            }
        }

    }

    /**
     * Records the interval, then lets the interval, the indicator config and finally the data
     * point each return a possibly modified GaugeInfo. The data point's changes therefore come
     * last and can override the earlier ones. A null input gives null.
     */
    public GaugeInfo processGaugeInfo(GaugeInfo gI, Interval interval, DataPoint dp) {
        // Code for handling extended properties
        if (gI == null) {
            return null;
        }

        gI.setInterval(interval);

        if (interval != null) {
            gI = interval.modifyGaugeInfo(gI);
        }

        if (this.indicatorConfig != null) {
            gI = this.indicatorConfig.modifyGaugeInfo(gI);
        }

        if (dp != null) {
            gI = dp.modifyGaugeInfo(gI);
        }

        return gI;
    }

    /**
     * Range configured for the gauge view's id in this context; null without a config or a view.
     */
    private Range getRange(GaugeView gV) {
        if (indicatorConfig == null) {
            return null;
        }

        if (gV == null) {
            return null;
        }

        return this.indicatorConfig.getRange(gV.getId(), this.ctx);
    }

    /**
     * Analyses every data point against every range in scope, builds a GaugeInfo per match and
     * wraps the point as a ClassifiedDataPoint. The transformer, present only with a table config,
     * maps range targets to model property ids. The transformer and ranges are fetched before the
     * model check, so their failures still surface when there is no model.
     */
    public void processRanges() throws AnalyzeModelException,
            ModelNotReadyException, RangeLoadException {

        // Get ModelTransformer for IndicatorConfig
        ModelTransformer transformer = getModelTransformer();

        // Get Ranges
        List<Range> ranges = indicatorConfig.getRanges(this.ctx);
        List<GaugeInfo> gaugeInfos = null;

        logger.debug("processRanges START");
        // Without a model nothing is classified. The classified lists are not cleared anywhere in
        // this method, so every run that reaches the loop appends to them.
        if (model == null) {
            logger.debug("No model to process");
            return;
        }

        List<DataPoint> dataPoints = model.getDataPoints();
        // The column fallback runs only in full classification mode, and only when the model has
        // no data points of its own.
        if (this.classifyAllDataPoints && (dataPoints == null || dataPoints.size() == 0)) {
            // convert the Columns obtained from a DataSource service into DataPoints for processing
            Column[] columns = model.getDataColumns();
            IndicatorModelManager modelManager = IndicatorModelManager.getInstance();
            if (columns != null && columns.length > 0) {
                try {
                    // Every column is read with the row count of the first one; row i of each
                    // column becomes a property of point i.
                    final int numColumns = columns.length;
                    final int numDataPoints = columns[0].getSize();
                    dataPoints = new ArrayList<DataPoint>();
                    
                    // Used to connect the Column and GaugeView IDs (Recall a GaugeView
                    // can have multiple ranges.)
                    String rangeTargetColumn = null;

                    // Used to connect the CATEGORY role with it's corresponding Column ID.
                    String categoryColumnName = null;
                    Column categoryColumn = null;

                    // Get the rangeTargetColumn per the comment above.
                    Range range = indicatorConfig.getRange(0, this.ctx);
                    // Range 0's target is the column that receives the category label as its
                    // direct name.
                    if (range != null) {
                        rangeTargetColumn = range.getTarget();
                    }

                    // Get the InfoGraphConfig using the same logic as
                    // getPrimaryInfoGraphConfig() and extract categoryColumnName.
                    List<InfoGraphConfig> igcList = indicatorConfig.getInfoGraphConfigs();
                    if (igcList != null && igcList.size() > 0) {
                        InfoGraphConfig igc = igcList.get(0); // logic of getPrimaryInfoGraphConfig()
                        if (igc != null) {
                            // Get the categoryColumnName.
                            categoryColumnName = igc.getCategoryPropertyForRole("CATEGORY");
                            if (categoryColumnName != null) {
                                // Find which Column holds the category. 
                                for (int k = 0; k < numColumns; k++) {
                                    // If several columns share the category name, the last match
                                    // is used.
                                    if (categoryColumnName.equals(columns[k].getName()))
                                    {
                                        categoryColumn = columns[k];
                                    }
                                }
                            }
                        }
                    }
                    // Example: columns 'region' (string) and 'sales' (numeric) with three rows
                    // give three points, each with a region and a sales property. If 'sales' is
                    // the target of range 0 and 'region' the CATEGORY column, each point's sales
                    // property also gets that row's region as its direct name.
                    for (int i = 0; i < numDataPoints; i++) {
                        BasicDataPointImpl mDP = new BasicDataPointImpl();
                        mDP.setTypeManager(modelManager);

                        for (int j = 0; j < numColumns; j++) {
                            Column currentColumn = columns[j];
                            int type = currentColumn.getType();
                            String id = currentColumn.getName();
                            
                            // If this is the rangeTargetColumn then we have a category to set.
                            String directName = null;
                            String label = null;
                            
                            String metaName = currentColumn.getLabel();
                            String linkUrl = null;
                            String fieldType = null;
                            Object obj = null;
                            
                            // Set the category if needed. 
                            if (id.equals(rangeTargetColumn) && categoryColumn != null) {
                                // Only the range target column gets the category as its direct
                                // name, and only when a category column was found.
                                directName = categoryColumn.getStringAt(i);
                            }

                            // Handles type codes 0 numeric, 1 string and 2 date; any other code
                            // still adds the property, with a null value and a null field type.
                            switch (type) {
                                // Numeric.
                                case 0:
                                    fieldType = "numeric";
                                    obj = currentColumn.getNumberAt(i);
                                    // When the column has labels, the formatted text is stored
                                    // next to the raw value.
                                    if (currentColumn.hasLabels()) {
                                        label = currentColumn.getStringAt(i);
                                    }
                                    break;
                                // String.
                                case 1:
                                    fieldType = "string";
                                    obj = currentColumn.getStringAt(i);
                                    break;
                                // Date.
                                case 2:
                                    fieldType = "date";
                                    obj = currentColumn.getDateAt(i);
                                    if (currentColumn.hasLabels()) {
                                        label = currentColumn.getStringAt(i);
                                    }
                                    break;
                            }

                            // add the property to the DataPoint
                            mDP.setPropertyObject(id, obj, directName, label, metaName, fieldType, linkUrl);

                        }
                        // Get the complex type instance and assign a group
                        mDP.resolveTypes();
                        // Every converted point is placed in the same group.
                        mDP.setGroup("Group.0");

                        // add the DataPoint
                        dataPoints.add(mDP);
                    }
                } catch (Exception e) {
                    // A conversion failure is only logged; points built before it stay in the list
                    // and are still classified below.
                    logger.error("Could not convert Colummns to dataPoints: " + e.getMessage(), e);
                }
            }

        }

        // Check Ranges for validity.
        validateRanges(ranges);

        // Loop through the DataPoints
        if (dataPoints != null && dataPoints.size() > 0) {
            // Marks the first point, which alone receives gauge infos in lazy mode.
            int dataPointIndex = 0;
            for (DataPoint someDataPoint : dataPoints) {
                // Loop through the Ranges
                if (this.classifyAllDataPoints ||
                        (!this.classifyAllDataPoints && gaugeInfos == null)) {
                    // Full mode makes a fresh list per point; in lazy mode this runs once, for the
                    // first point, because gaugeInfos is non-null afterwards.
                    gaugeInfos = new ArrayList<GaugeInfo>();
                    if (ranges != null) {
                        for (Range range : ranges) {
                            // Take into account data-driven bounds
                            range = fixRangeBounds(someDataPoint, range);
                            // The range target is mapped through the transformer to the model's
                            // property id before the analysis.
                            String target = range.getTarget();
                            if (transformer != null) {
                                target = transformer.getRangePropertyForId(target);
                            }
                            // Apply the Range if the DataPoint is in scope
                            if (range.isDataPointInScope(someDataPoint)) {
                                // Analyze the DataPoint against the Range
                                Interval interval = range.analyzeDataPoint(someDataPoint, target, ctx);
                                // Get the GaugeInfo based on the DataPoint and the Interval
                                GaugeInfo gI = getGaugeInfoForDataPoint(someDataPoint, range,
                                        interval, transformer);
                                // Ranges with no gauge appearance, or whose analysis found no
                                // interval, give no GaugeInfo and are skipped.
                                if (gI != null) {
                                    gaugeInfos.add(gI);
                                }
                            }
                        }
                    }
                }
                // Classify the DataPoint using the collection of GaugeInfos
                // derived above (in lazy mode the first point's only: a GaugeInfo is bound
                // to the one point it is given to, so a later point would take it over)
                classifyDataPoint(this.ctx, someDataPoint,
                        (this.classifyAllDataPoints || dataPointIndex == 0) ? gaugeInfos : null);
                dataPointIndex++;
            }
        }
        logger.debug("processRanges FINISH");
    }

    /**
     * The first invalid range aborts load with a RangeLoadException naming its definition.
     */
    private void validateRanges(List<Range> ranges) throws RangeLoadException {
        for (Range range : ranges) {
            if (!range.isRangeValid(this.ctx)) {
                throw new RangeLoadException(
                        "Range " + range.getRangeDefName(this.ctx) + " is not valid.");
            }
        }
    }

    /**
     * Adds to both collections; a repeated id replaces the map entry but adds a second list entry.
     */
    private void classifyDataPoint(DashboardContext ctx, DataPoint dataPoint, List<GaugeInfo> gaugeInfos) {
        ClassifiedDataPoint cDP = new ClassifiedDataPoint(dataPoint, gaugeInfos, this, ctx, this.indicatorManager);
        this.classedDPMap.put(cDP.getId(), cDP);
        this.classedDPList.add(cDP);
    }

    /**
     * When the range definition asks for bounds derived from the data model, returns a copy of the
     * range whose interval bounds come from the data point; otherwise returns the range unchanged.
     * Example: an interval with lowerBoundField 'lo' and upperBoundField 'hi' on a point with
     * lo=10.0 and hi=20.0 gets bounds '10.0' and '20.0'. A missing or non-Double value leaves that
     * bound null.
     */
    private Range fixRangeBounds(DataPoint someDataPoint, Range range) {
        if (range == null) {
            return range;
        }

        ObjectLocation defId = this.indicatorConfig.getIndicatorDefinitionLocation();
        if (defId == null) {
            return range;
        }

        RangeDefinition rDef = this.indicatorManager.getRangeDef(
                range.getRangeDefinitionLocation(), this.ctx);
        if (rDef == null) {
            return range;
        }

        if (!rDef.getDeriveIntervalBoundsFromDataModel()) {
            // Only when the range definition asks for bounds taken from the data model
            return range;
        }

        // Works on a copy so the shared configured range keeps its bounds for the next point.
        Range newRange = new Range(range);

        // Loop through intervals
        List<Interval> intervals = new ArrayList<Interval>();
        List<Interval> definedIntervals = rDef.getIntervals();
        for (int i = 0; i < definedIntervals.size(); i++) {
            Interval thisInterval = definedIntervals.get(i);

            // Pull the lowerBound off the DataPoint and Interval (the lowerBoundField for each)
            String lowerBoundField = thisInterval.getLowerBoundField();
            Double lowerBound = null;
            TypedValue val = someDataPoint.getProperty(lowerBoundField);
            if (val != null) {
                Object o = val.getValueObject();
                if (o != null && o instanceof Double) {
                    lowerBound = (Double) o;
                }
            }

            // Pull the upperBound off the DataPoint and Interval (the upperBoundField for each)
            String upperBoundField = thisInterval.getUpperBoundField();
            Double upperBound = null;
            val = someDataPoint.getProperty(upperBoundField);
            if (val != null) {
                Object o = val.getValueObject();
                if (o != null && o instanceof Double) {
                    upperBound = (Double) o;
                }
            }

            // This stuff comes from the defined Interval
            Boolean lowerBoundInclusive = thisInterval.getLowerBoundInclusive();
            Boolean upperBoundInclusive = thisInterval.getUpperBoundInclusive();

            // Each new interval is based on the definition's interval with the same classification
            // code, and its inclusiveness is copied from the defined interval.
            Interval interval = new Interval(rDef, rDef.getInterval(thisInterval.getClassificationCode()));
            interval.setLowerBound(lowerBound == null ? null : lowerBound.toString());
            interval.setUpperBound(upperBound == null ? null : upperBound.toString());
            interval.setLowerBoundInclusive(lowerBoundInclusive);
            interval.setUpperBoundInclusive(upperBoundInclusive);

            // Create the Interval
            intervals.add(interval);
        }

        // Set intervals
        newRange.setIntervals(intervals, this.ctx);

        return newRange;
    }

    /**
     * Returns null unless the range names a gauge appearance and the analysis produced an
     * interval. The appearance's config for the interval's classification code sets the look; if
     * the appearance can't be found, the GaugeInfo is built with a null config.
     */
    private GaugeInfo getGaugeInfoForDataPoint(DataPoint dataPoint, Range range,
            Interval interval, ModelTransformer transformer) {
        GaugeInfo gI = null;
        // Get the GaugeAppearanceDefLocation based on the Range
        ObjectLocation gaugeDefId = range.getGaugeAppearanceDefLocation();
        logger.debug("gaugeDefId == " + gaugeDefId);
        GaugeAppearanceDef gaugeDef = null;
        if (gaugeDefId != null && interval != null) {
            int intervalPos = interval.getIntervalIndex();
            // Get the GaugeAppearanceDef based on the GaugeAppearanceDefId
            gaugeDef = this.indicatorManager.getGaugeAppearanceDef(this.ctx, gaugeDefId);
            GaugeInfoConfig gIC = null;
            if (gaugeDef != null && interval != null) {
                // Get the GaugeInfoConfig based on the GaugeDef and the
                // Interval's classification code
                gIC = gaugeDef.getGaugeInfoConfig(interval.getClassificationCode());
            }
            // Instantiate a GaugeInfo with the information collected above
            gI = new GaugeInfo(this, gIC, gaugeDef,
                    this.resourceRootUrl, this.ctx, range);
            // return a gauge id with the gauge info
            gI.setGaugeId(range.getId());

            // The table column id keeps the raw range target, while propId gets the transformed
            // model property id when a transformer exists.
            String target = range.getTarget();
            if (transformer != null) {
                gI.setTableColumnId(target);
                target = transformer.getRangePropertyForId(target);
            }
            gI.setPropId(target);

            // add the secondary target gauge info
            gI.setSecondaryPropId(range.getSecondaryTarget());

            // add the category prop id gauge info
            gI.setCategoryPropId(getCategoryPropertyId());

            // Overrides run before the interval index is set, so they can't change the index.
            gI = processGaugeInfo(gI, interval, dataPoint);

            // set intervalIndex
            gI.setIntervalIndex(intervalPos);
        }
        return gI;
    }

    /**
     * Inserts a point into retList so that the list stays ordered by propId as points arrive. A
     * point whose groupByProp value differs from group is dropped; a point with no such property
     * is kept.
     */
    private void placeDataPoint(List<ClassifiedDataPoint> retList,
            ClassifiedDataPoint newDataPoint, String propId, String direction,
            String groupByProp, String group) {
        if (newDataPoint == null) {
            return;
        }

        if (groupByProp != null) {
            DataValue dV = newDataPoint.getProperty(groupByProp);
            if (dV != null) {
                String val = dV.getValueObjectAsString();
                if (val == null || !val.equals(group)) {
                    return;
                }
            }
        }

        // No usable direction: append in arrival order.
        if (direction == null || direction.trim().length() == 0) {
            retList.add(newDataPoint);
            return;
        }

        DataValue newDV = null;
        int compare;
        ClassifiedDataPoint cDP;
        // An empty retList skips the loop, so the first point is simply appended.
        for (int i = 0; i < retList.size(); i++) {
            cDP = retList.get(i);
            newDV = (DataValue) newDataPoint.getProperty(propId);

            // Points with no value for propId go to the end.
            if (newDV == null || newDV.getValueObject() == null) {
                logger.debug("Appending datapoint with null value for: " + propId);
                retList.add(newDataPoint);
                return;
            }

            try {
                logger.debug("Comparing: " + newDV + " to " +
                        cDP.getPropertyLabel(propId));
                compare = cDP.comparePropertyTo(propId, newDV);
            } catch (CompareNotPossibleException e) {
                logger.error("CompareNotPossibleException on property: " +
                        propId + ": " + e.getMessage(), e);
                retList.add(newDataPoint);
                return;
            }

            // On equal values the new point goes right after the first equal entry found, so it
            // lands ahead of any later equal entries.
            if (compare == 0) {
                if (i + 1 < retList.size()) {
                    retList.add(i + 1, newDataPoint);
                    return;
                } else {
                    retList.add(newDataPoint);
                    return;
                }
            } else if ((((compare == 1) && "ASCENDING".equals(direction)) ||
                    ((compare == -1) && ("DESCENDING".equals(direction)))) ||
                    (compare == -2)) {
                // Reached when compare is 1 for ASCENDING, -1 for DESCENDING, or -2 for either,
                // and the point goes before entry i. Example, ASCENDING with retList [A, B] where
                // comparing A gives -1 and B gives 1: the point lands at index 1, giving [A, new,
                // B].
                logger.debug("inserting datapoint for propId: " + propId + ", val: " + newDV);
                retList.add(i, newDataPoint);
                return;
            }
        }
        // No entry was ranked after the point, so it goes last.
        logger.debug("appending datapoint for propId: " + propId + ", val: " + newDV);
        retList.add(newDataPoint);
    }

    /**
     * Builds query parameters for each interval of the gauge view's range: id, localized label,
     * color and both bounds. Returns null without a range or an interval list; otherwise the
     * result ends with '&', and is just '&' for an empty list. Every interval uses the same given
     * index in its keys.
     */
    public String getPdvRangeParamString(GaugeView gV, Interval interval, int index) {
        String urlStr = "";
        Range range = getRange(gV);
        List<Interval> intervals;

        if (range == null) {
            return null;
        }

        intervals = range.getIntervals(this.ctx);
        if (intervals == null) {
            return null;
        }

        for (int i = 0; intervals != null && i < intervals.size(); i++) {
            Interval someInterval = intervals.get(i);
            String lowerBound = someInterval.getLowerBound();
            String upperBound = someInterval.getUpperBound();

            // Doing something screwy to make sure bounds still show up
            // because PDV only supports '<' and '>' (not '<=' and
            // '>=')
            // Source values are already set in the server's locale, the NumberFormat is only used to convert the String to a Double.
            NumberFormat serverNf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);
            // Example: an exclusive lower bound '10' becomes '10.000000000000002', the next double
            // above 10, so a strict '>' still excludes 10. An inclusive upper bound is raised the
            // same way so that '<' still includes it.
            if (!someInterval.getLowerBoundInclusive() && lowerBound != null && lowerBound.length() > 0) {
                lowerBound = String.valueOf(ChoiceFormat.nextDouble(
                        DashboardUtil.convertStringToDouble(serverNf, lowerBound)));
            }

            if (someInterval.getUpperBoundInclusive() && upperBound != null && upperBound.length() > 0) {
                upperBound = String.valueOf(ChoiceFormat.nextDouble(
                        DashboardUtil.convertStringToDouble(serverNf, upperBound)));
            }

            String code = someInterval.getClassificationCode();

            // Label and color are URL-encoded; the code and bounds are appended as they are.
            urlStr += "&_pdv_rs" + index + "_id=" + code;
            urlStr += "&_pdv_rs" + index + "_label=" +
                    DashboardUtil.urlEncodeUtf8(someInterval.getName(ctx.getLocale()));
            String colorStr = someInterval.getColor();

            colorStr = DashboardUtil.urlEncodeUtf8(colorStr);
            urlStr += "&_pdv_rs" + index + "_data_color=" + colorStr;
            urlStr += "&_pdv_rs" + index + "_lb=" + lowerBound;
            urlStr += "&_pdv_rs" + index + "_ub=" + upperBound;
        }
        urlStr += "&";
        return urlStr;
    }

    /**
     * The four CSS font getters return the manager's defaults, not values specific to this
     * indicator.
     */
    public String getCssFontSize() {
        return this.indicatorManager.getDefaultCssFontSize();
    }

    public String getCssFontFamily() {
        return this.indicatorManager.getDefaultCssFontFamily();
    }

    public String getCssFontStyle() {
        return this.indicatorManager.getDefaultCssFontStyle();
    }

    public String getCssFontWeight() {
        return this.indicatorManager.getDefaultCssFontWeight();
    }

    /**
     * Sort direction of a gauge view's range, separate from the InfoGraph sort direction below.
     */
    public String getSortDirection(GaugeView gV) {
        Range range = getRange(gV);
        return (range != null) ? range.getSortDirection().getText() : null;
    }
    
    // Sort field of the primary InfoGraph config.
    public String getSortField() {
        InfoGraphConfig config = getPrimaryInfoGraphConfig();
        return (config != null) ? config.getSortField() : null;
    }

    // Sort direction of the primary InfoGraph config.
    public String getSortDirection() {
        InfoGraphConfig config = getPrimaryInfoGraphConfig();
        return (config != null) ? config.getSortDirection() : null;
    }

    /**
     * Model columns in model order; null without a model.
     */
    public Column[] getDataColumns() {
        if (model == null) {
            return null;
        }
        return model.getDataColumns();
    }

    /**
     * Columns ordered by the primary InfoGraph's sort field and direction; null without a model.
     */
    public Column[] getOrderedDataColumns() {
        Column[] columns = null;

        if (model != null) {
            columns = model.getOrderedDataColumns(this.getSortField(), this.getSortDirection());
        }

        return columns;
    }

    public ObjectLocation getIndicatorLocation() {
        return this.indicatorConfig.getLocation();
    }

    @Override
    public ObjectLocation getIndicatorDefLocation() {
        IndicatorDefinition id = indicatorConfig.getIndicatorDefinition();
        return (id == null ? null : id.getLocation());
    }

    @Override
    public IndicatorConfig getIndicatorConfig() {
        return this.indicatorConfig;
    }

    /**
     * The table config's presence is what makes requiresModelTransformation true and
     * getModelTransformer and getAggregator non-null.
     */
    public TableConfig getTableConfig() {
        IndicatorDefinition idx = indicatorConfig.getIndicatorDefinition();
        if (idx != null) {
            return idx.getTableConfig();
        }
        return null;
    }

    /**
     * Relative URL for the full-size graph image. Size comes from getWidth and getHeight, followed
     * by the graph family, the URL-encoded definition path and key, and the runtime color style.
     * Every non-null entry of a MapParamResolver is then added as _param.key=value. Null when
     * there is no primary InfoGraph config.
     */
    public String getGraphImageUrl() {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return null;
        }
        StringBuffer url = new StringBuffer(500);

        url.append("/SASBIDashboard/");
        url.append("dataTransfer/generateImage?");
        url.append("width=").append(getWidth());
        url.append("&height=").append(getHeight());
        url.append("&display_type=").append(DISPLAY_TYPE_FAMILY_GRAPH);
        url.append("&indicator_path=").append(
                DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getPath()));
        url.append("&indicator_key=").append(
                DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getKey()));

        String colorStyle = getRuntimeColorStyleName();
        url.append("&style=").append(colorStyle);
        url.append("&thumbnail=false&");

        // Add the parameters from ParamResolver
        if (this.paramResolver != null &&
                this.paramResolver instanceof MapParamResolver) {
            Map<String, String> params = ((MapParamResolver) this.paramResolver).getParameterMap();
            Iterator<String> itor = params.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                String value = params.get(key);
                if ((key != null) && (value != null)) {
                    url.append("&_param.").append(key).append("=").
                            append(DashboardUtil.urlEncodeUtf8(value));
                }
            }
        }
        return url.toString();
    }

    /**
     * Sparkline URL: width is the given column width and height is fixed at 40, with the filter
     * value and column id URL-encoded. Unlike getGraphImageUrl it does not require an InfoGraph
     * config.
     */
    public String getSparklineImageUrl(String columnWidth, String sparkGroupBy, String sparkColId) {
        StringBuffer url = new StringBuffer(500);
        url.append("/SASBIDashboard/");
        url.append("dataTransfer/generateSparkline?");
        url.append("width=").append(columnWidth);
        url.append("&height=").append(40);
        url.append("&indicator_path=").append(
                DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getPath()));
        url.append("&indicator_key=").append(
                DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getKey()));
        url.append("&sparkFilterVal=").append(DashboardUtil.urlEncodeUtf8(sparkGroupBy));
        url.append("&sparkColId=").append(DashboardUtil.urlEncodeUtf8(sparkColId));
        url.append("&thumbnail=true");

        String colorStyle = getRuntimeColorStyleName();
        url.append("&style=").append(colorStyle);

        // Add the parameters from ParamResolver
        if (this.paramResolver != null &&
                this.paramResolver instanceof MapParamResolver) {
            Map<String, String> params = ((MapParamResolver) this.paramResolver).getParameterMap();
            Iterator<String> itor = params.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                String value = params.get(key);
                if ((key != null) && (value != null)) {
                    url.append("&_param.").append(key).append("=").
                            append(DashboardUtil.urlEncodeUtf8(value));
                }
            }
        }
        return url.toString();
    }

    public String getThumbnailImageUrl() {
        // KPI and KPI list types use the thumbnail of the first range's gauge appearance, falling
        // back to a theme image when that lookup fails or gives null. kpiTable uses a fixed theme
        // image, and every other type gets an 80 by 60 thumbnail graph URL built like
        // getGraphImageUrl.
        String szDisplayType = getIndicatorConfig().getIndicatorViewDefinition().getId();
        if (szDisplayType.equals("sas.bid.indicators.kpi") ||
                szDisplayType.equals("sas.bid.indicators.kpiList")) {

            String thumbNailUrl = null;

            // Any failure along the chain, such as no first range or no gauge appearance, is only
            // logged.
            try {
                // Thumbnail image from the gauge definition of the first range.
                Range range = getIndicatorConfig().getRange(0, this.ctx);
                ObjectLocation gaugeDefId = range.getGaugeAppearanceDefLocation();
                GaugeAppearanceDef gaugeDef = this.indicatorManager.getGaugeAppearanceDef(this.ctx, gaugeDefId);
                thumbNailUrl = gaugeDef.getThumbnailImageUrl();
            } catch (Exception e) {
                logger.warn("Could not retrieve thumbnailUrl from the GuageAppearanceDef.  Using default...");
            }

            if (thumbNailUrl == null) {
                thumbNailUrl = "theme://image_name=mob_bi_kpi_thumbnail_image";
            }

            return thumbNailUrl;
        } else if (szDisplayType.equals("sas.bid.indicators.kpiTable")) {
            return "theme://image_name=mob_bi_kpiTable_thumbnail_image";
        } else {
            InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
            if (infoGraphConfig == null) {
                return null;
            }
            StringBuffer url = new StringBuffer(500);

            url.append("/SASBIDashboard/");
            url.append("dataTransfer/generateImage?");
            url.append("width=").append(80);
            url.append("&height=").append(60);
            url.append("&display_type=").append(DISPLAY_TYPE_FAMILY_GRAPH);
            url.append("&indicator_path=").append(
                    DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getPath()));

            url.append("&indicator_key=").append(
                    DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getKey()));

            String colorStyle = getRuntimeColorStyleName();

            url.append("&style=").append(colorStyle);
            url.append("&thumbnail=true&");

            // Add the parameters from ParamResolver
            if (this.paramResolver != null &&
                    this.paramResolver instanceof MapParamResolver) {
                Map<String, String> params = ((MapParamResolver) this.paramResolver).getParameterMap();
                Iterator<String> itor = params.keySet().iterator();
                while (itor.hasNext()) {
                    String key = itor.next();
                    String value = params.get(key);
                    if ((key != null) && (value != null)) {
                        url.append("&_param.").append(key).append("=").
                                append(DashboardUtil.urlEncodeUtf8(value));
                    }
                }
            }
            return url.toString();
        }
    }

    /**
     * Relative URL for the indicator's data request. Each include_* flag is false only when its
     * parameter is exactly 'false' and true otherwise; include_allmodelproperties comes from
     * isIncludeAllModelProperties instead. All map parameters, the flags among them, are then
     * appended again as _param entries.
     */
    public String getIqDataUrl() {

        StringBuffer url = new StringBuffer(500);
        url.append("/SASBIDashboard/");
        url.append("dataTransfer/getData?");
        url.append("type=").append("iqdata");
        url.append("&indicator_path=").append(
                DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getPath()));
        url.append("&indicator_key=").append(
                DashboardUtil.urlEncodeUtf8(getIndicatorDefLocation().getKey())); 
        url.append("&style=");
        url.append(getRuntimeColorStyleName());
        
        // For KPI types, pass the gauge width and height.
        if(getDisplayTypeFamily().startsWith(DISPLAY_TYPE_FAMILY_KPI)){
            // Only KPI families, matched by prefix, pass the gauge width and height that IqData
            // fills into this map.
            Map <String, String> info = new HashMap<>();
            IqData.getIQDataMetaDataGaugeConfigValues(this, info);
            url.append("&width=").append(info.get("width"));
            url.append("&height=").append(info.get("height"));
        }

        Map<String, String> params = ((MapParamResolver) this.paramResolver).getParameterMap();
        if (params != null && null != params.get("include_values")
                && "false".equals(params.get("include_values"))) {
            url.append("&include_values=false");
        } else {
            url.append("&include_values=true");
        }

        if (params != null && null != params.get("include_labels")
                && "false".equals(params.get("include_labels"))) {
            url.append("&include_labels=false");
        } else {
            url.append("&include_labels=true");
        }

        if (params != null && null != params.get("include_links")
                && "false".equals(params.get("include_links"))) {
            url.append("&include_links=false");
        } else {
            url.append("&include_links=true");
        }

        url.append("&include_allmodelproperties=").append(
                Boolean.toString(isIncludeAllModelProperties()));

        if (params != null && null != params.get("include_imageurls")
                && "false".equals(params.get("include_imageurls"))) {
            url.append("&include_imageurls=false&");
        } else {
            url.append("&include_imageurls=true&");
        }

        // Add the parameters from ParamResolver
        if (this.paramResolver != null &&
                this.paramResolver instanceof MapParamResolver) {
            Iterator<String> itor = params.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                String value = params.get(key);
                if ((key != null) && (value != null)) {
                    url.append("&_param.").append(key).append("=").
                            append(DashboardUtil.urlEncodeUtf8(value));
                }
            }
        }

        return url.toString();
    }

    /**
     * Returns a two-element caption for thumbnails chosen by display type. kpiTable gives the
     * localized columns label followed by each column label, numeric ones with their average, and
     * an empty second element. KPI types give the point names and counts per interval. Graphs give
     * the x and y axis captions. Any exception, and cases with nothing to show, give the indicator
     * name with an empty or blank second element.
     */
    public String[] getThumbnailDescription() {
        String[] resultS = new String[2];
        try {
            // Get the dashboard indicator default label from the resource file
            String descs = "";
            String cdplabel = "";

            String separator = RB.get("thumbnail.description.separator.txt");

            // Display type is the view definition id, as in getDisplayType, but read here without
            // its exception guard.
            String szDisplayType = getIndicatorConfig().getIndicatorViewDefinition().getId();
            if (szDisplayType.equals("sas.bid.indicators.kpiTable")) {
                descs = DashboardUtil.getLocalizedString("omr.query.designer.libtree.tooltip.columns.txt",
                        this.prefLocale) + ": ";

                List<TableColumnConfig> tcclist = getIndicatorConfig().
                        getIndicatorDefinition().getTableConfig().getColumnConfigs();

                ModelMetaData mMD = getModelMetaData();
                if (mMD == null) {
                    return new String[]{getName(), ""};
                }

                Map<String, Integer> propertyToColumnMap = new HashMap<String, Integer>();
                Column[] cols = getDataColumns();
                // Maps each model column name to its position so that table column configs can
                // find their data.
                for (int i = 0; i < cols.length; i++) {
                    Column col = cols[i];
                    propertyToColumnMap.put(col.getName(), new Integer(i));
                }
                // Describe each column, with the average of numeric columns
                String format = "BEST";
                // Format chain per numeric column: the column config's format, then the model
                // metadata's format, then BEST; the result is mapped and validated before use.
                for (int i = 0; i < tcclist.size(); i++) {
                    TableColumnConfig tcc = tcclist.get(i);

                    Integer colseq = propertyToColumnMap.get(tcc.getPropertyId());
                    Column acol = cols[colseq.intValue()];
                    if (acol.getType() == 0) {

                        boolean flag = false;
                        String avgs;
                        try {
                            format = tcc.getFormat();

                            if (format == null || format.equals("")) {
                                format = getModelMetaData().getPropertyFormat(tcc.getPropertyId());
                            }

                            if (format == null || format.equals("")) {
                                format = "BEST";
                            }
                            if (format != null) {
                                format = FormatDescriptors.getMappedSASFormat(format);
                            }

                            // The average skips NaN entries. Example: values 2, 4 and NaN give a
                            // total of 6 over a count of 2, so the average is 3. With BEST this is
                            // formatted with a COMMA format of width 20 and one decimal and shown
                            // inside '(avg=...)'.
                            double[] nums = acol.getDoubleValues();
                            double total = 0;
                            double avg = 0;
                            int cnt = 0;
                            for (int m = 0; m < nums.length; m++) {
                                if (!Double.isNaN(nums[m])) {
                                    total += nums[m];
                                    cnt++;
                                }
                            }
                            avg = total / cnt;
                            format = SasGraphicsUtil.validateFormatString(format);
                            SASFormat sasformat = null;
                            if (format.equals("BEST")) {
                                sasformat = SASFormat.getInstance("COMMA",
                                        20,
                                        1,
                                        this.ctx.getLocale());
                            } else {
                                sasformat = SASFormat.getInstance(format, this.ctx.getLocale());
                            }
                            if (sasformat != null) {
                                avgs = sasformat.format(avg).trim();  // Add the avg's
                            } else {
                                avgs = "0.0";
                                flag = true;
                            }
                        } catch (Exception e) {
                            // Any formatting failure drops the average but keeps the column label.
                            avgs = "0.0";
                            flag = true;
                        }
                        if (!flag) {
                            avgs = "(avg=" + avgs + ")";
                            descs += tcclist.get(i).getColumnLabel() + " " + avgs + separator;
                        } else {
                            descs += tcclist.get(i).getColumnLabel() + separator;
                        }
                    } else {
                        descs += tcclist.get(i).getColumnLabel() + separator;
                    }
                }
                // Remove the last " |"
                descs = descs.substring(0, descs.length() - 2);
                resultS[0] = descs;
                resultS[1] = "";

                return resultS;

            } else {
                if (szDisplayType.startsWith("sas.bid.indicators.kpi")) {
                    // Get the datapoints and interpret the aggregated descriptions.

                    try {
                        // This runs range processing only when no points were classified yet. Its
                        // failures are printed and ignored.
                        if (this.classedDPList.isEmpty()) {
                            processRanges();
                        }
                    } catch (AnalyzeModelException e) {
                        e.printStackTrace();
                    } catch (ModelNotReadyException e) {
                        e.printStackTrace();
                    } catch (RangeLoadException e) {
                        e.printStackTrace();
                    }

                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    String dpName = "";
                    // Sorting here reorders the shared classified list in place, as
                    // getOrderedDataPoints always does.
                    List<ClassifiedDataPoint> sortedDPList = getOrderedDataPoints();
                    for (int i = 0; i < sortedDPList.size(); i++) {
                        ClassifiedDataPoint someDataPoint = sortedDPList.get(i);
                        GaugeInfo gI = someDataPoint.getPrimaryGaugeInfo();
                        // Points without gauge info add neither a name nor an interval count.
                        if (gI != null) {
                            String categoryProp = gI.getCategoryPropId();
                            if (categoryProp != null) {
                                // The name is the label of the category property's value, falling
                                // back to the point's name label; a blank name adds nothing to the
                                // list.
                                dpName = someDataPoint.getPropertyValueLabel(categoryProp);
                            }
                            if (dpName == null || dpName.length() <= 0) {
                                dpName = someDataPoint.getNameLabel();
                            }
                            if (dpName == null) {
                                dpName = "";
                            }
                            String gaugeLabel = dpName.trim();
                            if (gaugeLabel.length() > 0) {
                                gaugeLabel += separator;
                            }
                            cdplabel += gaugeLabel;
                            dpName = "";

                            // Counts points per localized interval name, keeping each count as a
                            // string in the table.
                            String interval = gI.getInterval().getName(this.prefLocale);
                            if (!ht.containsKey(interval)) {
                                ht.put(interval, "1");
                            } else {
                                int ivalue = Integer.parseInt(ht.get(interval));
                                ivalue++;
                                ht.put(interval, Integer.toString(ivalue));
                            }
                        }
                    }

                    // Hashtable key order is not specified, so the order of the counts in the text
                    // is not fixed.
                    Enumeration<String> e = ht.keys();

                    //iterate through Hashtable keys Enumeration
                    while (e.hasMoreElements()) {
                        String interval = e.nextElement();
                        // Example: three points, two in interval 'High' and one in 'Low', give '2
                        // High' and '1 Low' joined by the separator.
                        descs += ht.get(interval) + " " + interval + separator;
                    }

                    if (cdplabel.length() > 2) {
                        cdplabel = cdplabel.substring(0, cdplabel.length() - 2); // Strip off the extra " |"
                    }
                    if (descs.length() > 2) {
                        descs = descs.substring(0, descs.length() - 2); // Strip off the extra " |"
                    }

                    resultS[0] = cdplabel;
                    resultS[1] = descs;

                    return resultS;

                }
            }

            // Graph path: each caption is the localized axis word followed by a label.
            String Xaxis = DashboardUtil.getLocalizedString("xaxis.txt", this.prefLocale) + ": ";
            String Yaxis = DashboardUtil.getLocalizedString("yaxis.txt", this.prefLocale) + ": ";

            InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
            if (infoGraphConfig == null) {
                return new String[]{getName(), " "};
            }
            // Get the axis label info from the graph configuration
            String xaxislabel = infoGraphConfig.getExtendedAttributeValueForRole(
                    "X_AXIS_LABEL");

            // An explicit X_AXIS_LABEL attribute wins. A blank one falls back to the metadata name
            // of the x axis property, and then to the metadata name for the name field.
            if (xaxislabel == null) {
                xaxislabel = "";
            }

            if (xaxislabel.trim().equals("")) { // Take from property
                xaxislabel = getXaxisPropertyId(); // assume not null
                ModelMetaData mMD = getModelMetaData();
                xaxislabel = mMD.getPropertyMetaName(xaxislabel);
                if (xaxislabel == null) {
                    xaxislabel = "";
                }
                if (xaxislabel.trim().equals("")) { // Still nothing
                    xaxislabel = mMD.getPropertyMetaNameForNameField(xaxislabel);
                }
            }

            String yaxislabel = infoGraphConfig.getExtendedAttributeValueForRole(
                    "Y_AXIS_LABEL");

            // Same fallbacks for the y axis, using Y_AXIS_LABEL and the y axis property.
            if (yaxislabel == null) {
                yaxislabel = "";
            }

            if (yaxislabel.trim().equals("")) { // Take from property
                yaxislabel = getYaxisPropertyId(); // assume not null
                ModelMetaData mMD = getModelMetaData();
                yaxislabel = mMD.getPropertyMetaName(yaxislabel);
                if (yaxislabel == null) {
                    yaxislabel = "";
                }
                if (yaxislabel.trim().equals("")) { // Still nothing
                    yaxislabel = mMD.getPropertyMetaNameForNameField(yaxislabel);
                }
            }

            if ((xaxislabel != null) && (!xaxislabel.equals(""))) {
                Xaxis += xaxislabel;
            }
            if ((yaxislabel != null) && (!yaxislabel.equals(""))) {
                Yaxis += yaxislabel;
            }

            // An axis with no label shows no caption at all rather than the bare axis word.
            if (xaxislabel == null || xaxislabel.equals("")) {
                xaxislabel = "";
                Xaxis = "";
            }
            if (yaxislabel == null || yaxislabel.equals("")) {
                yaxislabel = "";
                Yaxis = "";
            }
            // With neither label, the indicator name is returned instead.
            if (xaxislabel.equals("") && yaxislabel.equals("")) {
                xaxislabel = getName();
                return new String[]{xaxislabel, ""};
            }

            resultS[0] = Xaxis;
            resultS[1] = Yaxis;

            return resultS;

        } catch (Exception e) {
            // Any failure, such as a missing config or metadata, degrades to the indicator name.
            String xaxislabel = getName();
            return new String[]{xaxislabel, ""};
        }
    }

    /**
     * Finds the x axis property through the PdvHandlerConfig of the primary InfoGraph. Data series
     * roles flagged as x axis are tried first, then category roles, and the first role that maps
     * to a property wins.
     */
    public String getXaxisPropertyId() {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return null;
        }

        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvHandlerConfig = pdvMgr.
                getPdvHandlerConfig(infoGraphConfig.getPdvHandlerConfigLocation());
        if (pdvHandlerConfig == null) {
            return null;
        }

        List<GraphDataSeriesRole> dataSeriesRoles = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
        if (dataSeriesRoles != null) {
            for (GraphDataSeriesRole role : dataSeriesRoles) {
                if (role.getIsXAxis()) {
                    String id = role.getId();
                    String prop = infoGraphConfig.getDataSeriesPropertyForRole(id);
                    if (prop != null) {
                        return prop;
                    }
                }
            }
        }

        List<GraphDataSeriesRole> categoryRoles = pdvHandlerConfig.getCategorySourceRoleProperties();
        if (categoryRoles != null) {
            for (GraphDataSeriesRole role : categoryRoles) {
                if (role.getIsXAxis()) {
                    String id = role.getId();
                    String prop = infoGraphConfig.getCategoryPropertyForRole(id);
                    if (prop != null) {
                        return prop;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same roles as getXaxisPropertyId, category roles first, but answers whether any x
     * axis role maps to propId instead of stopping at the first mapping.
     */
    public boolean isXaxisPropertyId(String propId) {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return false;
        }

        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvHandlerConfig = pdvMgr.
                getPdvHandlerConfig(infoGraphConfig.getPdvHandlerConfigLocation());
        if (pdvHandlerConfig == null) {
            return false;
        }

        List<GraphDataSeriesRole> categoryRoles = pdvHandlerConfig.getCategorySourceRoleProperties();
        if (categoryRoles != null) {
            for (GraphDataSeriesRole role : categoryRoles) {
                if (role.getIsXAxis()) {
                    String id = role.getId();
                    String prop = infoGraphConfig.getCategoryPropertyForRole(id);
                    if (prop != null) {
                        if (prop.equals(propId)) {
                            return true;
                        }
                    }
                }
            }
        }

        List<GraphDataSeriesRole> dataSeriesRoles = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
        if (dataSeriesRoles != null) {
            for (GraphDataSeriesRole role : dataSeriesRoles) {
                if (role.getIsXAxis()) {
                    String id = role.getId();
                    String prop = infoGraphConfig.getDataSeriesPropertyForRole(id);
                    if (prop != null) {
                        if (prop.equals(propId)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looks the role up by id, category roles first; the first role with that id decides, and an
     * unknown id gives false.
     */
    public boolean isXaxisRoleId(String roleId) {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return false;
        }

        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvHandlerConfig = pdvMgr.
                getPdvHandlerConfig(infoGraphConfig.getPdvHandlerConfigLocation());
        if (pdvHandlerConfig == null) {
            return false;
        }

        List<GraphDataSeriesRole> categoryRoles = pdvHandlerConfig.getCategorySourceRoleProperties();
        if (categoryRoles != null) {
            for (GraphDataSeriesRole role : categoryRoles) {
                if (role.getId().equals(roleId)) {
                    return role.getIsXAxis();
                }
            }
        }

        List<GraphDataSeriesRole> dataSeriesRoles = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
        if (dataSeriesRoles != null) {
            for (GraphDataSeriesRole role : dataSeriesRoles) {
                if (role.getId().equals(roleId)) {
                    return role.getIsXAxis();
                }
            }
        }

        return false;
    }

    /**
     * Only data series roles are checked for the y axis; category roles never supply it.
     */
    public String getYaxisPropertyId() {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return null;
        }

        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvHandlerConfig = pdvMgr.
                getPdvHandlerConfig(infoGraphConfig.getPdvHandlerConfigLocation());
        if (pdvHandlerConfig == null) {
            return null;
        }

        List<GraphDataSeriesRole> dataSeriesRoles = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
        if (dataSeriesRoles != null) {
            for (GraphDataSeriesRole role : dataSeriesRoles) {
                if (role.getIsYAxis()) {
                    String id = role.getId();
                    String prop = infoGraphConfig.getDataSeriesPropertyForRole(id);
                    if (prop != null) {
                        return prop;
                    }
                }
            }
        }

        return null;
    }

    /**
     * True when any y axis data series role maps to propId.
     */
    public boolean isYaxisPropertyId(String propId) {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return false;
        }

        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvHandlerConfig = pdvMgr.
                getPdvHandlerConfig(infoGraphConfig.getPdvHandlerConfigLocation());
        if (pdvHandlerConfig == null) {
            return false;
        }

        List<GraphDataSeriesRole> dataSeriesRoles = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
        if (dataSeriesRoles != null) {
            for (GraphDataSeriesRole role : dataSeriesRoles) {
                if (role.getIsYAxis()) {
                    String id = role.getId();
                    String prop = infoGraphConfig.getDataSeriesPropertyForRole(id);
                    if (prop != null) {
                        if (prop.equals(propId)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The first data series role with that id decides; an unknown id gives false.
     */
    public boolean isYaxisRoleId(String roleId) {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return false;
        }

        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvHandlerConfig = pdvMgr.
                getPdvHandlerConfig(infoGraphConfig.getPdvHandlerConfigLocation());
        if (pdvHandlerConfig == null) {
            return false;
        }

        List<GraphDataSeriesRole> dataSeriesRoles = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
        if (dataSeriesRoles != null) {
            for (GraphDataSeriesRole role : dataSeriesRoles) {
                if (role.getId().equals(roleId)) {
                    return role.getIsYAxis();
                }
            }
        }

        return false;
    }

    /**
     * True when the primary InfoGraph config has a group-by config for the role id.
     */
    public boolean isGroupByRoleId(String roleId) {
        InfoGraphConfig infoGraphConfig = getPrimaryInfoGraphConfig();
        if (infoGraphConfig == null) {
            return false;
        }

        if (infoGraphConfig.getGroupByConfig(roleId) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The include_allmodelproperties parameter decides when present: 'true' in any case, or '1',
     * means true, and anything else false. Without it, KPI families default to false and all
     * others to true.
     */
    public boolean isIncludeAllModelProperties() {
        String includeAllModelProperties = null;
        if (this.paramResolver != null) {
            includeAllModelProperties = this.paramResolver.
                    resolveParameter("include_allmodelproperties");
        }

        if (includeAllModelProperties == null) {
            String typeFamily = getDisplayTypeFamily();
            if (typeFamily.startsWith(DISPLAY_TYPE_FAMILY_KPI)) {
                includeAllModelProperties = "false";
            } else {
                includeAllModelProperties = "true";
            }
        }

        return "true".equalsIgnoreCase(includeAllModelProperties) ||
                "1".equals(includeAllModelProperties);
    }

    /**
     * Collects the property ids the primary InfoGraph uses, without duplicates and in first-added
     * order. The order is column and row group-by, then category role properties, then data series
     * properties, then the range targets of gauges whose role has no alias property. Nulls and the
     * sentinel id are skipped, and an absent config gives an empty list.
     */
    public List<String> getReferencedPropertyIds() {
        List<String> refPropIds = null;

        InfoGraphConfig config = getPrimaryInfoGraphConfig();
        if (config == null) {
            return new ArrayList<String>();
        }

        List<GraphDataSeriesRole> categoryProps = null;
        List<GraphDataSeriesRole> dataSeriesProps = null;
        List<GraphGaugeRole> gaugeRoleList = null;
        String propId = null;
        GraphDataSeriesRole categoryRole = null;
        GraphDataSeriesRole dataSeriesRole = null;
        Iterator<GraphDataSeriesRole> itor = null;
        // LinkedHashMap keeps insertion order while rejecting duplicates; only its keys are used.
        Map<String, String> addedProps = new LinkedHashMap<String, String>(32);

        /** Gather properties from group bys ***/
        propId = config.getGroupByProperty("COLUMN_GROUP_BY");
        if (propId != null) {
            if (!addedProps.containsKey(propId)) {
                addedProps.put(propId, "1");
            }
        }

        propId = config.getGroupByProperty("ROW_GROUP_BY");
        if (propId != null) {
            if (!addedProps.containsKey(propId)) {
                addedProps.put(propId, "1");
            }
        }

        /*** Gather properties from the categories ***/
        categoryProps = config.getCategorySourceRoleProperties();
        if (categoryProps != null) {
            itor = categoryProps.iterator();
            while (itor.hasNext()) {
                categoryRole = itor.next();
                propId = categoryRole.getDataSeriesProperty();
                if (propId == null || propId.equals("NONE_ID_123456789")) {
                    continue;
                }

                if (!addedProps.containsKey(propId)) {
                    addedProps.put(propId, "1");
                }
            }
        }

        /*** Gather properties from the data series sources ***/
        dataSeriesProps = config.getDataSeriesSourceRoleProperties();
        if (dataSeriesProps != null) {
            itor = dataSeriesProps.iterator();
            while (itor.hasNext()) {
                dataSeriesRole = itor.next();
                propId = dataSeriesRole.getDataSeriesProperty();
                if (propId == null || propId.equals("NONE_ID_123456789")) {
                    continue;
                }

                if (!addedProps.containsKey(propId)) {
                    addedProps.put(propId, "1");
                }
            }
        }

        /*** Gather Properties from the gauges ***/
        String someGaugeId = null;
        GaugeView someGV = null;
        String someRangeTarget = null;
        PdvManager pdvMgr = PdvManager.getInstance();
        PdvHandlerConfig pdvConfig = pdvMgr.getPdvHandlerConfig(config.
                getPdvHandlerConfigLocation());
        GraphGaugeRole gaugeRole = null;
        if (pdvConfig != null) {
            gaugeRoleList = pdvConfig.getGaugeRoleList();
        } else {
            gaugeRoleList = null;
        }
        for (int gVIndx = 0; gaugeRoleList != null &&
                gVIndx < gaugeRoleList.size(); gVIndx++) {
            gaugeRole = gaugeRoleList.get(gVIndx);
            someGaugeId = gaugeRole.getGaugeId();
            someGV = getGaugeView(someGaugeId);

            // Use the range target only when the gauge role has no alias property
            if ((gaugeRole.getAliasProperty() == null) ||
                    (gaugeRole.getAliasProperty().trim().length() == 0))
            {
                // Gauges whose role has an alias property contribute nothing here.
                someRangeTarget = getRangeTarget(someGV);
                if ((someRangeTarget == null) ||
                        someRangeTarget.equals("NONE_ID_123456789")) {
                    continue;
                }
                if (!addedProps.containsKey(someRangeTarget)) {
                    addedProps.put(someRangeTarget, "1");
                }

            }
        }

        refPropIds = new ArrayList<String>(addedProps.size());
        Iterator<String> iter = addedProps.keySet().iterator();
        while (iter.hasNext()) {
            propId = iter.next();
            refPropIds.add(propId);
        }

        return refPropIds;
    }

    /**
     * Id of the view definition, or an empty string when the config or view definition is missing.
     */
    public String getDisplayType() {
        String szDisplayType = "";
        try {
            szDisplayType = getIndicatorConfig().getIndicatorViewDefinition().getId();
        } catch (Exception ex) {
            // display type stays empty
        }
        return szDisplayType;
    }

    /**
     * Asks the view definition for its family under the current runtime id. A missing runtime or
     * runtime id means 'flex'; if reading the runtime throws, runtimeId stays null and that null
     * is passed on. A missing config, view definition or family gives UNKNOWN.
     */
    public String getDisplayTypeFamily() {

        if (this == null || getIndicatorConfig() == null ||
                getIndicatorConfig().getIndicatorViewDefinition() == null) {
            return DISPLAY_TYPE_FAMILY_UNKNOWN;
        }

        IndicatorViewDefinition indView = getIndicatorConfig().getIndicatorViewDefinition();

        // determine the current runtimeId
        // retrieve the currently selected runtime definition (mobile, flex, html)
        String runtimeId = null;
        try {
            RuntimeDefinition runtime = this.ctx.getRuntimeDefinition();
            if (runtime == null) {
                runtimeId = "flex";
            } else {
                runtimeId = runtime.getId();
                if (runtimeId == null) {
                    runtimeId = "flex";
                }
            }
        } catch (Exception e) {
            logger.warn("Could not retrieve id information from the RuntimeDefinition.  Using default...");
        }

        String displayTypeFamily = indView.getDisplayTypeFamily(runtimeId);

        if ((displayTypeFamily == null) || (displayTypeFamily.length() == 0)) {
            displayTypeFamily = DISPLAY_TYPE_FAMILY_UNKNOWN;
        }
        return displayTypeFamily;

    }

    /**
     * An exception, such as a null context or runtime, keeps ColorStyleDefault; a null name from
     * the runtime is returned as it is.
     */
    private String getRuntimeColorStyleName() {

        String colorStyle = "ColorStyleDefault";
        try {
            RuntimeDefinition runtime = this.ctx.getRuntimeDefinition();
            colorStyle = runtime.getColorStyleName();
        } catch (Exception e) {
            logger.warn("Could not retrieve color style information from the RuntimeDefinition.  Using default...");
        }

        return colorStyle;
    }

    /**
     * True whenever the indicator definition has a table config.
     */
    @Override
    public boolean requiresModelTransformation() {
        TableConfig tableConfig = getTableConfig();
        if (tableConfig != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new transformer on each call when the definition has a table config; processRanges
     * uses it to map range targets to model property ids.
     */
    @Override
    public ModelTransformer getModelTransformer() {
        IndicatorDefinition idx = indicatorConfig.getIndicatorDefinition();
        TableConfig tableConfig = idx.getTableConfig();
        if (tableConfig != null) {
            return new TableConfigModelTransformerImpl(tableConfig);
        }
        return null;
    }

    /**
     * True when the table config has at least one group-by naming a real property, that is not
     * null, empty or the sentinel id. load uses this to put kpiTable indicators into lazy
     * classification.
     */
    @Override
    public boolean requiresAggregation() {
        TableConfig tableConfig = getTableConfig();
        if (tableConfig != null) {
            List<GroupByConfig> cfgs = tableConfig.getGroupByConfigs();
            if (cfgs != null) {
                for (GroupByConfig cfg : cfgs) {
                    String groupByProp = cfg.getGroupByProperty();
                    if (groupByProp != null && groupByProp.length() > 0 &&
                            !groupByProp.equals("NONE_ID_123456789")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a new aggregator built from the table config on each call; null when there is none.
     */
    @Override
    public Aggregator getAggregator() {
        IndicatorDefinition idx = indicatorConfig.getIndicatorDefinition();
        TableConfig tableConfig = idx.getTableConfig();
        if (tableConfig != null) {
            return new TableConfigAggregator(tableConfig);
        }
        return null;
    }

    /**
     * For an x axis property, the X_AXIS format is used, falling back to CATEGORY_AXIS; for a y
     * axis property, Y_AXIS, falling back to RESPONSE_AXIS. Failing those, the table column's
     * format is used. Each format found is mapped through FormatDescriptors, and null is returned
     * if there is none.
     */
    public String getSasFormatForIndicatorProp(String propId) {
        InfoGraphConfig igc = getPrimaryInfoGraphConfig();
        if (igc != null) {
            if (isXaxisPropertyId(propId)) {
                String format = igc.getAxisFormatForRole("X_AXIS");
                if (format == null) {
                    format = igc.getAxisFormatForRole("CATEGORY_AXIS");
                }
                if (format != null) {
                    format = FormatDescriptors.getMappedSASFormat(format);
                    return format;
                }
            }

            if (isYaxisPropertyId(propId)) {
                String format = igc.getAxisFormatForRole("Y_AXIS");
                if (format == null) {
                    format = igc.getAxisFormatForRole("RESPONSE_AXIS");
                }
                if (format != null) {
                    format = FormatDescriptors.getMappedSASFormat(format);
                    return format;
                }
            }
        }

        TableConfig tableConfig = getTableConfig();
        if (tableConfig != null) {
            TableColumnConfig tcc = tableConfig.getColumnConfigForId(propId);
            if (tcc != null) {
                String format = tcc.getFormat();
                if (format != null) {
                    format = FormatDescriptors.getMappedSASFormat(format);
                    return format;
                }
            }
        }

        return null;
    }

    /**
     * A null or group-by role defers to the property-based lookup, and x and y axis roles use the
     * axis formats as in getSasFormatForIndicatorProp. Unlike that method, there is no table
     * column fallback, and a missing InfoGraph config gives null.
     */
    public String getSasFormatForRole(String roleId, String propId) {
        InfoGraphConfig igc = getPrimaryInfoGraphConfig();
        if (igc != null) {
            if (roleId == null || isGroupByRoleId(roleId))
            {
                return getSasFormatForIndicatorProp(propId);
            }

            if (isXaxisRoleId(roleId)) {
                String format = igc.getAxisFormatForRole("X_AXIS");
                if (format == null) {
                    format = igc.getAxisFormatForRole("CATEGORY_AXIS");
                }
                if (format != null) {
                    format = FormatDescriptors.getMappedSASFormat(format);
                    return format;
                }
            }

            if (isYaxisRoleId(roleId)) {
                String format = igc.getAxisFormatForRole("Y_AXIS");
                if (format == null) {
                    format = igc.getAxisFormatForRole("RESPONSE_AXIS");
                }
                if (format != null) {
                    format = FormatDescriptors.getMappedSASFormat(format);
                    return format;
                }
            }
        }

        return null;
    }

    public boolean isClassifyAllDataPoints() {
        return this.classifyAllDataPoints;
    }

    /**
     * load resets this to true, and may then turn it off, whenever the model location is real, so
     * a value set here lasts only until the next load; it still governs direct processRanges
     * calls.
     */
    public void setClassifyAllDataPoints(boolean classifyAllDataPoints) {
        this.classifyAllDataPoints = classifyAllDataPoints;
    }
}
