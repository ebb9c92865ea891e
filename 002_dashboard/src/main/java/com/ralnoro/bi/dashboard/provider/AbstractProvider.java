package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.context.DashboardServicesException;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/**
 *  AbstractProvider
 *<p>
 *	Abstract base class for ModelProvider.  Provides some
 *	reasonably useful implementations for many of the 
 *	ModelProvider methods, to which a caller can choose to
 *	delegate.
 */
public abstract class AbstractProvider implements ModelProvider  
{
	/*
	 * Limit the number of data points that can be created in a dataModel.
	 * The maximum row count is taken from the DataSourceDef on init.
	 */
	private boolean  enforceMaxRowCount = true;
	/**
	 * The default applies only until init, which replaces it with the data source's limit.
	 */
	private int maxRowCount = 10000;

	
	private static Logger logger = Logger.getLogger(AbstractProvider.class);
	
	protected static final String CONTRIBUTION_PACKAGE = "com.ralnoro.bi.dashboard.client.builder.datamodel.ui.";

	private IndicatorModelManager modelMgr = null;
	private DataSourceDef dataSourceDef = null;
	protected boolean useDefaultLabels = true;
	
	public AbstractProvider(){	
	}
	
	/**
	 * Both arguments are required; the row limit is taken from the data source definition.
	 */
	public void init(IndicatorModelManager modelManager, DataSourceDef dataSourceDef) throws ProviderInitException {
		if(modelManager==null)
		{
			throw new ProviderInitException("Can't initialize with null modelManager");
		}
		if(dataSourceDef==null)
		{
			throw new ProviderInitException("Can't initialize with null dataSourceDef");
		}
		this.modelMgr = modelManager;
            this.dataSourceDef = dataSourceDef;
            this.maxRowCount = dataSourceDef.getMaxRowCount();
	}
	
	public abstract ModelSourceData getSourceData(ModelQuery query, ParamResolver params, DashboardContext ctx) throws ProviderDataException;
		
	public String[] getMapping()
	{
		return new String[]{"VirtualDataSourceDefMapping.xml"};
	}
		
	/*
	 * Subclasses can override this method to provide their own
	 * extension of DataSourceDef.
	 */
	public Class<? extends DataSourceDef> getDataSourceDefClass()
	{
		return DataSourceDef.class;
	}

	/*
	 * Get the path for this tile.  A provider can override this
	 * method and define their own tile for which a user
	 * interacts with at the UI layer.
	 */
	public String getQueryEditorTile()
	{
		return "/tiles-components/queryPane.jsp";
	}

	public String getUniversalDefaultNameMapping()
	{
		return "Name";
	}

	public int getDataPointLimit() {
		return getMaxRowCount();
	}

	protected IndicatorModelManager getModelManager(){
		return this.modelMgr;
	}
	
	protected void setModelManager(IndicatorModelManager modelMgr){
		this.modelMgr = modelMgr;
	}
	
	public DataSourceDef getDataSourceDef(){
		return this.dataSourceDef;
	}
	
	protected void setDataSourceDef(DataSourceDef dataSourceDef){
		this.dataSourceDef = dataSourceDef;
	}
	
	protected String getQueryString(DashboardContext ctx, ModelQuery query){
		if(query==null){
			logger.debug("Can't getSourceData with null query");
			return null;
		}
		if(ctx==null){
			logger.debug("Can't getSourceData with null DashboardContext");
			return null;
		}
		
		// Null query or context yields null rather than an exception, so callers must handle a
		// null query string.
		return query.getLocalizedQuery(ctx.getLocale());
	}

	/**
	 * The property mapping helpers return null when mapping is unsupported, else the query's
	 * mapping, else a default derived from the property id.
	 */
	protected String getPropertyMetaName(ModelQuery query, String propId){
		if(!isPropertyMappingSupported()){
			return null;
		}
		if(query != null){
			String metaName = query.getMetaNameForProperty(propId);
			if(metaName!=null){
				return metaName;
			}
		}
		
		//Meta name is defaulted to the provider prop id
		return propId;	
	}
	
	
	public String getPropertyNameMapping(ModelQuery query, String propId){
		if(!isPropertyMappingSupported()){
			return null;
		}
		if(query != null){
			String nameMapping = query.getNameMappingForProperty(propId);
			if(nameMapping!=null){
				return nameMapping;
			}
		}
		
		return makeDefaultNameMapping(propId);	
	}
	
	protected String getPropertyLinkMapping(ModelQuery query, String propId){
		if(!isPropertyMappingSupported()){
			return null;
		}
		if(query != null){
			String linkMapping = query.getLinkMappingForProperty(propId);
			if(linkMapping!=null){
				return linkMapping;
			}
		}
		
		return makeDefaultLinkMapping(propId);	
	}
	
	protected String getPropertyLabelMapping(ModelQuery query, String propId){
		if(!isPropertyMappingSupported()){
			return null;
		}
		if(query != null){
			String nameMapping = query.getLabelMappingForProperty(propId);
			if(nameMapping!=null){
				return nameMapping;
			}
		}
		
		return makeDefaultLabelMapping(propId);	
	}
	
	public boolean isCachingAllowed(ModelQuery query){
		if(dataSourceDef == null){
		   return false;
		}
		else {
			Boolean cachingAllowed = dataSourceDef.getIsCachingAllowed();
			// Compares against the cached Boolean.TRUE, which the autoboxed value from the
			// definition matches when true.
			return (cachingAllowed == Boolean.TRUE);
		}
	}
	
	// Default cache timing directive of the data source
	public TimingCacheDirective getDefaultTimingCacheDirective(){
		return (dataSourceDef==null)? null : dataSourceDef.getDefaultTimingCacheDirective();
	}
	
	public String getContributionId(){
		return CONTRIBUTION_PACKAGE+"SASDataSetPanel";
	}
	
	public String[] getSupportedCommandTypes(){
		return null;
	}
	
	public String[] getSupportedCommandNames(String commandType){
		return null;
	}
	
	public int getCommandPriority(String commandType){
		return 0;
	}
	
	public Object executeCommand(DashboardContext ctx, String commandType, String commandName, Object parameter){
		return null;
	}
	
	/**
	 * Looks the object up by key first; if that lookup throws, it falls back to the path and
	 * rewrites the query text to the key found there.
	 */
	protected MetadataInterface getMetadataObject(ModelQuery query,String key,String path,DashboardContext ctx,Class returnType) throws RemoteException, ServiceException, DashboardServicesException, IllegalStateException{
		MetadataInterface mI = null;
		DashboardServices dboardServices = DashboardServices.getInstance();
		UserContextInterface cxfUser = ctx.getUserContext();
		try{
			//Try to get the object by the key
			mI = dboardServices.getMetadataObjectByOMRId(cxfUser, key);
		}catch(DashboardServicesException dse){
			//The key did not work - try to get the object by the path and 
			// then the new key if found
			logger.info("Metadata Object cannot be found by key: "+key+".  " +
				"Now trying path: "+path);
			mI = dboardServices.getMetadataObjectByPath(path);
			if(mI != null && query != null){
				//Set the query text to the new key found from the path
				query.setQueryText(mI.getEntityKey());
				//if the return type classes are not the same then do a lookup again with the new key
				if(!mI.getClass().toString().equals(returnType.getClass().toString())){
					mI = dboardServices.getMetadataObjectByOMRId(cxfUser, mI.getEntityKey());
				}
			}
		}
		return mI;
	}
	
	/**
	 * Lookup by path only; a DashboardServicesException is logged and null returned instead of
	 * thrown.
	 */
	protected MetadataInterface getMetadataObjectByPath(ModelQuery query,String path,DashboardContext ctx,Class returnType) throws RemoteException, ServiceException, DashboardServicesException, IllegalStateException{
		MetadataInterface mI = null;
		DashboardServices dboardServices = DashboardServices.getInstance();
		UserContextInterface cxfUser = ctx.getUserContext();
		try{
			mI = dboardServices.getMetadataObjectByPath(path);
			if(mI != null && query != null){
				//Set the query text to the new key found from the path
				query.setQueryText(mI.getEntityKey());
				//if the return type classes are not the same then do a lookup again with the new key
				if(!mI.getClass().toString().equals(returnType.getClass().toString())){
					mI = dboardServices.getMetadataObjectByOMRId(cxfUser, mI.getEntityKey());
				}
			}
		}catch(DashboardServicesException dse){
			logger.info("Error getting Metadata Object by path: "+path);
		}
		return mI;
	}

	public List<String> getAvailableFilters(ModelQuery query, DashboardContext ctx) throws ProviderDataException
	{
		return null;
	}
	
	public boolean useDefaultLabels() {
		return this.useDefaultLabels;
	}

	public boolean getEnforceMaxRowCount() {
		return this.enforceMaxRowCount;
	}

	public void setEnforceMaxRowCount(boolean enforcemaxrowcount)
	{
		this.enforceMaxRowCount = enforcemaxrowcount;
	}

	public int getMaxRowCount() {
		return maxRowCount;
	}
	
	public void setMaxRowCount(int maxCount) {
		this.maxRowCount = maxCount;
	}

}
