package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.List;
import java.util.Locale;

/**
 * Provide Dashboard some access to SAS Dashboard and Third Party Information
 * Models.
 */
public interface ModelProvider {
    
    /**
     * Initialize provider driver with a Dashboard component.
     * This is the first call place. As such, implementers are allowed
     * to initialize internal state or defer advanced initialization
     * to a future point
     */
    public void init(IndicatorModelManager source, DataSourceDef def) throws ProviderInitException;

    /**
     * The id keys a provider's pooled resources, so it should be stable for a given definition.
     */
    public String getId();
    public String getProviderName(Locale locale);
    public String getProviderDescription(Locale locale);
    
    /**
     * Names of the mapping files this provider's definition types need; getDataSourceDefClass
     * gives the type init expects.
     */
    public String[] getMapping();
    public Class<? extends DataSourceDef> getDataSourceDefClass();
    
    /**
     * Retrieve the source data for the query. When the provider
     * does not support values provided through a query, then
     * null is returned.
     */
    public ModelSourceData getSourceData(ModelQuery query, ParamResolver 
    		paramResolver, DashboardContext ctx) throws ProviderDataException;
    
    /**
     * Return the name of the query editor GUI tile to use.
     * Return null if there is no query editor.
     */
    public String getQueryEditorTile();
    
    /**
     * Does a property mapping (from metadata to runtime value)
     * make sense to this type of provider.
     */
    public boolean isPropertyMappingSupported();
    
    /**
     * Computes a default name for a property mapping
     */
    public String makeDefaultNameMapping(String propertyId);

    /**
     * Computes a default label for a property mapping
     */
    public String makeDefaultLabelMapping(String propertyId);

    /**
     * Computes a default link for a property mapping
     */
    public String makeDefaultLinkMapping(String propertyId);

    /**
     * Returns the universal default mapping (or null for none)
     * for this provider.
     */
    public String getUniversalDefaultNameMapping();
    
    /**
     * Checks whether caching is allowed for this query.
     */
    public boolean isCachingAllowed(ModelQuery query);

    /**
     * Retrieves the default timing cache directive for model queries returning
     * no timing cache directive.
     */
    public TimingCacheDirective getDefaultTimingCacheDirective();

    /**
     * Returns a dashboard property name that is mapped to <code>propConId</code> in the
     * context of <code>query</code>, or <code>null</code> if there is no such mapping.
     */
    public String getPropertyNameMapping(ModelQuery query, String propConId);

    /**
     * Returns the types of commands supported by this provider, or <code>null</code>
     * if this provider does not support any command. Commands are provider dependent.
     */
    public String[] getSupportedCommandTypes();
    
    /**
     * Returns an array of command names of type <code>command</code> that 
     * are available for this provider, or <code>null</code> if there are none.
     * The command type must be one of the command types returned by
     * {@link #getSupportedCommandTypes()}.
     */
    public String[] getSupportedCommandNames(String command);

    /**
     * Returns the priority of the specified command type.
     */
    public int getCommandPriority(String command);

    /**
     * Executes a command of type <code>commandType</code> provided by this
     * provider with parameters <code>params</code> using the specified 
     * <code>ctx</code>, and returns the command result.
     * 
     * Commands are provider dependent - see {@link #getSupportedCommandTypes()}.
     */
    public Object executeCommand(DashboardContext ctx, String commandType,
    	    							String commandName, Object params);
	
    /**
     * Return a list of valid provider dependent filters for the provided query
     * @param ctx DashboardContext
     * @return List<String> available filters for this data provider for the specified
     * data.  May not be null.
     * @throws ProviderDataException
     */
    public List<String> getAvailableFilters(ModelQuery query, DashboardContext ctx) throws ProviderDataException;
    
    /**
     * Returns <code>true</code> if the provider provides default labels (display text)
     * for identifiers that do not have a label, or <code>false</code> otherwise.
     */
    public boolean useDefaultLabels();

    /**
     * Returns <code>true</code> if the provider enforces maximum row count for all
     * query results, <code>false</code> otherwise.
     */
    public boolean getEnforceMaxRowCount();

    /**
     * Enables or disables enforcement of the maximum row count for all query results
     * of this provider. {@link #getMaxRowCount()} specifies the actual row count.
     */
    public void setEnforceMaxRowCount(boolean enabled);

    /**
     * Returns the maximum row count for all query results of this provider.
     */
    public int getMaxRowCount();

    /**
     * Sets the maximum row count for all query results of this provider.
     * {@link #getEnforceMaxRowCount()} determines whether the value returned
     * by {@link #getMaxRowCount()} is actually enforced.
     */
    public void setMaxRowCount(int maxRowCount);
 
}
