/*
 * Classifies an indicator's model data points against its configured ranges and exposes the
 * results to the indicator views. init stores the config, context and manager and obtains the
 * model, and load must follow it: load runs each data point through every range, deriving
 * per-point interval bounds when the range definition asks for it. Each point is then wrapped with
 * gauge infos for the intervals it falls into. The wrapped points are kept in an ordered list and
 * in a map by id, and the primary-point accessors and range-based ordering read from them. Status
 * and accumulated error text decide which view template is rendered.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.model.CompareNotPossibleException;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.DataValue;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.ModelCreationException;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.model.ModelNotReadyException;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.GaugeInfoConfig;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeLoadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BasicImageIndicator implements MutableIndicator {
    private IndicatorConfig indicatorConfig;
    private DashboardContext ctx = null;
    private String hyperlinkUrlStr = null;
    private IndicatorModel model = null;
    /**
     * Classified data points keyed by their id; filled by classifyDataPoint in step with the list
     * below, so a duplicate id replaces the map entry while the list keeps both.
     */
    private HashMap classedDPMap = new HashMap();
    /**
     * Classified data points in model order; element 0 is the primary data point that the image,
     * message, label and hyperlink accessors read.
     */
    private ArrayList classedDPList = new ArrayList();
    private IndicatorManager indicatorManager = null;
    /**
     * 0 before load, -1 while load runs, 1 after a successful load, -2 after a failed one;
     * getIndicatorTemplate treats anything other than 1 as an error state.
     */
    private int indicatorStatus = 0;
    /**
     * Error text is appended with a trailing newline by init, load and getIndicatorTemplate and is
     * never reset here, so repeated calls keep adding to it.
     */
    private String errMsg = "";
    private String resourceRootUrl = "";
    /**
     * Set from the context during init; stays null when init receives a null context, and name and
     * description lookups then get a null locale.
     */
    private Locale prefLocale = null;

    @Override
    public boolean isEditable() {
        boolean canEdit = false;
        // Any exception, such as a missing definition or a config not yet set by init, is
        // swallowed, so the result falls back to false.
        try {
            boolean rV = this.indicatorConfig.getIndicatorDefinition().getUserCanEditConfig();
            canEdit = rV;
        } catch (Exception e) {
        }
        return canEdit;
    }

    public void setPrimaryHyperlinkUrl(String linkUrl) {
        this.hyperlinkUrlStr = linkUrl;
    }

    @Override
    public String getConfigId() {
        return this.indicatorConfig.getId();
    }

    @Override
    public ModelMetaData getModelMetaData() {
        try {
            return this.model.getUnionOfModelMetaData();
        } catch (Exception e) {
            Logger.log(this, Logger.LOG_LEVEL_ERROR, "error on getModelMetadata(): " + e.getMessage());
            Logger.log(this, e);
            return null;
        }
    }

    @Override
    public Hyperlink getPrimaryHyperlink() {
        // Resolves through the primary data point's primary gauge info, so it is null before load
        // or when no range produced a gauge for the first point.
        GaugeInfo gI = getGaugeInfo();
        if (gI != null) {
            return gI.getHyperlink(this.ctx);
        }
        return null;
    }

    @Override
    public String getPrimaryHyperlinkUrl() {
        Hyperlink link = getPrimaryHyperlink();
        return link != null ? link.getUrl() : null;
    }

    @Override
    public String getPrimaryHyperlinkTarget() {
        Hyperlink link = getPrimaryHyperlink();
        return link != null ? link.getTarget() : null;
    }

    @Override
    public String getPrimaryImageUrl() {
        GaugeInfo gI = getGaugeInfo();
        // The gauge info is logged at debug level before the null check, so a null gauge info
        // still produces a log line.
        Logger.log(this, Logger.LOG_LEVEL_DEBUG, "CodeDeclarative: " + gI);
        if (gI != null) {
            return gI.getImage();
        }
        return null;
    }

    @Override
    public String getMessage() {
        Logger.log(this, Logger.LOG_LEVEL_DEBUG, "getting message");
        GaugeInfo gI = getGaugeInfo();
        Logger.log(this, Logger.LOG_LEVEL_DEBUG, "CodeDeclarative: " + gI);
        if (gI != null) {
            return gI.getMessage();
        }
        return null;
    }

    @Override
    public int getWidth() {
        return this.indicatorConfig.getWidth();
    }

    @Override
    public int getHeight() {
        return this.indicatorConfig.getHeight();
    }

    @Override
    public String getName() {
        return this.indicatorConfig.getName(this.prefLocale);
    }

    @Override
    public ClassifiedDataPoint getPrimaryDataPoint() {
        // Before load, or when the model had no data points, the list is empty and this returns
        // null.
        if (this.classedDPList.size() > 0) {
            return (ClassifiedDataPoint) this.classedDPList.get(0);
        }
        return null;
    }

    @Override
    public String getPrimaryDataPointPropertyNameLabel(String key) {
        ClassifiedDataPoint cdp = getPrimaryDataPoint();
        return cdp != null ? cdp.getPropertyNameLabel(key) : null;
    }

    @Override
    public String getPrimaryDataPointPropertyLabel(String key) {
        ClassifiedDataPoint dp = getPrimaryDataPoint();
        return dp != null ? dp.getPropertyValueLabel(key) : null;
    }

    public String getPrimaryValueLabel() {
        ClassifiedDataPoint cDP = getPrimaryDataPoint();
        return cDP != null ? cDP.getValueLabel() : null;
    }

    public String getPrimaryNameLabel() {
        ClassifiedDataPoint cDP = getPrimaryDataPoint();
        return cDP != null ? cDP.getNameLabel() : null;
    }

    public GaugeInfo getGaugeInfo() {
        ClassifiedDataPoint cdp = getPrimaryDataPoint();
        if (cdp != null) {
            return cdp.getPrimaryGaugeInfo();
        }
        return null;
    }

    @Override
    public ClassifiedDataPoint getDataPoint(String id) {
        // Lookup by id uses the map filled alongside the list; a null id returns null without
        // touching the map.
        if (this.classedDPMap == null || id == null) {
            return null;
        }
        return (ClassifiedDataPoint) this.classedDPMap.get(id);
    }

    @Override
    public ClassifiedDataPoint getDataPoint(int pos) {
        // Out-of-range positions, including negatives, return null instead of throwing.
        ArrayList points = getDataPoints();
        if (points != null && pos >= 0 && pos < points.size()) {
            return (ClassifiedDataPoint) points.get(pos);
        }
        return null;
    }

    @Override
    public List getOrderedDataPoints() {
        // Ordering by a range happens only when the config names a sort range and the view
        // definition has a gauge view of that id; otherwise the points come back in model order.
        String sortByRange = this.indicatorConfig.getSortByRange();
        if (sortByRange != null) {
            IndicatorViewDefinition viewDef = this.indicatorConfig.getIndicatorViewDefinition();
            if (viewDef != null) {
                GaugeView gV = viewDef.getGaugeView(sortByRange);
                if (gV != null) {
                    return getOrderedDataPointsByGauge(gV);
                }
            }
        }
        return getDataPoints();
    }

    @Override
    public ArrayList getDataPoints() {
        // Returns the internal list itself, so callers share it with this indicator.
        return this.classedDPList;
    }

    public String getPrimaryDataPointCode() {
        return "";
    }

    @Override
    public String getDescription() {
        return this.indicatorConfig.getDescription(this.prefLocale);
    }

    @Override
    public Map getLinkParamValueMap() {
        return null;
    }

    @Override
    public String getIndicatorTemplate() {
        Logger.debug("indicatorStatus == " + getIndicatorStatus(), getClass().getName());
        IndicatorViewDefinition indViewDef = this.indicatorConfig.getIndicatorViewDefinition();
        if (indViewDef == null) {
            // A missing view definition records why it is missing and routes to the generic error
            // page, before status is even checked.
            this.errMsg += "No view definition found for: " + this.indicatorConfig.getIndicatorViewDefId() + "\n";
            return "/indicator-views/IndicatorError.jsp";
        } else if (getIndicatorStatus() != 1) {
            return indViewDef.getErrorViewTemplate();
        } else {
            String template = indViewDef.getDefaultViewTemplate();
            if (template == null) {
                this.errMsg += "View definition: " + this.indicatorConfig.getIndicatorViewDefId() + " doesn't define a view template\n";
                return "/indicator-views/IndicatorError.jsp";
            }
            return template;
        }
    }

    @Override
    public String getErrorMessages() {
        // Falls back to a fixed text when nothing has been appended to the error buffer.
        return this.errMsg.length() == 0 ? "Unknown Error" : this.errMsg;
    }

    @Override
    public int getIndicatorStatus() {
        return this.indicatorStatus;
    }

    public String getPrimaryNameLabelStyle() {
        return null;
    }

    public String getPrimaryValueLabelStyle() {
        GaugeInfo gI = getGaugeInfo();
        if (gI != null) {
            return gI.getStyle();
        }
        return null;
    }

    public String getPrimaryValueLabelColor() {
        GaugeInfo gI = getGaugeInfo();
        if (gI != null) {
            return gI.getColor();
        }
        return null;
    }

    @Override
    public InfoGraph getInfoGraph(String infoGraphId) {
        List infoGraphs = getInfoGraphs(infoGraphId);
        if (infoGraphs != null && infoGraphs.size() > 0) {
            return (InfoGraph) infoGraphs.get(0);
        }
        return null;
    }

    @Override
    public List getInfoGraphs(String infoGraphId) {
        if (infoGraphId == null) {
            return null;
        }
        ArrayList configs = this.indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        }
        // Only the first config whose id equals the requested one is used; later configs with the
        // same id are never reached.
        for (int i = 0; i < configs.size(); i++) {
            InfoGraphConfig infoGraphConfig = (InfoGraphConfig) configs.get(i);
            String id = infoGraphConfig.getId();
            if (infoGraphId.equals(id)) {
                List infoGraphs = getInfoGraphs(this.ctx, infoGraphConfig);
                return infoGraphs;
            }
        }
        return null;
    }

    private List getInfoGraphs(DashboardContext ctx, InfoGraphConfig infoGraphConfig) {
        ArrayList infoGraphs = new ArrayList();
        String groupBy = infoGraphConfig.getGroupByProperty("COLUMN_GROUP_BY");
        List uniqueProps = null;
        if (groupBy != null) {
            uniqueProps = getUniqueDataProperties(groupBy, "Group.0");
        }
        // Always yields a one-element list; graph generation is started asynchronously only when
        // the InfoGraph reports that it can be.
        InfoGraph infoGraph = new InfoGraph(ctx, infoGraphConfig, this);
        if (infoGraph.canMakeGraphAsynch()) {
            infoGraph.makeGraphAsynch();
        }
        infoGraphs.add(infoGraph);
        return infoGraphs;
    }

    @Override
    public InfoGraph getInfoGraph(String infoGraphId, ClassifiedDataPoint cDP) {
        ArrayList configs = this.indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        }
        GaugeInfo gI = cDP != null ? cDP.getGaugeInfo(0) : null;
        // The first configured info graph is always used, whatever id is passed in; the data point
        // and the config's parameter set are handed to the InfoGraph.
        return new InfoGraph(this.ctx, (InfoGraphConfig) configs.get(0), this, this.indicatorConfig.getParamSet(), cDP);
    }

    @Override
    public List getGaugeViews() {
        if (this.indicatorConfig == null) {
            return null;
        }
        IndicatorViewDefinition viewDef = this.indicatorConfig.getIndicatorViewDefinition();
        if (viewDef == null) {
            return null;
        }
        return viewDef.getGaugeViews();
    }

    @Override
    public GaugeView getGaugeView(String id) {
        if (this.indicatorConfig == null) {
            return null;
        }
        IndicatorViewDefinition viewDef = this.indicatorConfig.getIndicatorViewDefinition();
        if (viewDef == null) {
            return null;
        }
        return viewDef.getGaugeView(id);
    }

    @Override
    public List getInfoGraphs() {
        ArrayList configs = this.indicatorConfig.getInfoGraphConfigs();
        if (configs == null || configs.size() == 0) {
            return null;
        }
        ArrayList infoGraphs = new ArrayList();
        // Each id is looked up again through getInfoGraph(String), so configs sharing an id all
        // get the first one's graph, and a config with a null id adds a null entry.
        for (int i = 0; i < configs.size(); i++) {
            InfoGraphConfig config = (InfoGraphConfig) configs.get(i);
            String id = config.getId();
            InfoGraph graph = getInfoGraph(id);
            infoGraphs.add(graph);
        }
        return infoGraphs;
    }

    @Override
    public List getUniqueDataProperties(String propId, String scope) {
        ArrayList uniqueProps = new ArrayList();
        ArrayList dps = getDataPoints();
        if (dps == null) {
            return null;
        }
        for (int i = 0; i < dps.size(); i++) {
            ClassifiedDataPoint cDP = (ClassifiedDataPoint) dps.get(i);
            // A null scope matches every point; otherwise only points whose group equals the scope
            // are considered.
            if (scope == null || scope.equals(cDP.getGroup())) {
                DataValue dV = cDP.getProperty(propId);
                // Uniqueness relies on the DataValue's equals via indexOf, so the result keeps
                // first-seen order and a missing property contributes one null entry.
                if (uniqueProps.indexOf(dV) == -1) {
                    uniqueProps.add(dV);
                }
            }
        }
        return uniqueProps;
    }

    @Override
    public List getOrderedDataPointsByGauge(GaugeView gV, String sortDirection) {
        return getOrderedDataPointsByGauge(gV, sortDirection, null, null);
    }

    @Override
    public List getOrderedDataPointsByGauge(GaugeView gV) {
        Range range = getRange(gV);
        if (range == null) {
            return null;
        }
        // A range without a sort direction gives the unsorted in-scope list, because the
        // two-argument overload finds the same null direction again.
        String direction = range.getSortDirection();
        if (direction == null) {
            return getOrderedDataPointsByGauge(gV, null);
        }
        return getOrderedDataPointsByGauge(gV, direction, null, null);
    }

    public List getOrderedDataPointsByGauge(GaugeView gV, String groupByProp, String group) {
        return getOrderedDataPointsByGauge(gV, null, groupByProp, group);
    }

    /**
     * Filters the classified points to those in the gauge's range scope and, when a sort direction
     * is known, builds the result by sorted insertion through placeDataPoint; the group filter
     * applies only on the sorted path.
     */
    public List getOrderedDataPointsByGauge(GaugeView gV, String sortDirection, String groupByProp, String group) {
        if (this.classedDPList == null) {
            return null;
        }
        Range range = getRange(gV);
        if (range == null) {
            return null;
        }
        // An explicit direction wins; otherwise the range's own direction is used, and null means
        // keep model order.
        if (sortDirection == null) {
            sortDirection = range.getSortDirection();
        }
        ArrayList retList = new ArrayList();
        if (sortDirection == null) {
            for (int i = 0; i < this.classedDPList.size(); i++) {
                ClassifiedDataPoint someDataPoint = (ClassifiedDataPoint) this.classedDPList.get(i);
                // The position passed to the scope check is the index in the full classified list,
                // the same index processRanges used.
                if (range.isDataPointInScope(someDataPoint, i)) {
                    retList.add(someDataPoint);
                }
            }
        } else {
            for (int i = 0; i < this.classedDPList.size(); i++) {
                ClassifiedDataPoint someDataPoint = (ClassifiedDataPoint) this.classedDPList.get(i);
                if (range.isDataPointInScope(someDataPoint, i)) {
                    // Sorting uses the range's target property as the key for every point.
                    String propId = range.getTarget();
                    placeDataPoint(retList, someDataPoint, propId, sortDirection, groupByProp, group);
                }
            }
        }
        return retList;
    }

    @Override
    public ModelMetaData getModelMetaDataByGauge(GaugeView gV) {
        // The range's own sort direction applies here, so the metadata comes from whichever
        // in-scope point sorts first.
        List dPs = getOrderedDataPointsByGauge(gV, null);
        if (dPs == null || dPs.size() == 0) {
            return null;
        }
        return new ModelMetaData((DataPoint) dPs.get(0));
    }

    @Override
    public synchronized void load(DashboardContext ctx) throws IndicatorLoadException {
        try {
            // Marks the indicator as loading so that templates requested mid-load show the error
            // view.
            this.indicatorStatus = -1;
            // An indicator with no model id, or the id "NONE", skips classification and still ends
            // with status 1 and an empty point list.
            if (this.indicatorConfig.getIndicatorModelId() != null && !this.indicatorConfig.getIndicatorModelId().equals("NONE")) {
                // Uses the context and model stored by init, so init must run first; classified
                // points are appended to the list and map, and nothing here clears them first.
                processRanges();
            }
            this.indicatorStatus = 1;
        } catch (AnalyzeModelException e) {
            // Each failure path sets status -2, appends the message and rethrows wrapped in
            // IndicatorLoadException; only the catch-all also logs the stack.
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
            Logger.log(this, t);
            throw new IndicatorLoadException("Indicator didn't load: " + t.getMessage(), t);
        }
    }

    @Override
    public synchronized void init(String resourceRootUrl, IndicatorConfig indicatorConfig, DashboardContext ctx, IndicatorManager indicatorManager) throws IndicatorInitException, ModelCreationException {
        try {
            this.indicatorConfig = indicatorConfig;
            this.ctx = ctx;
            // Locale is captured once here; a later change on the context does not update it.
            if (ctx != null) {
                this.prefLocale = ctx.getLocale();
            }
            this.indicatorManager = indicatorManager;
            this.resourceRootUrl = resourceRootUrl;
            // A null manager or a failing model lookup lands in the catch below and becomes an
            // IndicatorInitException.
            this.model = indicatorManager.getModel(indicatorConfig, ctx);
        } catch (Exception e) {
            this.errMsg += e.getMessage() + "\n";
            throw new IndicatorInitException("Indicator init exception: " + e.getMessage(), e);
        }
        // A model is required unless the definition's view explicitly sets a model-required value
        // other than "REQUIRED" (case-insensitive); no definition or no value keeps it required.
        boolean isModelRequired = true;
        IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
        if (indicatorDef != null) {
            IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();
            if (viewDef != null) {
                String modelRequired = viewDef.getModelRequired();
                if (modelRequired != null && !modelRequired.equalsIgnoreCase("REQUIRED")) {
                    isModelRequired = false;
                }
            }
        }
        // Init fails only when all three hold: no model, model required, and a model id that is
        // set and not "NONE".
        if (this.model == null && isModelRequired && indicatorConfig.getIndicatorModelId() != null && !indicatorConfig.getIndicatorModelId().equals("NONE")) {
            this.errMsg += "Model object is null" + "\n";
            throw new ModelCreationException("Model for indicator: " + indicatorConfig.getId() + " is null");
        }
    }

    public GaugeInfo processGaugeInfo(GaugeInfo gI, Interval interval, DataPoint dp) {
        if (gI == null) {
            return null;
        }
        // The interval is attached before any modifier runs, so each modifier can read it.
        gI.setInterval(interval);
        if (interval != null) {
            // The modifiers run in the order interval, config, data point; each may return a
            // different object, and later ones see earlier changes.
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

    private Range getRange(GaugeView gV) {
        if (this.indicatorConfig == null) {
            return null;
        }
        if (gV == null) {
            return null;
        }
        // The range is resolved by the gauge view's id through the config, with the stored
        // context.
        return this.indicatorConfig.getRange(gV.getId(), this.ctx);
    }

    private void processRanges() throws AnalyzeModelException, ModelNotReadyException, RangeLoadException {
        ArrayList ranges = this.indicatorConfig.getRanges(this.ctx);
        Logger.log(this, Logger.LOG_LEVEL_DEBUG, "processRanges");
        // Without ranges nothing is classified, so the list stays empty and the primary accessors
        // return null.
        if (ranges == null) {
            Logger.log(this, Logger.LOG_LEVEL_DEBUG, "No range sets to process");
            return;
        }
        ArrayList dataPoints = this.model.getDataPoints();
        if (dataPoints != null && dataPoints.size() > 0) {
            Iterator dpItor = dataPoints.iterator();
            int i = 0;
            // The running index i is the point's position in the model and is passed to each scope
            // check, so position-based scopes see model order.
            while (dpItor.hasNext()) {
                DataPoint someDataPoint = (DataPoint) dpItor.next();
                HashMap inRanges = new HashMap();
                Iterator rangeItor = ranges.iterator();
                int rangePos = 0;
                while (rangeItor.hasNext()) {
                    Range range = (Range) rangeItor.next();
                    // One invalid range aborts the whole load, even after earlier points were
                    // already classified.
                    if (!range.isRangeValid(this.ctx)) {
                        throw new RangeLoadException("Range " + range.getRangeDefId() + " is not valid.");
                    }
                    // The per-point range, which may be a fresh copy with bounds taken from this
                    // point, is used for both the scope check and the analysis.
                    range = fixRangeBounds(someDataPoint, range);
                    if (range.isDataPointInScope(someDataPoint, i)) {
                        Interval interval = range.analyzeDataPoint(someDataPoint, this.ctx);
                        // The map is keyed by the range object, and an in-scope point whose
                        // analysis yields no interval is still stored with a null value.
                        inRanges.put(range, interval);
                    }
                    rangePos++;
                }
                // Every point is classified, even one that fell into no range; it then carries an
                // empty gauge list.
                classifyDataPoint(this.ctx, someDataPoint, inRanges);
                i++;
            }
        }
    }

    // Builds a copy of the range whose interval bounds are read from the data point's fields.
    private Range fixRangeBounds(DataPoint someDataPoint, Range range) {
        // Returns the range unchanged when there is no config definition id, no range definition,
        // or when the derive flag is the Boolean.FALSE constant; a null flag falls through to
        // deriving.
        if (range == null) {
            return range;
        }
        String defId = this.indicatorConfig.getIndicatorDefId();
        if (defId == null) {
            return range;
        }
        RangeDefinition rDef = this.indicatorManager.getRangeDef(range.getRangeDefId(), this.ctx);
        if (rDef == null) {
            return range;
        }
        if (rDef.getDeriveIntervalBoundsFromDataModel() == Boolean.FALSE) {
            return range;
        }
        Range newRange = new Range(range);
        ArrayList intervals = new ArrayList();
        ArrayList definedIntervals = rDef.getIntervals();
        for (int i = 0; i < definedIntervals.size(); i++) {
            Interval thisInterval = (Interval) definedIntervals.get(i);
            String lowerBoundField = thisInterval.getLowerBoundField();
            Double lowerBound = null;
            // Only a Double property value becomes a bound; a missing field or any other type
            // leaves the bound null. For example, a field holding 100.0 becomes the lower bound
            // "100.0".
            TypedValue val = someDataPoint.getProperty(lowerBoundField);
            if (val != null) {
                Object o = val.getValueObject();
                if (o != null && o instanceof Double) {
                    lowerBound = (Double) o;
                }
            }
            String upperBoundField = thisInterval.getUpperBoundField();
            Double upperBound = null;
            val = someDataPoint.getProperty(upperBoundField);
            if (val != null) {
                Object o = val.getValueObject();
                if (o != null && o instanceof Double) {
                    upperBound = (Double) o;
                }
            }
            // Inclusivity is copied from the defined interval, not read from the data point.
            Boolean lowerBoundInclusive = thisInterval.getLowerBoundInclusive();
            Boolean upperBoundInclusive = thisInterval.getUpperBoundInclusive();
            // The new interval is based on the definition's interval with the same classification
            // code, so names, colors and codes follow the definition.
            Interval interval = new Interval(rDef, rDef.getInterval(thisInterval.getClassificationCode()));
            interval.setLowerBound(lowerBound != null ? lowerBound.toString() : null);
            interval.setUpperBound(upperBound != null ? upperBound.toString() : null);
            interval.setLowerBoundInclusive(lowerBoundInclusive);
            interval.setUpperBoundInclusive(upperBoundInclusive);
            intervals.add(interval);
        }
        // The copy gets one interval per defined interval, in definition order, and the original
        // range is left untouched.
        newRange.setIntervals(intervals, this.ctx);
        return newRange;
    }

    private void classifyDataPoint(DashboardContext ctx, DataPoint someDataPoint, HashMap inRanges) throws RangeLoadException {
        ArrayList gaugeInfos = new ArrayList();
        if (inRanges != null && inRanges.size() > 0) {
            // Gauge infos are collected in HashMap key order, which is unspecified, so with
            // several ranges the order of a point's gauge infos is not the config order.
            Iterator itor = inRanges.keySet().iterator();
            while (itor.hasNext()) {
                GaugeInfoConfig gIC = null;
                Range key = (Range) itor.next();
                if (key == null) {
                    throw new RangeLoadException("Range is not valid.");
                }
                Interval interval = (Interval) inRanges.get(key);
                // Ranges that gave no interval, or that have no gauge definition id, add no gauge
                // info.
                if (interval != null) {
                    int intervalPos = interval.getIntervalIndex();
                    String gaugeDefId = key.getGaugeDefId();
                    Logger.log(this, Logger.LOG_LEVEL_DEBUG, "gaugeDefId == " + gaugeDefId);
                    GaugeAppearanceDef gaugeDef = null;
                    if (gaugeDefId != null) {
                        gaugeDef = this.indicatorManager.getGaugeAppearanceDef(gaugeDefId);
                        // When the appearance definition is missing, the gauge info is still
                        // built, with a null config.
                        if (gaugeDef != null && interval != null) {
                            gIC = gaugeDef.getGaugeInfoConfig(interval.getClassificationCode());
                        }
                        GaugeInfo gI = new GaugeInfo(this, gIC, gaugeDef, this.resourceRootUrl, ctx, key);
                        gI.setGaugeId(key.getId());
                        gI.setPropId(key.getTarget());
                        gI.setSecondaryPropId(key.getSecondaryTarget());
                        gI = processGaugeInfo(gI, interval, someDataPoint);
                        // The interval index is set after processGaugeInfo because the modifiers
                        // may return a different object.
                        gI.setIntervalIndex(intervalPos);
                        gaugeInfos.add(gI);
                    }
                }
            }
        }
        // The wrapper is stored in both the map and the list, so the two stay aligned for the
        // lookup methods.
        ClassifiedDataPoint cDP = new ClassifiedDataPoint(someDataPoint, gaugeInfos, this, ctx, this.indicatorManager);
        this.classedDPMap.put(cDP.getId(), cDP);
        this.classedDPList.add(cDP);
    }

    // Inserts the data point into retList, keeping it sorted by propId in the given direction.
    private void placeDataPoint(List retList, ClassifiedDataPoint newDataPoint, String propId, String direction, String groupByProp, String group) {
        if (newDataPoint == null) {
            return;
        }
        // A point is dropped only when its group property exists and its string form differs from
        // the group; a point without that property is kept.
        if (groupByProp != null) {
            DataValue dV = newDataPoint.getProperty(groupByProp);
            if (dV != null) {
                String val = dV.getValueObjectAsString();
                if (val == null || !val.equals(group)) {
                    return;
                }
            }
        }
        // A blank or null direction skips sorting and appends.
        if (direction != null && direction.trim().length() != 0) {
            DataValue newDV = null;
            for (int i = 0; i < retList.size(); i++) {
                ClassifiedDataPoint cDP = (ClassifiedDataPoint) retList.get(i);
                newDV = newDataPoint.getProperty(propId);
                // A point whose key is missing or null goes to the end; with an empty result list
                // the loop never runs and the point is appended below.
                if (newDV == null || newDV.getValueObject() == null) {
                    Logger.debug(this, "Appending datapoint with null value for: " + propId);
                    retList.add(newDataPoint);
                    return;
                }
                int compare = -1;
                try {
                    Logger.debug(this, "Comparing: " + newDV + " to " + cDP.getPropertyLabel(propId));
                    // The comparison is made from the existing point's side against the new value;
                    // a failed comparison appends the new point at the end.
                    compare = cDP.comparePropertyTo(propId, newDV);
                } catch (CompareNotPossibleException e) {
                    Logger.debug(this, "CompareNotPossibleException on property: " + propId + ": " + e.getMessage());
                    retList.add(newDataPoint);
                    return;
                }
                // Equal keys insert right after the existing point, so ties keep arrival order.
                // Example: list [5, 7], new 5: index 0 compares 0 and the new point goes to index
                // 1, giving [5, 5', 7].
                if (compare == 0) {
                    if (i + 1 < retList.size()) {
                        retList.add(i + 1, newDataPoint);
                        return;
                    }
                    retList.add(newDataPoint);
                    return;
                }
                // The new point goes before position i when the result is 1 for ASCENDING, -1 for
                // DESCENDING, or -2 in any direction; otherwise scanning continues.
                if (compare == 1 && "ASCENDING".equals(direction) || compare == -1 && "DESCENDING".equals(direction) || compare == -2) {
                    Logger.debug(this, "inserting datapoint for propId: " + propId + ", val: " + newDV);
                    retList.add(i, newDataPoint);
                    return;
                }
            }
            Logger.debug(this, "appending datapoint for propId: " + propId + ", val: " + newDV);
            retList.add(newDataPoint);
            return;
        }
        // Reached only without a sort direction: the point keeps arrival order.
        retList.add(newDataPoint);
    }

    public String getPdvRangeParamString(GaugeView gV, Interval interval, int index) {
        String urlStr = "";
        Range range = getRange(gV);
        if (range == null) {
            return null;
        }
        // Bounds and codes come from the range resolved for the gauge view, not from the passed
        // interval.
        ArrayList intervals = range.getIntervals(this.ctx);
        if (intervals == null) {
            return null;
        }
        for (int i = 0; intervals != null && i < intervals.size(); i++) {
            Interval someInterval = (Interval) intervals.get(i);
            String lowerBound = someInterval.getLowerBound();
            String upperBound = someInterval.getUpperBound();
            String code = someInterval.getClassificationCode();
            // Each interval adds five parameters with the same index prefix. For index 0 and one
            // interval with code A, bounds 0 and 10, this gives
            // "&_pdv_rs0_id=A&_pdv_rs0_label=…&_pdv_rs0_data_color=…&_pdv_rs0_lb=0&_pdv_rs0_ub=10".
            urlStr = urlStr + "&_pdv_rs" + index + "_id=" + code;
            // Only the label and color are URL-encoded; the code and bounds are appended as they
            // are, so a null bound appears as "null". The label requires a non-null stored
            // context.
            urlStr = urlStr + "&_pdv_rs" + index + "_label=" + DashboardUtil.urlEncodeUtf8(someInterval.getName(this.ctx.getLocale()));
            String colorStr = someInterval.getColor();
            colorStr = DashboardUtil.urlEncodeUtf8(colorStr);
            urlStr = urlStr + "&_pdv_rs" + index + "_data_color=" + colorStr;
            urlStr = urlStr + "&_pdv_rs" + index + "_lb=" + lowerBound;
            urlStr = urlStr + "&_pdv_rs" + index + "_ub=" + upperBound;
        }
        // A trailing ampersand is always added, so an empty interval list gives just "&".
        urlStr = urlStr + "&";
        return urlStr;
    }

    @Override
    public String getCssFontSize() {
        // The font settings come from the manager, so they are the same for every indicator it
        // serves.
        return this.indicatorManager.getDefaultCssFontSize();
    }

    @Override
    public String getCssFontFamily() {
        return this.indicatorManager.getDefaultCssFontFamily();
    }

    @Override
    public String getCssFontStyle() {
        return this.indicatorManager.getDefaultCssFontStyle();
    }

    @Override
    public String getCssFontWeight() {
        return this.indicatorManager.getDefaultCssFontWeight();
    }

    public String getSortDirection(GaugeView gV) {
        Range range = getRange(gV);
        if (range != null) {
            // Returns the configured direction only; null means the range has no sort order or the
            // view did not resolve to a range.
            return range.getSortDirection();
        }
        return null;
    }
}
