package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelRequest;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.Locale;

/**
 * This is the interface used to get data for models.  It defines all methods needed to get
 * model source data from a data source using a query and parameter values obtained from a user context.
 */
public interface ModelProvider {
       
    /**
     * Returns the id of the data source definition. JdbcProvider registers, borrows and returns
     * its pooled connections under this id, and gives null before init. Callers of getSourceData
     * should allow for a null result, which JdbcProvider returns for a blank query.
     */
    public String getId();
    
	/**
     * Initializes the model provider to get data
     * 
     * @param modelManager   model manager object that can hook in events
     * @param dataSourceDef  the data source definition specific to this model provider that is needed to initialize it
     * @throws ProviderInitException
     */
    public void init(IndicatorModelManager modelManager, DataSourceDef dataSourceDef) throws ProviderInitException;
    
    /**
     * Populates a ModelSourceData from the data source using the model query and parameters in the user context to query the data source.
     * 
     * @param query  the query for the source data
     * @param paramResolver  resolves parameter values
     * @param userContext  the users context with parameter values
     * @return  ModelSourceData  containing the source data
     * @throws ProviderDataException
     */
    public ModelSourceData getSourceData(ModelQuery query, ParamResolver paramResolver, DashboardContext userContext) throws ProviderDataException;
    
    /**
     * Returns the path to the mapping xml file mapping the metadata from
     * dataSourceDef and dataPoint objects to xml.
     * 
     * See DataSourceDef.
     * 
     * @return String the path to the mapping file
     */
    public String getMapping();
    
    /**
     * Returns the dataSourceDef class
     * 
     * @return Class
     */
    public Class getDataSourceDefClass();
    
    /**
     * Returns the name of the provider for the given locale.
     * 
     * @param locale
     */
    public String getProviderName(Locale locale);
    
    
    /**
     * Returns the description of the provider for the given locale.
     * 
     * @param locale
     */
    public String getProviderDescription(Locale locale);
    
    /**
     * Returns the name of the tile to be displayed for the query editor.
     * 
     * @return String name of tile
     */
    public String getQueryEditorTile();
    
    /**
     * Tests whether this provider supports flexible mappiing in the query editor
     * tile return from getQueryEditorTile().
     * 
     * @return boolean
     */
    public boolean isPropertyMappingSupported();
   

    /**
     * If the property mapping is supported, this method is invoked when
     * showing a default setting.
     * @param propId
     */
    public  String makeDefaultNameMapping(String propId);

    /**
     * Like makeDefaultNameMapping, but builds the default column name that holds a property's
     * label.
     */
    public  String makeDefaultLabelMapping(String propId);
    
    /**
     * Like makeDefaultNameMapping, but builds the default column name that holds a property's
     * link.
     */
    public  String makeDefaultLinkMapping(String propId);
    
    /**
     * Names the column used for a property's name when the property's own name mapping is not in
     * the result.
     */
    public String getUniversalDefaultNameMapping();
    
    /**
     * Returns the column name that JdbcProvider reads a property's name from. The result may be
     * null or name a column that is absent from the result.
     */
    public String getPropertyNameMapping(ModelQuery query, String propId);

    /**
     * Returns true unless any methods of caching are not supported.
     * 
     * @param query
     */
    public boolean isCachingAllowed(ModelQuery query);
    

    /**
     * 
     * Checks the time of two model requests and returns true if enough time has elapsed
     * to check the staleness of the data.
     * 
     * @param req
     * @param cacheTimeReq
     * @param ctx
     */
    public boolean isCachedDataReadyForRefresh(ModelRequest req, ModelRequest cacheTimeReq, DashboardContext ctx);

    /**
     * 
     * Checks the time of two model requests and returns true if enough time has elapsed
     * to check the staleness of the data, and then returns true if
     * the second one was fetched before the first one.
     * 
     * @param req
     * @param cacheTimeReq
     * @param ctx
     */
    public boolean isCachedDataStale(ModelRequest req, ModelRequest cacheTimeReq, DashboardContext ctx);

    
    /**
     * Returns the timing configuration that is the default setting unless overriden at the server level
     * by custom code.
     */
    public TimingCacheDirective getDefaultTimingCacheDirective();
    
}
