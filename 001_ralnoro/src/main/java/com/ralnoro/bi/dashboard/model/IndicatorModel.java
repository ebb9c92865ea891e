package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An IndicatorModel objects contains data that is used to drive a BIC (Business
 * Indicator) component. There can be more than one model type (specifically
 * there will be more than one implementation, if not several instances of the
 * IndicatorModel in an application.
 * 
 * Each model contains a configuration object. The configuration object is
 * static, which means it changes from time to time, but not like on a
 * per-request basis. Generally, it doesn't change in a single IndicatorModel
 * instance. Rather, when a new request comes from a client/browser, the
 * configuration object is obtained from a persistent store through the Model
 * manager.
 * 
 * A configuration object is not the same as the model, however, and in some
 * cases, the model will contain values to be used at runtime that could be
 * coming in through the param or bcp or eventual bcr objects. Hence, it is not
 * recommended that the model be stored long-term (like in a session), because
 * changing parameters and context will impact the model such that it will have
 * differing values at runtime.
 * 
 */
public interface IndicatorModel 
{
    public static final int SORT_ASCENDING = 1;
    /**
     * The sort constants have distinct values, so they can be told apart by value.
     */
    public static final int SORT_DESCENDING = 2;
    
    /**
     * Initialize the model via the IndicatorModelConfig bean (metadata about
     * model), and the param resolver.
     * 
     * Done as a separate method, not the constructor, because constructors for
     * models must be zero-arg, and because it's good form in factory.
     * 
     * @param request the instance of the ModelRequest representing the 
     * specific model being obtained at runtime, and with its initilizaiton
     * of various filters, contexts, DevDashboardContext, paramResolver...it's 
     * pretty powerful in that it can help rule out bad cached models.  Used
     * by this method in part by using the pass-off to the config obj.
     * 
     * @param paramResolver
     *            a ParamResolver instance
     *            
     * @param config
     *            An IndicatorModelConfig instance
     * 
     * @param manager an IndicatorModel manager
     *            
     * @throws ModelInitException
     *             if initialization of the Model fails.
     */
    public void init(ModelRequest request, ParamResolver paramResolver, 
                     IndicatorModelConfig config, IndicatorModelManager manager) 
                                              throws ModelInitException;
    
    
    /**
     * Used to encapsulate within this class all of the work to make the Model
     * ready for access.
     * 
     * @param context
     *            execution-specific context (if applicable)
     * @throws ModelNotLoadedException
     */
    public void load(DashboardContext context) throws ModelNotLoadedException;
    
    
    /**
     * Accessor to allow clients to check that the model is (successfully)
     * loaded.
     * 
     * @return true if the model load already executed and successful, false if
     *         not ready.
     */
    public boolean isDataReady();
    
    /**
     * Gets the primary datapoint, i.e. - the datapoint that is associated
     *  with gauge renderings (the gauge range is typically associated
     *  with a ModelMetaData element describing that datapoint).
     * 
     * @return a single 'primary' datapoint
     * @throws ModelNotReadyException
     */
    public DataPoint getPrimaryDataPoint() throws ModelNotReadyException;
    
    
    /**
     * Gets the backing data for this Model
     * 
     * @return an ArrayList of DataPoint instances
     * @throws ModelNotReadyException
     */
    public ArrayList getDataPoints() throws ModelNotReadyException;
    
    /**
     * Gives the union of all ModelMetaData objects, in Model context In which an
     * IndicatorModel contains a series of DataPoint objects (and these objects
     * have properties sometimes loosely associated with them via the groupId),
     * this method essentially "flattens" out all of the ModelMetaDatas it finds
     * for this model into one ModelMetaData object. This is so that for this
     * Model, a client can expect to view an IndicatorModel as a collection of
     * DataPoint objects. In Model Metadata space, then, the IndicatorModel is a
     * rectangular grid in which each row represents a DataPoint, and each
     * column is a property found among all of the DataPoint objects. Behind the
     * scenes, the ModelMetaData objects also host information on gauge range
     * setups.
     * 
     * @return ModelMetaData object representing the flattened output of
     *         ModelMetaData for each DataPoint group.
     * @throws ModelNotReadyException
     */
    public ModelMetaData getUnionOfModelMetaData() throws ModelNotReadyException;
    
    /**
     * Returns a list of groups Ids that are associated with the DataPoints and
     * the metadata for a Model instance.
     * 
     * @return a List of group id strings
     * 
     * @throws ModelNotReadyException
     */
    public List getGroupIds() throws ModelNotReadyException;
    
    /**
     * Implements the idea of "metadata" for a model , in that a model can have multiple
     * sets of data points with attached metadata that describes the source of those datapoints.  
     * 
     * If there is only one "set" of datapoints, then the ModelMetaData will be returned for that set.
     * If there are multiple sets, then the ModelMetaData returned doesn't necessarily contain data to describe all the
     * datapoints in those sets -- rather if a particular property (identified by groupId) is not present in the separate sets,
     * then there is no associated metadata for that one.  
     * 
     * @param groupId the identifier for the "set" of datapoints represented by the ModelMetaData object
     * @return a ModelMetaData object containing the metadata associated with that group
     * @throws ModelNotReadyException
     */
    public ModelMetaData getModelMetaData(String groupId) throws ModelNotReadyException;
    
    /**
     * Allows client to obtain all of the ModelMetaData instances as a Map.
     * @return Map, of string key (group ids) and corresponding ModelMetaData values
     * @throws ModelNotReadyException
     */
    public Map getModelMetaDataMap() throws ModelNotReadyException;
    
    /**
     * The IndicatorModel, per its config, can implement a series
     * of parameterized queries.  Thus, in the Model's load, it would 
     * typically record, by query executed, the field names requested by the
     * query.  This method returns the field names by query index.
     * 
     */
    public ArrayList getFieldNamesByQuery(int index) throws ModelNotReadyException;
    
    /**
     * This method returns, by query index executed, the 'auxiliary'
     * (non-sensical really on the server - but really valuable on a UI component,
     * especially a configuration one component) set of parameter name-value pairs 
     * that were a part of the base query execution object.  Thus, if there were
     * three query executed at model load time, then at most, there would be
     * three array lists returned.
     * 
     * @param index the index of the query executed.
     * @return the ArrayList of Param name-value pairs, null if index is out of range.
     * @throws ModelNotReadyException if the model isn't loaded.
     */
    public ArrayList getAuxiliaryQueryParamsByQuery(int index) throws ModelNotReadyException;
    
    /**
     * Accessor that allows the implementing IndicatorModel object to tell the
     * ModelManager whether or not the Model can be cached or not.  
     * 
     */
    public boolean isModelCachable();
    
    /**
     * Get the model "size".  This maeans something in terms of the backing
     * data -- how many data points, and in some cases, how big the categories are.
     * 
     * This really only has a hard meaning for cached models.  the default implementation
     * looks only at the datapoints' sizes.
     *
     * @return long representative of the models' size.
     */
    public long getModelSize();
    
    
    /**
     * Compares the state of two models, e.g. to tell whether a refreshed
     * cached model differs from the one it replaces.
     * 
     */
    public boolean equals(Object o);
}
