package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.Column;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.List;
import java.util.Map;

/**
 * This interface describes the behavior of a model.  This provides a way for datasets
 * of multiple views, data points, columns, occurrences, etc, to be grouped.  This performs
 * much of the processing and data manipulation.  Each indicator view uses an Indicator Model
 * to access data to display.  When a model is load(ed), it will automatically perform
 * the necessary actions to populate from the backing data stores.  This populates data points with
 * data values and properties, supporting aggregations as needed.  This returns the proper
 * subset, data point or group of data points, needed by the calling view.  
 * 
 *
 */
public interface IndicatorModel {
	/**
	 * The sort constants have distinct values, so SORT_ASCENDING and SORT_DESCENDING can be told apart by
	 * value.
	 */
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;
	
	/**
	 * initializes the model, setting up all the objects needed.  The model 
	 * handles parameters when getting field values, which performs prompt substitution
	 * when needed.
	 * 
	 * @param config is the object ref to the actual configuration for this model
	 * @param resolver is the parameter resolver, used to substitute parameters
	 * 
	 * @throws ModelInitException
	 */
	public void init(ModelRequest modelRequest, ParamResolver resolver, 
		IndicatorModelConfig config, IndicatorModelManager mgr) throws ModelInitException;

	/**
	 * loads the model, full of data points and values based on the underlying datasets.
	 * 
	 * @throws ModelNotLoadedException
	 */
	public void load(DashboardContext ctx) throws ModelNotLoadedException;
	
	/**
	 * test if the model is loaded and all the data has been retrieved to use.
	 * 
	 * @return true if the model is loaded
	 */
	public boolean isDataReady();
	
	/**
	 * gets the first data point from the list of data points - useful when the model is
	 * created to work with a single 'row' of data
	 * 
	 * @return the first data point in the model
	 */
	public DataPoint getPrimaryDataPoint() throws ModelNotReadyException;

	/**
	 * gets all the data points from the model
	 * 
	 * @return all the data points in the model
	 */
	public List<DataPoint> getDataPoints() throws ModelNotReadyException;

	/**
	 * gets the metadata across in model  - metadata is the descption, label, id and relevant information
	 * across the ids in the model data
	 * 
	 * @return the model meta data
	 */
	public ModelMetaData getUnionOfModelMetaData() throws ModelNotReadyException;
	
	/**
	 * gets the list of ids, which are group ids, which correlate 
	 * in order to orders of query instances - so each query returned multiple
	 * columns, each column is unique across groups, but each group id
	 * is associated with a result set from a query.
	 * 
	 * @return the list of ids for the result sets, mapped to datasets
	 */
	public List<String> getGroupIds() throws ModelNotReadyException;
	
	/**
	 * retrieves the meta data for the model, single group of data store data
	 * 
	 * @param groupId is the id of the group
	 * 
	 * @return the model metadata
	 */
	public ModelMetaData getModelMetaData(String groupId) throws ModelNotReadyException;
	
	/**
	 * retrieves a map of model metadata, with the keys being group ids,
	 * representing the even slice of model metadata for a query's result set.
	 * 
	 * @return a map of model metadata, with keys being group ids.
	 */
	public Map<String, ModelMetaData> getModelMetaDataMap() throws ModelNotReadyException;
	
	
	/**
	 * gets the fields of by query, in aggregate of group member ids returned.
	 * 
	 * @param index is the query that was run, so you get only the one group's fieldnames
	 * @return list of field names for the Nth query, execution ordered in model config
	 * @throws ModelNotReadyException 
	 */
	public List<String> getFieldNamesByQuery(int index) throws ModelNotReadyException;

	/**
	 * gets the auxiliary parameters of by query, in aggregate of group member ids returned.
	 * 
	 * @param index is the query that was run, so you get only the one group's field names
	 * @return list of field names for the Nth query, execution ordered in model config
	 * @throws ModelNotReadyException 
	 */
	public List<AuxiliaryQueryParameter> getAuxiliaryQueryParamsByQuery(int index) throws ModelNotReadyException;
	
	/**
	 * gets the flag for whether this model is cachable or not.  if any of the queries can't be cached, it is not.
	 * 
	 * @return a flag indicating whether the model can be cached.
	 */
	public boolean isModelCachable();
	

	/**
	 * gets the size in bytes of the model.  This is used by caching strategies to decide
	 * what should be removed from cache to make room for more.
	 * 
	 * @return the memory size of this object.
	 */
	public long getModelSize();

	/**
	 * returns a flag indicating whether this entity equals the other entity.
	 * 
	 * @param other is the object to compare to
	 * @return whether the other object is the same as this object
	 */
	public boolean equals(Object other);
	
	/**
	 * retrieves the columns in use by the model.
	 * 
	 * @return all available columns for the model
	 */
	public Column[] getDataColumns();

	/**
	 * gets columns by ordered value.
	 * 
	 * @param orderType is the type of ordering, max, min, avg, value?
	 * @param sortDirection is ascending or descending
	 * @return sorted columns
	 */
	public Column[] getOrderedDataColumns(String orderType, String sortDirection);

	/**
	 * allows the model to process logic when refreshes are scheduled, and once
	 * slated for cache invalidation
	 */
	public void processCacheRemoval();

}
