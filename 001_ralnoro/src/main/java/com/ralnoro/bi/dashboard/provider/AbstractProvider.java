package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelRequest;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;

/**
 * Base for model providers: keeps the model manager and data source definition and resolves
 * property mappings from a query.
 */
abstract public class AbstractProvider implements ModelProvider {

	private String id;

	private IndicatorModelManager modelMgr = null;
	private DataSourceDef dataSourceDef = null;

	public abstract ModelSourceData getSourceData(ModelQuery query, ParamResolver resolver, DashboardContext ctx)
			throws ProviderDataException;

	public TimingCacheDirective getDefaultTimingCacheDirective() {
		// Before init the definition is null and no default cache directive is returned.
		if (this.dataSourceDef != null) {
			return this.dataSourceDef.getDefaultTimingCacheDirective();
		} else {
			return null;
		}
	}

	/**
	 * Return the name of the virtual mapping file for this particular
	 * provider
	 */

	public String getMapping() {
		return "VirtualDataSourceDefMapping.xml";
	}

	/**
	 * Both arguments are required; a null one throws and leaves earlier values in place.
	 */
	public void init(IndicatorModelManager modelManager, DataSourceDef dataSourceDef) throws ProviderInitException
	{
		if (modelManager == null) {
			throw new ProviderInitException("Can't initialize with null modelManager");
		}

		if (dataSourceDef == null) {
			throw new ProviderInitException("Can't initialize with null dataSourceDef");
		}

		this.modelMgr = modelManager;
		this.dataSourceDef = dataSourceDef;
	}

	protected IndicatorModelManager getModelManager() {
		return this.modelMgr;
	}

	protected void setModelManager(IndicatorModelManager mgr) {
		this.modelMgr = mgr;
	}

	protected DataSourceDef getDataSourceDef() {
		return this.dataSourceDef;
	}

	protected void setDataSourceDef(DataSourceDef def) {
		this.dataSourceDef = def;
	}

	/**
	 * Returns null when either argument is null, so callers must handle a missing query string.
	 */
	protected String getQueryString(DashboardContext ctx, ModelQuery query) {
		if (query == null) {
			Logger.debug(this, "Can't getSourceData with null query");
			return null;
		}

		if (ctx == null) {
			Logger.debug(this, "Can't getSourceData with null DashboardContext");
			return null;
		}

		return query.getLocalizedQuery(ctx.getLocale());
	}


	/**
	 * Get the remote source name for a particular property in the returned
	 * query record set.  For example, in the SQL 'SELECT color as FavoriteColor...'
	 * 'FavoriteColor' would be the source name for the property being
	 * returned from the query
	 */

	protected String getPropertyMetaName(ModelQuery query, String propId) {
		// When mapping is unsupported all four lookups return null, not the property id.
		if (!isPropertyMappingSupported()) {
			return null;
		}

		if (query != null) {
			String metaName = query.getMetaNameForProperty(propId);
			if (metaName != null) {
				return metaName;
			}
		}

		// Falls back to the property id when the query has no meta name for it.
		return propId;
	}

	/**
	 * Get the nameMapping virtual field for the specified propId in the
	 * specified query.  The nameMapping should be the name of an existing
	 * metadata field, such as 'My.Property.NameA' or 'metadata:THE_NAME'
	 * <br>
	 * If there was no named meta field, the default name mapping for the
	 * property is returned.
	 */

	public String getPropertyNameMapping(ModelQuery query, String propId) {

		// The model did not allow property mapping, the mapping is null
		if (!isPropertyMappingSupported()) {
			return null;
		}

		if (query != null) {
			String nameMapping = query.getNameMappingForProperty(propId);
			if (nameMapping != null) {
				return nameMapping;
			}
		}

		// Used only when the query gives no explicit name mapping for the property.
		return makeDefaultNameMapping(propId);
	}

	protected String getPropertyLinkMapping(ModelQuery query, String propId) {
		// The model did not allow property mapping, the mapping is null
		if (!isPropertyMappingSupported()) {
			return null;
		}

		if (query != null) {
			String linkMapping = query.getLinkMappingForProperty(propId);
			if (linkMapping != null) {
				return linkMapping;
			}
		}

		return makeDefaultLinkMapping(propId);
	}

	protected String getPropertyLabelMapping(ModelQuery query, String propId) {
		// The model did not allow property mapping, the mapping is null
		if (!isPropertyMappingSupported()) {
			return null;
		}

		if (query != null) {
			String nameMapping = query.getLabelMappingForProperty(propId);
			if (nameMapping != null) {
				return nameMapping;
			}
		}

		return makeDefaultLabelMapping(propId);
	}

	public boolean isCachingAllowed(ModelQuery query) {

		// Caching is refused when no data source definition is set.
		if (this.dataSourceDef == null) {
			return false;
		}

		//If the datasrc that is sourcing this query, has whatever
		//configuration that doesn't allow caching, don't make it
		//so.
		Boolean cachingAllowed = this.dataSourceDef.getIsCachingAllowed();
		// Compared by reference to Boolean.TRUE, so a null setting disables caching.
		if (cachingAllowed == Boolean.TRUE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCachedDataReadyForRefresh(ModelRequest cachedRequest, ModelRequest currentRequest,
			DashboardContext ctx) {
		return checkStaleOrRefresh(cachedRequest, currentRequest, ctx, "REFRESH");
	}

	public boolean isCachedDataStale(ModelRequest cachedRequest, ModelRequest currentRequest,
			DashboardContext ctx) {
		return checkStaleOrRefresh(cachedRequest, currentRequest, ctx, "STALE");
	}

	/**
	 * Any missing or unequal request, or a missing model config, counts as stale or ready for
	 * refresh.
	 */
	private boolean checkStaleOrRefresh(ModelRequest cachedRequest, ModelRequest currentRequest,
			DashboardContext ctx, String attribToCheck) {

		if (cachedRequest == null) {
			// No cached data, default to "REFRESH" or "STALE"
			return true;
		}

		if (currentRequest == null) {
			// No current request, forcing STALE or REFRESH
			return true;
		}

		if (!cachedRequest.equals(currentRequest)) {
			// ModelRequests don't match, default to REFRESH or STALE
			return true;
		}

		IndicatorModelConfig modelConfig = currentRequest.getModelConfig();
		if (modelConfig == null) {
			// No model config, default to REFRESH or STALE
			return true;
		}

		// Any value other than "REFRESH", null included, checks staleness.
		if (attribToCheck != null && attribToCheck.equals("REFRESH")) {
			return cachedRequest.isReadyForRefresh();
		} else {
			return cachedRequest.isStale();
		}
	}

	/**
	 * Returns the appropriate class to be used by the Indicator Model
	 * for data source def, or null if it cannot be loaded.
	 */

	public Class getDataSourceDefClass() {
		try {
			// Loaded by name; a failure is logged and null returned rather than thrown.
			return Class.forName("com.ralnoro.bi.dashboard.provider.DataSourceDef");
		} catch (Exception e) {
			Logger.log(this, e);
			return null;
		}
	}

	/**
	 * Returns a the name of the tile (tiles-component) to be used by the
	 * query editor (GQP) to edit a query (IndicatorModelQuery).
	 */

	public String getQueryEditorTile() {
		return "/tiles-components/queryPane.jsp";
	}

	/**
	 * Returns the name for any property for which there is no other information
	 * available.  For example, 'Name' would be the default name for a property
	 * such as 'Favorite Color'.
	 */

	public String getUniversalDefaultNameMapping() {
		return "Name";
	}

	/**
	 * Object can override this method to specify a limit to the number of
	 * data points which should be returned.
	 */

	public int getDataPointLimit() {
		// Default limit on returned data points; subclasses may override it.
		return 5000;
	}
}
