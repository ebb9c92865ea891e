package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.Column;
import com.ralnoro.bi.dashboard.param.ParamNameValue;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.bi.dashboard.provider.ProviderDataException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * This class is the basic, default implementation of an IndicatorModel.  It
 * pulls data into object form for all the queries associated with a specific model id.
 *
 */
public class BasicIndicatorModelImpl implements MutableIndicatorModel {
    
     
    /**
     * Set once by init and used to resolve provider names to ModelProvider instances, both when
     * checking cachability and when executing queries.
     */
    private IndicatorModelManager manager = null;
    private IndicatorModelConfig config = null;
    /**
     * Accumulates points from every executed query in execution order. The first element is what
     * getPrimaryDataPoint returns.
     */
    private ArrayList dataPoints = new ArrayList();
    private boolean isDataReady = false;
    /**
     * metaDataMap and groupIdList are built lazily by buildMetaDataCache. If either is null, the
     * next metadata accessor rebuilds both.
     */
    private HashMap metaDataMap = null;
    private ArrayList groupIdList = null;
    /**
     * Created eagerly and never reset, so each rebuild of the metadata cache unions property ids
     * into this same object.
     */
    private UnionModelMetaData modelMetaDataUnion = new UnionModelMetaData(); //notice, no lazy loading here
    /**
     * Keyed by the Integer position of the query in the config's query list. Queries that are
     * skipped or return no source data leave a gap at their index.
     */
    private HashMap fieldNamesByQuery = new HashMap(); //HashMap<Integer, ArrayList>
    private ModelRequest modelRequest = null;
    private ParamResolver paramResolver = null;
    
    /**
     * Holds one entry per query that produced source data, in execution order. Skipped queries add
     * no entry, so a position here can differ from the query's index in the config.
     */
    private ArrayList auxQueryParamsList = new ArrayList(); //List of Lists, but index of model query
    
  
   
    /**
     * Only stores the collaborators and does no work. load must be called afterwards, and
     * isModelCachable and load both rely on config and manager being set here.
     */
    public void init(ModelRequest modelReq, ParamResolver paramResolver, 
            IndicatorModelConfig config, IndicatorModelManager manager)
                throws ModelInitException
    {
        this.modelRequest = modelReq;
        this.manager = manager;
        this.config = config;
        this.paramResolver = paramResolver;
    }
    
    
    private TimingCacheDirective getBestDirectiveFromProviders()
    {
        //for now: pass back a null.
        return null;
    }
    
    
    /**
     * Caching is allowed only when a timing directive exists and every configured query has a
     * known provider that permits caching. A missing config, a missing directive or any unknown
     * provider gives false.
     */
    public boolean isModelCachable()
    {
        if (config == null)
        {
            return false;
        }
        
        TimingCacheDirective directive = config.getTimingCacheDirective();
        if (directive == null)
        {
            //Query providers to see if there's a directive to set up, and if so, get it.
            directive = getBestDirectiveFromProviders();
            
            if (directive == null) //still don't have one - means that the query is not to be cached.
            {
                return false;
            }
        }
        
        //still here?  Then ultimately ask the providers if they allow the queries to be cacheable
        List queries = config.getModelQueries();
        
        
        // A null query list passes the loop, so caching then depends only on the directive.
        for (int i = 0; queries != null && i < queries.size(); i++)
        {
            ModelQuery query = (ModelQuery)queries.get(i);
            String providerStr = query.getModelProvider();
            
            ModelProvider provider = manager.getModelProvider(providerStr);
            if (provider == null)
            {
                return false;
            }
            else
            {
                if (!provider.isCachingAllowed(query))
                {
                    return false;
                }
            }
        }
        
        //if we're here, then all the providers say go for caching for this query
        return true;
    }
    
        
    /**
     * Runs every non-empty query in the config's query list, then marks the model ready. If any
     * query throws, isDataReady stays false. Points are appended, so calling load again adds
     * duplicates.
     */
    public synchronized void load(DashboardContext ctx)
       throws ModelNotLoadedException
    {
        boolean flag = true;
        
        
        List list = config.getQueryList();
        
        if (flag)
        {
            execQueries(list, ctx);
        }
        
        isDataReady = true; //done loading
    }
    
    
    
    private void execQueries(List list, DashboardContext ctx) 
    throws ModelNotLoadedException
    {
        if (list != null)
        {
            
            for (int i = 0; i < list.size(); i++)
            {
                ModelQuery query = (ModelQuery)list.get(i);
                // Empty queries are skipped, but their index still counts, so default group ids
                // and field-name keys follow the position in the list.
                if (query.isEmpty() == false)
                    execQuery(query, i, ctx);
            }
        }
    }
    
    
    
    /**
     * Fetches source data from the query's provider, stores it on the query, activates it, and
     * appends its points, field names, params used and auxiliary params. A null source data
     * returns without recording anything for this query.
     */
    private void execQuery(ModelQuery query, int queryNum, DashboardContext ctx) 
    throws ModelNotLoadedException
    {
        Logger.debug("Query: " + query,  getClass().getName());
        try 
        {
            Locale locale = ctx.getLocale();
            String queryStr = query.getQueryString(locale);
          
            Logger.debug(this, "Query String: " + queryStr);
            
            String providerStr = query.getModelProvider();
            
            ModelProvider provider = manager.getModelProvider(providerStr);
            
            if (provider == null)
            {
                throw new ModelNotLoadedException("Can't load model -- no provider");
            }
            else
            {
                ModelSourceData sourceData = provider.getSourceData(query, paramResolver, ctx);
                // Stored on the query before the null check, so a null result is also written back
                // to the query.
                query.setModelSourceData(sourceData);
                
                if (sourceData == null)
                {
                    return;
                }
                
                //data source has access to everything it needs to build itself
                sourceData.activate(query);
                List dataPoints = sourceData.getDataPoints();
                
                // Points without their own group fall into one group per query, for example
                // "Group.2" for the third query in the list.
                String defaultGroupId = "Group." + queryNum;
                
                addDataPoints(dataPoints, defaultGroupId);
                
                // Replaces any earlier field names recorded for the same query index.
                fieldNamesByQuery.put(new Integer (queryNum), sourceData.getFieldNames());
                addParamsUsedToModelRequest(sourceData);
                
                //let's hang on to the aux params that from this query execution 
                //(may be used downstream by the view/decoration)
                
                List auxParams = sourceData.getAuxiliaryParameters();
                auxQueryParamsList.add(auxParams);
            
            }
        } 
        catch (ProviderDataException e)
        {
            Logger.log(this, e);
            String msg = e.getMessage();
            
            // Keeps only the text after the first colon, so for example "X: bad column" becomes "
            // bad column", leading space included. A message without a colon is used whole.
            int pos = msg.indexOf(":");
            
            if (pos >= 0)
            {
                msg = msg.substring(pos + 1);
            }
           
            
            // The original exception is kept as the cause of the localized
            // ModelNotLoadedException.
            throw new ModelNotLoadedException(RB.formatString("ModelCreateFail.txt", ctx.getLocale(),msg), e);     
        }
        catch (ActivateDataException e)
        {

            Logger.log(this, e);
            String msg = e.getMessage();
            
            int pos = msg.indexOf(":");
            
            if (pos >= 0)
            {
                msg = msg.substring(pos + 1);
            }
            
            throw new ModelNotLoadedException(RB.formatString("ModelCreateFail.txt", ctx.getLocale(), msg), e);
        }
    }
    
    
    /**
     * From a ModelSourceData object, pulls out the parameters used in the Model query 
     * and tells the modelRequest object about them.
     * 
     * @param sourceData
     */
    private void addParamsUsedToModelRequest(ModelSourceData sourceData)
    {
       
        // Without a request there is nothing to record the params on, so this returns quietly.
        if (this.modelRequest == null || sourceData == null)
        {
            return;
        }
        
        List paramsUsed = sourceData.getParamsUsedInQueries();
        
        if (paramsUsed != null && paramsUsed.size() > 0)
        {
            //loop through and add 'em
            Iterator iter = paramsUsed.iterator();
            
            while (iter.hasNext())
            {
                ParamNameValue paramNameVal = (ParamNameValue)iter.next();
                modelRequest.addParamUsedInRequest(paramNameVal);
            }
            
        }
    }
    
    /**
     * Returns null for any index outside the recorded entries, so a caller can walk the indices
     * until it gets null.
     */
    public ArrayList getAuxiliaryQueryParamsByQuery(int index) 
    throws ModelNotReadyException
    {
        if (!isDataReady())
        {
            throw new ModelNotReadyException("Model not ready");
        }
        
        if (index >= 0 && index < auxQueryParamsList.size())
        {
            return (ArrayList)auxQueryParamsList.get(index);
        }
        else
        {
            return null;
        }
    }
    
    
    public ArrayList getFieldNamesByQuery(int index)
            throws ModelNotReadyException
    {
        if (!isDataReady())
        {
            throw new ModelNotReadyException("Model not ready");
        }

        // Returns null for an index with no recorded field names, including a query that was
        // skipped.
        return (ArrayList) fieldNamesByQuery.get(new Integer(index));
    }
    
    public boolean isDataReady()
    {
        return isDataReady;
    }
    
    public ModelMetaData getUnionOfModelMetaData()
            throws ModelNotReadyException
    {
        if (!isDataReady)
        {
            throw new ModelNotReadyException("Model isn't ready");
        }
        
        // Both the map and the group list are rebuilt together. The same check appears in each
        // metadata accessor, so whichever runs first builds the cache.
        if (metaDataMap == null || groupIdList == null)
        {
            buildMetaDataCache();
        }
        
        return modelMetaDataUnion;
    }
    
    public List getGroupIds() throws ModelNotReadyException
    {
        if (!isDataReady)
        {
            throw new ModelNotReadyException("Model isn't ready");
        }
        
        if (metaDataMap == null || groupIdList == null)
        {
            buildMetaDataCache();
        }
        
        return groupIdList;
    }
    
    public ModelMetaData getModelMetaData(String groupId)
            throws ModelNotReadyException
    {
        if (!isDataReady)
        {
            throw new ModelNotReadyException("Model isn't ready");
        }
        if (metaDataMap == null || groupIdList == null)
        {
            buildMetaDataCache();
        }
        
        return (ModelMetaData) metaDataMap.get(groupId);
    }
    
    public Map getModelMetaDataMap() throws ModelNotReadyException
    {
        if (!isDataReady)
        {
            throw new ModelNotReadyException("Model isn't ready");
        }
        if (metaDataMap == null || groupIdList == null)
        {
            buildMetaDataCache();
        }
        return metaDataMap;
        
    }
    
    /**
     * Builds the metaDataMap -- a hashmap that tracks the model metadata (and 'holds'
     * properties) by 'group' type.
     * 
     *  
     */
    public void buildMetaDataCache()
    {
        groupIdList = new ArrayList();
        metaDataMap = new HashMap();
        Iterator iter = dataPoints.iterator();
        
        boolean isSpm = false;
        List propMaps = null;
        // Any failure while reading the first query or its mappings leaves isSpm false, so the
        // names are simply not mapped.
        try
        {
            List modelQueries = this.config.getModelQueries();
            if (modelQueries != null && modelQueries.size() > 0)
            {
                ModelQuery firstQuery = (ModelQuery)modelQueries.get(0);

                if (firstQuery.getModelProvider().equalsIgnoreCase("SPM"))
                {
                    isSpm = true;
                    propMaps = firstQuery.getPropertyMappings();
                }
            }
        }
        catch (Exception e)
        {
            //don't set isSpm to true
        }
        
        
        while (iter.hasNext())
        {
            DataPoint point = (DataPoint) iter.next();

            //if data is SPM, let's try to map the prop ids to spm prop names
            
            if (isSpm)
            {
                //go through all the prop ids to get the SPM-derived prop names that 
                //represent these props
                Iterator pids = point.getPropertyIds().iterator();
                while (pids.hasNext())
                {
                    String propertyId = (String)pids.next();
                    
                    TypedValue value = point.getProperty(propertyId);
                   
                    //figure out what it is first (don't bother with dates)
                    if (value.getType().equals("NUMERIC"))
                    {
                        Iterator mapIter = propMaps.iterator();
                        while (mapIter.hasNext())
                        {
                            PropertyMapping mapping = (PropertyMapping)mapIter.next();
                            if (mapping.getPropertyId().equals(propertyId))
                            {
                                if (value instanceof NumericDataValueImpl)
                                {
                                    String label = mapping.getMetaName();
                                    if (label != null && label.length() > 0)
                                    {
                                        ((NumericDataValueImpl)value).setMetaNameForValue(label);
                                    }
                                }
                                // Only the first mapping with a matching property id is used.
                                break;
                            }
                        }
                    }
                    else  //a string
                    {
                        Iterator mapIter = propMaps.iterator();
                        while (mapIter.hasNext())
                        {
                            PropertyMapping mapping = (PropertyMapping)mapIter.next();
                            if (mapping.getPropertyId().equals(propertyId))
                            {
                                if (value instanceof StringDataValueImpl)
                                {
                                    String label = mapping.getMetaName();
                                    if (label != null && label.length() > 0)
                                    {
                                        ((StringDataValueImpl)value).setMetaNameForValue(label);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            
            
            String groupId = point.getGroup();
            // The group id is trimmed, so "A " and "A" count as the same group. A point with a
            // null group would throw here.
            groupId = groupId.trim();

            if (!groupIdList.contains(groupId))
            {
                groupIdList.add(groupId);
                ModelMetaData metaData = new ModelMetaData(point);

                metaDataMap.put(groupId, metaData);
                modelMetaDataUnion.unionPropertyIds(point, null);
            }
        }
        
    }
    
    public DataPoint getPrimaryDataPoint() throws ModelNotReadyException
    {
        //this class assumes that the 'primary' datapoint - used for gauges, really - is
        //the first one in the list. 
        
        if (!isDataReady())
        {
            throw new ModelNotReadyException("Model isn't ready");
        }
        
        if (dataPoints == null || dataPoints.size() < 1)
        {
            return null;
        }
        else
        {
            return (DataPoint)dataPoints.get(0);
        }
    }
    
    /**
     * Points that have no group get defaultGroupId. Every element must be a MutableDataPoint or
     * the cast throws.
     */
    public void addDataPoints(List points, String defaultGroupId)
    {
        if (points != null)
        {
            Iterator iter = points.iterator();
            while (iter.hasNext())
            {
                MutableDataPoint dataPoint = (MutableDataPoint)iter.next();
                String dpGroupId = dataPoint.getGroup();

                if (dpGroupId == null)
                {
                    dataPoint.setGroup(defaultGroupId);
                }

                dataPoints.add(dataPoint);
            }
        }
              
    }
    
    
    public ArrayList getDataPoints() throws ModelNotReadyException
    {
        if (!isDataReady)
        {
            throw new ModelNotReadyException("Model isn't ready");
        }
        // Returns the live internal list rather than a copy.
        return dataPoints;
    }

    public long getModelSize()
    {
        // Every model starts at 200 plus the size of each point. For example, two points of 50
        // give 300. Null entries add nothing.
        long size = 200; //baseline for all models
        
        for (int i = 0; dataPoints != null && i < dataPoints.size(); i++)
        {
            DataPoint dp = (DataPoint)dataPoints.get(i);
            size +=  (dp != null ? dp.getDataPointSize() : 0L);
        }
        
        return size;
    }
    
    
    /**
     * Two models are equal when this one is ready and both have matching data points in order,
     * metadata per group, group order, field names per query index and auxiliary params per query
     * index. If either model is not ready, they are not equal. hashCode is not overridden
     * alongside this method.
     */
    @Override
    public boolean equals(Object obj) 
    {
        //not even going to attempt to realistically check all parts of the model - 
        //we're going to implement it in a sensible manner for the parts of the classes
        //that really should be considered before making a determination of model sameness and worthiness.
        
        if (! ( obj instanceof IndicatorModel))
        {
            return false;
        }
        
        IndicatorModel otherModel = (IndicatorModel)obj;
        
        if (!isDataReady)
        {
            return false;
        }
        
        List otherDataPoints = null;
        
        try
        {
            otherDataPoints = otherModel.getDataPoints();
        }
        catch (ModelNotReadyException e)
        {
            return false; //other model isn't ready, so, that's not equal to this one.
        }
        
        if (dataPoints.size() != otherDataPoints.size())
        {
            return false;
        }
        
        //compare datapoints one-by-one
        
        for (int i = 0; i < dataPoints.size(); i++)
        {
            DataPoint thisPt = (DataPoint)dataPoints.get(i);
            DataPoint otherPt = (DataPoint)otherDataPoints.get(i);
         
            if (!thisPt.equals(otherPt))
            {
                return false;
            }
        }
        
        Map otherMetaMap = null;
        try
        {
            otherMetaMap = otherModel.getModelMetaDataMap();
            Map metaMap = this.getModelMetaDataMap();
            
            if (otherMetaMap.size() != metaMap.size())
                return false;
            
            //if we're here, then they both have the same number of entries in the meta data - so lets iterate through one and get into the other to compare
            
            Iterator iter = metaMap.keySet().iterator();
            
            while (iter.hasNext())
            {
                String key = (String)iter.next();
                
                ModelMetaData metaData = (ModelMetaData)metaMap.get(key);
                ModelMetaData otherMetaData = (ModelMetaData)otherMetaMap.get(key);
                
                if (!metaData.equals(otherMetaData))
                {
                    return false;
                }
                
            }
            
            List otherGroups = otherModel.getGroupIds();
            List groups = getGroupIds();
            
            if (otherGroups.size() != groups.size())
            {
                return false;
            }
            
            for (int i = 0; i < groups.size(); i++)
            {
                Object group = groups.get(i);
                Object otherGroup = otherGroups.get(i);
                
                if (!group.equals(otherGroup))
                {
                    return false;
                }
          
            }
            

            //successively get the field names and compare those
            {
                int i = 0;
                boolean endOfList = false;
                
                // Walks the indices until this model returns null. If the other model still has
                // entries past that index, they are never compared.
                while (!endOfList)
                {
                    ArrayList fieldNames = getFieldNamesByQuery(i);
                    List otherFieldNames = otherModel.getFieldNamesByQuery(i);
                    
                    //use utility to compare
                    if (!areListsEqual(fieldNames, otherFieldNames))
                    {
                        return false;
                    }

                    if (fieldNames == null) //done comparing these
                    {
                        endOfList = true;
                    }
                    
                    i++;
                }
            }
            
            //retrieve params used in the queries from the series of models and compare those
            
            {
                int i = 0;
                boolean endOfList = false;

                // Stops at the first null from this model, the same way as the field-name walk.
                while (!endOfList)
                {
                    ArrayList params = getAuxiliaryQueryParamsByQuery(i);
                    List otherParams = otherModel.getAuxiliaryQueryParamsByQuery(i);

                    //use utility to compare
                    if (!areListsEqual(params, otherParams))
                    {
                        return false;
                    }

                    if (params == null) //done comparing these
                    {
                        endOfList = true;
                    }

                    i++;
                }
            }
            
            //every step of the way, the test didn't bomb out, so we must be good
            
            return true;
        }
        catch (ModelNotReadyException e)
        {
            return false; //only way we'd get here is if the models were not ready
        }
        
    }
    
    
    /**
     * Two nulls are equal. Otherwise the lists must have the same size and pairwise equal elements
     * in order.
     */
    private boolean areListsEqual(List first, List second)
    {
        //handle easy cases first
        
        if (first == null)
        {
            if (second == null)
            {
                //but first is null AND second is null, so they *are* equal
                return true;
            }
            else
            {
                //first is null but second isn't, so, they're not equal
                return false;
            }
        }
        else if (second == null)
        {
            //second is null, but first isn't, so they're not equal
            return false;
        }
        
        //check length
        if (first.size() != second.size())
        {
            return false;
        }
        
        Iterator firstIter = first.iterator();
        Iterator secondIter = second.iterator();
        
        while (firstIter.hasNext())
        {
            Object firstObj = firstIter.next();
            Object secondObj = secondIter.next();
            
            if (!isEqual(firstObj, secondObj))
            {
                return false;
            }
        }
        
        return true;
        
    }
    
    
    /**
     * Makes the transfer object of this model: its data points and the union of its metadata.
     */
    public IndicatorModelDTO makeIndicatorModelDTO() throws ModelNotReadyException
    {
        IndicatorModelDTO dto = new IndicatorModelDTO();
        dto.setDataPoints(getDataPoints());
        dto.setModelMetaData(getUnionOfModelMetaData());
        return dto;
    }
    
    
    private boolean isEqual(Object first, Object second)
    {
        //consider the goes-to-nulls situations
        
        if (first == null)
        {
            if (second == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        if (second == null)
        {
            return false;
        }
     
        return first.equals(second);
        
    }

    // This model holds no resources outside itself, so nothing is released when its cache entry
    // is removed.
    public void processCacheRemoval()
    {
    }

    /**
     * One column per property of the data points, named and labelled by its property id, in the order of the
     * first point's property ids; row i holds data point i. Dates are held as days since
     * 1 January 1960, numeric and date columns keep the value labels. Null while the model
     * isn't ready.
     */
    public Column[] getDataColumns()
    {
        return isDataReady ? makeColumns(dataPoints) : null;
    }

    /**
     * The columns with their rows ordered by the values of the property named orderType, as the
     * data points compare them, ASCENDING or DESCENDING; in model order for any other direction
     * or an unknown property. Points that can't be compared keep their relative order.
     */
    public Column[] getOrderedDataColumns(final String orderType, String sortDirection)
    {
        if (!isDataReady)
        {
            return null;
        }
        final int sign = "ASCENDING".equalsIgnoreCase(sortDirection) ? 1
                : "DESCENDING".equalsIgnoreCase(sortDirection) ? -1 : 0;
        List points = new ArrayList(dataPoints);
        if (sign != 0 && orderType != null)
        {
            Collections.sort(points, new Comparator()
            {
                public int compare(Object first, Object second)
                {
                    try
                    {
                        return sign * ((DataPoint) first).comparePropertyTo(orderType, ((DataPoint) second).getProperty(orderType));
                    }
                    catch (CompareNotPossibleException e)
                    {
                        return 0;
                    }
                }
            });
        }
        return makeColumns(points);
    }

    private Column[] makeColumns(List points)
    {
        if (points.isEmpty())
        {
            return new Column[0];
        }
        List ids = ((DataPoint) points.get(0)).getPropertyIds();
        Column[] columns = new Column[ids.size()];
        for (int c = 0; c < columns.length; c++)
        {
            String id = (String) ids.get(c);
            TypedValue sample = ((DataPoint) points.get(0)).getProperty(id);
            String type = (sample == null) ? null : sample.getType();
            Column column = new Column();
            column.setName(id);
            column.setLabel(id);
            column.setLevel(c);
            column.setType("NUMERIC".equals(type) ? Column.TYPE_NUMERIC
                    : "DATE".equals(type) ? Column.TYPE_DATE : Column.TYPE_STRING);
            column.createLabels();
            for (Iterator it = points.iterator(); it.hasNext();)
            {
                DataPoint point = (DataPoint) it.next();
                TypedValue value = point.getProperty(id);
                if (column.getType() == Column.TYPE_STRING)
                {
                    column.addString((value == null) ? null : value.getValueObjectAsString());
                    continue;
                }
                Double number = null;
                if (value instanceof DateDataValueImpl)
                {
                    number = ((DateDataValueImpl) value).getSasDate();
                }
                else if (value != null && value.getValueObject() instanceof Number)
                {
                    number = new Double(((Number) value.getValueObject()).doubleValue());
                }
                column.addNumber(number);
                column.addString((value == null) ? null : value.getValueLabel());
            }
            columns[c] = column;
        }
        return columns;
    }
}
