package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheManager;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.command.CommandHandler;
import com.ralnoro.bi.dashboard.command.CommandManager;
import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.ParamNameValue;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;
import com.ralnoro.bi.dashboard.provider.DataSourceDef;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.bi.dashboard.provider.ProviderCommandHandler;
import com.ralnoro.bi.dashboard.provider.ProviderInitException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the main entry point for getting all
 * the data required for the indicator model.
 * 
 */
public class IndicatorModelManager extends AbstractDashboardFrameworkManager 
implements TypeManager {

	// ////
	// private members
	// ////

	private static Logger logger = Logger.getLogger(IndicatorModelManager.class);
	
	private static IndicatorModelManager singleton = null;
	
	private String dataCacheName = null;
	
	private Cache dataCache = null;
	
	private LocalStore dataSourceDefs;

	private Map<String, ModelProvider> providerTable = new HashMap<String, ModelProvider>();
	private Map<String, Boolean> providerTableForceSerial = new HashMap<String, Boolean>();

	private LocalStore modelConfigs = null;

    private Hashtable workingModelConfigs = new Hashtable();   //正在编辑的模型配置。
    private CacheManager cacheManager;
	
	private Map<String, TypeHandler> typeRefTable = new HashMap<String, TypeHandler>();
	
	private ConcurrentMap<LastKnownModelUpdateKey, Long> lastKnownModelUpdateTable = new ConcurrentHashMap<LastKnownModelUpdateKey, Long>();
	
	private TypeHandler defaultStringHandler = new StringTypeHandler();
	
	private CommandManager commandManager = null;
	
	private volatile boolean lazyInitDone = false;
	private Object lazyInitDoneToken = new Object();
	private Object modelRequestCacheToken = new Object();
	
	// ////
	// Initialization methods
	// ////

	/**
	 * Sets the store used for the data source definitions.
	 * 
	 * @param store
	 *            The data source definitions store
	 */
	public void setDataSourceDefsStore(LocalStore store) {
		this.dataSourceDefs = store;
	}
	
	/**
	 * Sets the store used to persist IndicatorModelConfigs.
	 * 
	 * @param store
	 *            The IndicatorModelConfig store
	 */
	public void setModelConfigsStore(LocalStore store) {
		this.modelConfigs = store;
	}
	
	public void setDataCache(String cacheName) {
		this.dataCacheName = cacheName;
	}
	
	public void setCommandManager(CommandManager commandManager) {
		this.commandManager = commandManager;
	}
	
	public CommandManager getCommandManager() {
		return this.commandManager;
	}
	
	public static synchronized IndicatorModelManager getInstance() {
		if(singleton == null) {
			singleton = (IndicatorModelManager) SpringApplicationContext.getBean("modelManager");
		}
		
		return singleton;
	}
	
	/**
	 * Initialization method called after all personalities are set.
	 * @throws Exception
	 * 
	 */
	public void init() throws Exception {
		logger.info("Initializing model manager.");

		// init the type handlers
		typeRefTable.put(TYPE_STRING.toLowerCase(), this.defaultStringHandler);
		typeRefTable.put(TYPE_NUMERIC.toLowerCase(), new NumericTypeHandler());
		typeRefTable.put(TYPE_DATE.toLowerCase(), new DateTypeHandler());

		typeRefTable.put("java.lang.Double", new NumericTypeHandler());
		typeRefTable.put("java.util.Date", new DateTypeHandler());
		typeRefTable.put("java.sql.Date", new DateTypeHandler());
		typeRefTable.put("java.lang.String", this.defaultStringHandler);
		
		
		
		dataSourceDefs.setObjectClass(DataSourceDef.class);
		
		dataSourceDefs.init();

		modelConfigs.setObjectClass(IndicatorModelConfig.class);
		
		modelConfigs.init();
		
		CacheFactory cacheFactory = (CacheFactory) SpringApplicationContext.getBean("cacheFactory");

		// With no cache factory bean or no cache name, dataCache stays null and every data-cache
		// method returns early.
		if(cacheFactory != null && this.dataCacheName != null) {
			this.dataCache = cacheFactory.getCache(this.dataCacheName);
		}
		
		// The update thread is started even when no data cache was configured, in which case it
		// receives null.
		CachedModelUpdateThread cachedModelUpdateThread = new CachedModelUpdateThread(this, this.dataCache, appConfig.getDataCacheUpdateFrequency());
		cachedModelUpdateThread.start();

		logger.info("Model manager has been initialized.");
	}

	
	public void reinitDataSourceDefs() {
		
		// Both tables are cleared before reloading; lookups wait on the same lock until reloading completes.
		synchronized (lazyInitDoneToken) {
		this.providerTable.clear();
		this.providerTableForceSerial.clear();
		
		initProviders();
		
		// The flag is set even when reading the data sources failed in initProviders, so a failed
		// load is not retried by later lookups.
		this.lazyInitDone = true;
		}
		
	}


	
	

	private void initProviders() {
		DashboardContext ctx = null;
		try {
			ctx = dashboardSvc.getAdminDashboardContext();
			// Data source definitions are config-cached: the store casts (registers) each one only
			// when its cache thread reads it from the repository and answers the cached ones without
			// casting, so those answered are registered here (as after reinitDataSourceDefs cleared
			// the tables).
			List<?> defs = this.dataSourceDefs.getObjects(ctx, true);
			for (Object def : defs == null ? new ArrayList<Object>() : defs) {
				this.addUpdateProviderTable((DataSourceDef) def);
			}
		} catch (LocalStoreException e) {
			logger.warn("Fail to read the data sources.", e);

		} catch (ContextCreationException cce ) {
			
			logger.warn("Fail to get the admin context for reading the data sources.", cce);
			
		}
	}
	
	/***************************************************************************
	 * Initialize or remove the provider for a data source definition
	 * 
	 * @param ctx
	 *            The context used to read the data source definition
	 * @param virtualDataSourceDef
	 *            A data source definition
	 * @param isDelete
	 *            If the provider should be removed instead of registered
	 */
	private void initProvider(DashboardContext ctx, DataSourceDef virtualDataSourceDef, boolean isDelete) throws Exception{
		if (virtualDataSourceDef == null) {
			return;
		}

		logger.debug("Initializing DataSourceDef: "
				+ virtualDataSourceDef.getName());

		// get the class name and instantiate it
		String providerClassname = virtualDataSourceDef.getProviderClass();
		if (providerClassname == null) {
			throw new ProviderInitException(
					"Cannot initialize DataSourceDef: " + virtualDataSourceDef
							+ " because classname is null");
		}

		logger.debug("Using providerClassname: " + providerClassname);

		// The provider class must have a public no-argument constructor and implement
		// ModelProvider, or this throws and the caller only logs it.
		Class providerClass = Class.forName(providerClassname);
		ModelProvider provider = (ModelProvider) providerClass.newInstance();

		ObjectLocation dataSourceLocation = virtualDataSourceDef.getLocation();
		// The concrete definition is re-read from the store by location using the provider's own
		// mapping and class, so provider-specific fields are filled in.
		DataSourceDef concreteDataSourceDef = (DataSourceDef) this.dataSourceDefs
		.getObject(ctx,dataSourceLocation,
				provider.getMapping(),
				provider.getDataSourceDefClass());

		// The provider is initialized even on delete, because its id and supported command types
		// are needed to find what to unregister.
		provider.init(this, concreteDataSourceDef);

		synchronized (lazyInitDoneToken) {
		if (isDelete) {
			this.deinitProviderCommandHandlers(provider);
			if (this.providerTable.containsKey(provider.getId())) {
				this.providerTable.remove(provider.getId());
			}
			if (this.providerTableForceSerial.containsKey(provider.getId())) {
				this.providerTableForceSerial.remove(provider.getId());
			}
		} else {
			this.initProviderCommandHandlers(provider);
			this.providerTable.put(provider.getId(), provider);
			String fs = concreteDataSourceDef.getForceSerial();
			// Force-serial is true only for the text "true" in any case; a missing or other value
			// gives false.
			this.providerTableForceSerial.put(provider.getId(), (fs!=null) && "true".equalsIgnoreCase(fs));
		}
		}

		
		
		logger
				.debug("Provider "
						+ virtualDataSourceDef.getId()
						+ (isDelete ? " removed." : " created."));


		
	}
	
	/***************************************************************************
	 * Create the indicator model provider for the data source definition
	 * 
	 * @param dataSourceDef
	 *            A data source definition
	 */
	public void addUpdateProviderTable(DataSourceDef dataSourceDef) {
		
		try {
			this.initProvider(dashboardSvc.getAdminDashboardContext(), dataSourceDef, false);
		} catch (Exception e) {

			logger.warn("Unable to update the modified provider for " + dataSourceDef.getId(), e);
		}
		
		
	}



	/***************************************************************************
	 * If the data source id already exists in the map, remove correspoding
	 * provider. Remove all the corresponding system commands.
	 * 
	 * @param dataSourceDef
	 */
	public void removeUpdateProviderTable(DataSourceDef dataSourceDef) {
		
		try {
			this.initProvider(dashboardSvc.getAdminDashboardContext(), dataSourceDef, true);
		} catch (Exception e) {

			logger.warn("Unable to remove the modified provider for " + dataSourceDef.getId(), e);
		}
		
	}
	
	/**
	 * Add the command handlers to the command manager for all the provider's
	 * supported commands.
	 * 
	 * @param provider
	 *            A provider
	 */
	private void initProviderCommandHandlers(ModelProvider provider) {
		String[] types = provider.getSupportedCommandTypes();
		if (types != null) {
			for (String type : types) {
				CommandHandler handler = new ProviderCommandHandler(provider,
						type);
				this.commandManager.registerCommandHandler(type, handler);
			}
		}
	}
	
	/**
	 * De-initialize the provider command handlers from the command manager for
	 * all the provider's supported commands.
	 * 
	 * @param provider
	 *            A provider
	 */
	private void deinitProviderCommandHandlers(ModelProvider provider){
		String[] types = provider.getSupportedCommandTypes();
		if (types != null) {
			for (String type : types) {
				// Unregistering passes a new handler instance, so it only matches the registered
				// one if the command manager compares handlers by value.
				CommandHandler handler = new ProviderCommandHandler(provider,
						type);
				this.commandManager.unregisterCommandHandler(type, handler);
			}
		}
	}
	
	
	
	// ////
	// IndicatorModelConfig CRUD operations
	// ////
	
	/**
	 * Loads an IndicatorModelConfig (metadata for the results of a data query) from the persistent store (e.g a repository).
	 * 
	 * @param ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @param location The location of an IndicatorModelConfig in the persistent store.
	 * @return An IndicatorModelConfig. If one could not be found, returns null.
	 */
	public IndicatorModelConfig getIndicatorModelConfig(DashboardContext ctx, ObjectLocation location) {
		return getIndicatorModelConfig(ctx, location,false);
	}

	/**
	 * Loads an IndicatorModelConfig (metadata for the results of a data query) from the persistent store (e.g a repository).
	 * 
	 * @param ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @param location The location of an IndicatorModelConfig in the persistent store.
	 * @param toEdit If the IndicatorModelConfig repository object should be locked so it can be edited.
	 * @return An IndicatorModelConfig. If one could not be found, returns null.
	 */
	public IndicatorModelConfig getIndicatorModelConfig(DashboardContext ctx, ObjectLocation location,boolean toEdit) {
		IndicatorModelConfig modelConfig = null;
		try {
			// A store failure is swallowed, so callers cannot tell a read error from a missing
			// config.
			modelConfig = (IndicatorModelConfig) this.modelConfigs.getObject(ctx, location,toEdit);
		} catch (LocalStoreException e) {
			// a config that cannot be read is reported as not found
		}
		return modelConfig;
	}
	
	
	public List<ModelProvider> getModelProviders() {
		
		List<ModelProvider> list = null;

		// Double-checked lazy load; lazyInitDone is volatile and the tables are read under the
		// same lock that guards loading.
		if(!this.lazyInitDone) {
			synchronized (lazyInitDoneToken) {
				if(!this.lazyInitDone) {
					this.reinitDataSourceDefs();
				}
				
			}
		}
		
		// values() of a HashMap is never null; this always returns a new list copy, empty if no
		// providers are loaded.
		synchronized (lazyInitDoneToken) {
		Collection<ModelProvider> c = this.providerTable.values();
		if (c != null) {
			list = new ArrayList<ModelProvider>();
			list.addAll(c);
		}
		}

		return list;

	}

	public boolean getProviderForceSerial(String providerId)
	{
		if (providerId==null) return false;
		if(!this.lazyInitDone) 
		{
			synchronized (lazyInitDoneToken) 
			{
				if(!this.lazyInitDone) 
				{
					this.reinitDataSourceDefs();
				}
				
			}
		}		
		Boolean fs;
		synchronized (lazyInitDoneToken) {
			fs = this.providerTableForceSerial.get(providerId);
		}
		// An unknown or removed provider counts as not forced serial.
		return (fs==null) ? false : fs;	
	}

	public ModelProvider getModelProvider(String providerId) {

		if (providerId == null) {
			return null;
		}
		if(!this.lazyInitDone) {
			synchronized (lazyInitDoneToken) {
				if(!this.lazyInitDone) {
					this.reinitDataSourceDefs();
				}
				
			}
		}
		ModelProvider provider;
		synchronized (lazyInitDoneToken) {
			provider = this.providerTable.get(providerId);
		}

		if (provider == null) {

			logger.debug("Provider " + providerId + " not found!");
		}

		return provider;

	}
	
    //获取正在编辑的模型配置
    public IndicatorModelConfig getWorkingIndicatorModelConfig(DashboardContext ctx, String id)
    {
        //判空
        if(id == null)
            return null;
        // The working copy takes precedence over the stored one. Later calls return the same
        // edited instance until it is saved or removed.
        IndicatorModelConfig modelConfig = (IndicatorModelConfig)workingModelConfigs.get(id);
        //已有则直接返回
        if(modelConfig != null)
        {
            return modelConfig;
        } else
        {
            // A config loaded for editing is cached in workingModelConfigs under the same id.
            modelConfig = getIndicatorModelConfig(ctx, ObjectLocation.fromPath(id), true);
            if(modelConfig != null)
            {
                //加载成功则放入工作配置中
                workingModelConfigs.put(id, modelConfig);
                return modelConfig;
            } else
            {
                return null;
            }
        }
    }

    //保存正在编辑的模型配置
    public void saveWorkingModelConfig(String id, IndicatorModelConfig modelConfig)
    {
        //非空判断
        if(id != null && modelConfig != null)
            //新的配置替换了旧的配置，KEY不变
            workingModelConfigs.put(id, modelConfig);
    }
    public IndicatorModel reconcileQueryMappings(DashboardContext ctx, IndicatorModelConfig modelConfig)
    {
        //空值判断
        if(modelConfig == null)
            return null;
        IndicatorModel model = null;
        try
        {
            //载入模型，跳过缓存
            model = getModel(modelConfig, ctx, ctx, true);
            List queryList = modelConfig.getQueryList();
            for(int i = 0; queryList != null && i < queryList.size(); i++)
            {
                ModelQuery query = (ModelQuery)queryList.get(i);
                List columnNames = model.getFieldNamesByQuery(i);
                query.setAllFieldNames(model.getFieldNamesByQuery(i));
                //获取属性映射
                List propMappings = query.getPropertyMappings();
                List auxParams = model.getAuxiliaryQueryParamsByQuery(i);
                query.setAuxiliaryQueryParameters(auxParams);
                //没有映射时生成默认映射，否则按实时数据校对
                if(propMappings == null || propMappings.size() == 0)
                    setDefaultPropertyMappings(query, model, columnNames);
                else
                    reconcileVsLiveData(query, propMappings, columnNames);
            }

        }
        catch(Exception e)
        {
            Logger.log(this, Logger.LOG_LEVEL_WARNING, "ReconcileQueryMappings: Couldn't load model: " + modelConfig.getId());
        }
        return model;
    }

    private void setDefaultPropertyMappings(ModelQuery query, IndicatorModel model, List columnNames)
    {
        String providerId = query.getModelProvider();
        ModelProvider provider = getModelProvider(providerId);
        ArrayList availableColumns = new ArrayList();
        ArrayList propMappings = new ArrayList();
        for(int i = 0; columnNames != null && i < columnNames.size(); i++)
        {
            String columnName = (String)columnNames.get(i);
            PropertyMapping propMapping = new PropertyMapping();
            propMapping.setPropertyId(columnName);
            // Each column maps to the provider's default name column if that column exists.
            // Otherwise it maps to the provider's universal default name column if present.
            String nameMapping = provider.makeDefaultNameMapping(columnName);
            if(columnNames.contains(nameMapping))
            {
                propMapping.setNameMapping(nameMapping);
            } else
            {
                nameMapping = provider.getUniversalDefaultNameMapping();
                if(columnNames.contains(nameMapping))
                    propMapping.setNameMapping(nameMapping);
            }
            String labelMapping = provider.makeDefaultLabelMapping(columnName);
            if(columnNames.contains(labelMapping))
                propMapping.setLabelMapping(labelMapping);
            propMappings.add(propMapping);
            // Columns that act as a name or label for another column are collected. Their own
            // mappings are removed below, and they are reported as unmapped columns.
            if(!columnName.equals(nameMapping) && !nameMapping.equals(provider.getUniversalDefaultNameMapping()) && !availableColumns.contains(nameMapping))
                availableColumns.add(nameMapping);
            if(!columnName.equals(labelMapping) && !availableColumns.contains(labelMapping) && columnNames.contains(labelMapping))
                availableColumns.add(labelMapping);
        }

        // Only the first mapping whose property id matches is removed per collected column.
        for(int i = 0; i < availableColumns.size(); i++)
        {
            String columnName = (String)availableColumns.get(i);
            removePropertyMapping(propMappings, columnName);
        }

        query.setPropertyMappings(propMappings);
        query.setUnmappedColumns(availableColumns);
    }
    private void reconcileVsLiveData(ModelQuery query, List propMappings, List fieldNames)
    {
        if(fieldNames == null)
            return;
        ArrayList availableColumns = new ArrayList();
        availableColumns.addAll(fieldNames);
        int i = 0;
        // When a mapping is removed, i is not advanced, because the next element has shifted into
        // slot i. Columns matched by a kept mapping are taken out of availableColumns, and what
        // remains becomes the unmapped columns.
        do
        {
            if(i >= propMappings.size())
                break;
            PropertyMapping propMapping = (PropertyMapping)propMappings.get(i);
            String propId = propMapping.getPropertyId();
            if(!availableColumns.contains(propId))
            {
                propMappings.remove(propMapping);
                continue;
            }
            if(availableColumns.contains(propId))
                availableColumns.remove(propId);
            i++;
        } 
        while(true);
        query.setPropertyMappings(propMappings);
        query.setUnmappedColumns(availableColumns);
    }
     //从属性映射列表移除指定属性id的映射
    private void removePropertyMapping(List propertyMappings, String propId)
    {
        // Only the first mapping with a matching property id is removed.
        for(int i = 0; propertyMappings != null && i < propertyMappings.size(); i++)
        {
            PropertyMapping propMapping = (PropertyMapping)propertyMappings.get(i);
            String somePropId = propMapping.getPropertyId();
            if(somePropId.equals(propId))
            {
                propertyMappings.remove(propMapping);
                break;
            }
        }

    }
    public CacheManager getCacheManager()
    {
        return cacheManager;
    }

    //创建新的模型配置
    public synchronized IndicatorModelConfig makeWorkingIndicatorModelConfig(String name, Locale locale)
    {
        String id = null;
        // A null name is treated as an empty string when building the id and setting the name.
        name = name != null ? name : "";
        //生成与正在编辑的配置不冲突的唯一id
        do
            id = DashboardUtil.generateMangledName(name);
        while(id != null && workingModelConfigs.containsKey(id));
        IndicatorModelConfig newModelConfig = new IndicatorModelConfig();
        newModelConfig.setId(id);
        newModelConfig.setName(locale, name);
        // The new config exists only in workingModelConfigs until it is saved.
        workingModelConfigs.put(id, newModelConfig);
        return newModelConfig;
    }
	/**
	 * Gets all of the IndicatorModelConfigs that a dashboard authentiation context is entitled to read.
	 * 
	 * @param ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @return A list of IndicatorModelConfigs sorted by localized name, or null if ctx is null.
	 * @throws LocalStoreException
	 */
	public List<IndicatorModelConfig> getIndicatorModelConfigs(DashboardContext ctx)
			throws LocalStoreException {
		List<IndicatorModelConfig> modelConfigs = null;
		if(ctx!=null) {
			// Results are sorted by the context's locale; a null context returns null instead of
			// throwing.
			@SuppressWarnings("unchecked")
			List<?> unsorted = this.modelConfigs.getObjects(ctx);
			modelConfigs = (List<IndicatorModelConfig>) DashboardUtil.sortByLocalizedName((List<? extends DashboardFrameworkEntity>) unsorted, ctx.getLocale());
		}
		return modelConfigs;
	}

	/**
	 * Gets all of the IndicatorModelConfigs that a dashboard authentiation context is entitled to read.
	 * 
	 * @param ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @param toEdit If the IndicatorModelConfig repository objects should be locked so they can be edited.
	 * @return A list of IndicatorModelConfigs. If none could be read, returns null.
	 */
	public List<IndicatorModelConfig> getIndicatorModelConfigs(DashboardContext ctx, boolean toEdit) {
		List<IndicatorModelConfig> modelConfigsList;
		try {
			modelConfigsList = (List<IndicatorModelConfig>) this.modelConfigs.getObjects(ctx, toEdit);
		} catch (LocalStoreException e) {
			logger.error("Exception getting indicator model configs to edit.", e);
			return null;
		}
		
		if(modelConfigsList == null) {
			return null;
		}

		// Unlike the one-argument form, a null ctx here reaches getLocale() and throws
		// NullPointerException.
		modelConfigsList = (List<IndicatorModelConfig>) DashboardUtil.sortByLocalizedName(modelConfigsList, ctx.getLocale());
		
		return modelConfigsList;
	}


	/**
	 * Given an IndicatorModelConfig, saves the data model to the persistent store (e.g a repository).
	 * 
	 * @param ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @param config The IndicatorModelConfig to save.
	 * @throws IndicatorModelSaveException
	 * @throws DuplicateNameException 
	 */
	public void saveIndicatorModelConfig(DashboardContext ctx,
			IndicatorModelConfig config) throws IndicatorModelSaveException, DuplicateNameException {
		saveIndicatorModelConfig(ctx, config, null);
	}

	/**
	 * Given an IndicatorModelConfig, saves the data model to a specific location in the persistent store (e.g a repository).
	 * 
	 * @param ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @param config The IndicatorModelConfig to save.
	 * @param location The specific location in the persistent store to save the IndicatorModelConfig to.
	 * @throws IndicatorModelSaveException
	 * @throws DuplicateNameException 
	 */
	public void saveIndicatorModelConfig(DashboardContext ctx,
			IndicatorModelConfig config, ObjectLocation location) throws IndicatorModelSaveException, DuplicateNameException {

		
		if (config == null) {
			throw new IndicatorModelSaveException(
					"Can't save null IndicatorModelConfig");
		}


		
		if (ctx==null) {
			throw new IndicatorModelSaveException(
					"Can't save IndicatorModelConfig: "+config.getName()+" with null DashboardContext");
		}

		try {
		
		
				this.modelConfigs.saveObject(ctx, config, location);
		
		
		} catch (LocalStoreException e) {
			
			throw new IndicatorModelSaveException(
					"IndicatorModelSaveException: " + e.getMessage(), e);	
		}


	}
	
	/**
	 * 
	 * 	Delete the original model config object
	 * 
	 * @param config
	 *            Data Model Configuration object to delete
	 * @throws IndicatorModelDeleteException
	 */
	public void deleteIndicatorModelConfig(DashboardContext ctx,
			IndicatorModelConfig config) throws IndicatorModelDeleteException {
		
		try {
			if (config == null) {
				throw new IndicatorModelDeleteException(
						"Can't delete null IndicatorModelConfig");
			}

			if (ctx==null) 
			{
				throw new IndicatorModelDeleteException(
						"Can't delete IndicatorModelConfig with null DashboardContext");
			}

			this.modelConfigs.deleteObject(ctx, config);
			
		} 
		catch (Exception e) 
		{
			// The cause is not chained, so only the message of the original exception survives,
			// including the two null checks above.
			throw new IndicatorModelDeleteException(
					"Can't delete IndicatorModelConfig: " + e.getMessage());
		}
	}
	
	
	/**
	 * Checks if the user has permissions to save a new IndicatorModelConfig (metadata for the results of a data query) to the persistent store (e.g a repository).
	 * @param  ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 */
	public boolean isDataModelCreateAuthorized(DashboardContext ctx){
		try {
			// Any failure in the permission check counts as not authorized.
			return modelConfigs.isCreateAuthorized(ctx);
		} catch (Exception e) {
			logger.debug(
					"Exception in isDataModelCreateAuthorized", e);
			return false;
		}
	}
	
	// ////
	// IndicatorModel operations
	// ////
	
	/**
	 * Retrieves an IndicatorModel using a particular IndicatorModelConfig.
	 * @param  modelConfig The metadata for the results of a data query to generate an IndicatorModel.
	 * @param  paramResolver A set of runtime parameters (name/value pairs) which exist as run-time substitutions for expressions and variables found within the data query.
	 * @param  ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 * @param bypassCache If the IndicatorModel should be pulled from the persistent store (instead of a cache that may contain an older version of it).
	 * @throws ModelCreationException
	 * @throws ModelInitException
	 * @throws ModelNotLoadedException
	 */
	public IndicatorModel getModel(IndicatorModelConfig modelConfig, ParamResolver paramResolver, DashboardContext ctx, boolean bypassCache) throws ModelCreationException, ModelInitException, ModelNotLoadedException {
		
		if(modelConfig == null){
			return null;
		}
		
		TimingCacheDirective directive = modelConfig.getTimingCacheDirective();
		// The config's own directive wins; otherwise the first provider in query order with a
		// default directive supplies it.
		if(directive==null){
			directive = this.findCacheDirectiveFromModelConfig(modelConfig);
		}
		if(directive!=null){
			// Data-cached models are shared across users, so they are loaded under an unrestricted
			// context rather than the caller's; if that context cannot be made, the directive is
			// dropped and caching is disabled for this request.
			try {
				ctx = dashboardSvc.getUnrestrictedDashboardContext();
			} catch (ContextCreationException ce) {
				logger.warn("Exception creating admin context: "+ ce.getMessage());
				directive=null;
			}
		}
		
		ModelRequest modelReq = new ModelRequest(paramResolver, modelConfig, directive);
		
		return getModel(modelReq, paramResolver, ctx, bypassCache);
		
	}
	
	/**
	 * After an IndicatorModel has been created using a particular IndicatorModelConfig, caches the model itself so subsequent requests for an IndicatorModel using the same parameters will return quickly.
	 * @param  modelConfig The metadata for the results of a data query to generate an IndicatorModel
	 * @param  paramResolver A set of runtime parameters (name/value pairs) which exist as run-time substitutions for expressions and variables found within the data query.
	 * @param  ctx A framework container (DashboardContext) which can supply authentication tokens and pre-configured object properties (e.g a logger).
	 */
	public void cacheModel(IndicatorModelConfig modelConfig, IndicatorModel model, ParamResolver paramResolver, DashboardContext ctx) {
	
		if(modelConfig == null){
			return;
		}
		
		TimingCacheDirective directive = modelConfig.getTimingCacheDirective();
		if(directive==null){
			directive = this.findCacheDirectiveFromModelConfig(modelConfig);
		}
		if(directive!=null){
			try {
				// This path uses the admin context, while getModel uses the unrestricted context;
				// the request cache then goes to the admin context's HTTP request, if it has one.
				ctx = dashboardSvc.getAdminDashboardContext();
			} catch (ContextCreationException ce) {
				logger.warn("Exception creating admin context: "+ ce.getMessage());
				directive=null;
			}
		}
		
		ModelRequest modelReq = new ModelRequest(paramResolver, modelConfig, directive);

		this.cacheModelIntoDataCache(modelReq, model);
		this.cacheModelIntoRequestCache(ctx, modelReq, model);
	}
	
	/**
	 * Returns null for a config with no queries, and skips queries whose provider id is unknown.
	 */
	private TimingCacheDirective findCacheDirectiveFromModelConfig(IndicatorModelConfig modelConfig){
		
		List<ModelQuery> queryList = modelConfig.getQueryList();
		if((queryList==null) || (queryList.size()==0)){
			return null; 
		}

		for(ModelQuery query: queryList){
			// getModelProvider may trigger the lazy provider load on first use.
			ModelProvider provider = getModelProvider(query.getModelProvider());
			if(provider!=null){
				TimingCacheDirective directive = provider.getDefaultTimingCacheDirective();
				if(directive!=null){
					return directive;
				}
			}
		}
		
		return null;
	}
	
	public void updateModelUpdateTime(ModelRequest modelRequest) {
		
		if(modelRequest == null || modelRequest.getModelConfig() == null || modelRequest.getModelConfig().getLocation() == null) {
			return;
		}
		
		Map<String, String> parameters = getModelRequestParameters(modelRequest);
		
		// Keys compare by location and by the full name/value map, so the same model with
		// different parameter values is tracked separately.
		LastKnownModelUpdateKey key = new LastKnownModelUpdateKey(modelRequest.getModelConfig().getLocation(), parameters);
		
		this.lastKnownModelUpdateTable.put(key, new Long(System.currentTimeMillis()));
		
	}
	
	public void forgetLastModelUpdateTime(ModelRequest modelRequest) {
		if(modelRequest == null || modelRequest.getModelConfig() == null || modelRequest.getModelConfig().getLocation() == null) {
			return;
		}
		Map<String, String> parameters = getModelRequestParameters(modelRequest);
		
		LastKnownModelUpdateKey key = new LastKnownModelUpdateKey(modelRequest.getModelConfig().getLocation(), parameters);
		
		this.lastKnownModelUpdateTable.remove(key);
	}
	
	public Long getLastKnownModelUpdateTime(ObjectLocation location, Map<String, String> parameters) {
		
		LastKnownModelUpdateKey key = new LastKnownModelUpdateKey(location, parameters);
		
		return lastKnownModelUpdateTable.get(key);
		
	}
	
	private Map<String, String> getModelRequestParameters(
			ModelRequest modelRequest) {
		// A later parameter with the same name overwrites an earlier one in this map.
		Map<String, String> parameters = new HashMap<String, String>();
		if (modelRequest.getParamNameValueMap() != null) {
			for (ParamNameValue nv : modelRequest.getParamNameValueMap()
					.values()) {
				parameters.put(nv.getName(), nv.getValue());
			}
		}
		return parameters;
		
	}

	/**
	 * Equality and hash cover both fields, so a key built from a fresh location and parameter map
	 * matches a stored one with equal contents; null fields are equal only to null.
	 */
	private static class LastKnownModelUpdateKey {

		private ObjectLocation location;
		private Map<String, String> parameters;
		
		public LastKnownModelUpdateKey(ObjectLocation location,
				Map<String, String> parameters) {
			super();
			this.location = location;
			this.parameters = parameters;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((location == null) ? 0 : location.hashCode());
			result = prime * result
					+ ((parameters == null) ? 0 : parameters.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LastKnownModelUpdateKey other = (LastKnownModelUpdateKey) obj;
			if (location == null) {
				if (other.location != null)
					return false;
			} else if (!location.equals(other.location))
				return false;
			if (parameters == null) {
				if (other.parameters != null)
					return false;
			} else if (!parameters.equals(other.parameters))
				return false;
			return true;
		}
	}
	
	private IndicatorModel getModel(ModelRequest modelRequest,
			ParamResolver paramResolver, DashboardContext ctx, boolean bypassCache) throws ModelCreationException, ModelInitException, ModelNotLoadedException {
		
		boolean isDirective = modelRequest.directiveExist();

		IndicatorModel model = null;
		
		if(!bypassCache){
			
			// check request scope cache first
			// if object was found, use it
			model = this.getModelFromRequestCache(ctx, modelRequest); 
			// A request-cache hit still marks a hit in the data cache so a model in use during
			// this request keeps looking recently used there.
			if(model != null) {
				// be sure to update the last hit
				// the object is always valid for the request scope
				this.updateModelHitTimeInDataCache(modelRequest);
				return model;

			}
			
			// check the data cache next... 
			// before we actually want to load the model
			if(isDirective){
					// Without a timing directive the data cache is never consulted, so such models
					// are only reused within one HTTP request.
					model = this.getModelFromDataCache(modelRequest);
			}
			
			if(model!=null){
				return model;
			}
			
		}

		// if we got here, this means we had a cache miss
		// so we have to load the model from persistent store

		// if this is still null, 
		// this means we should not do a lookup for the check time
		ObjectLocation modelConfigLocation = null;

		IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
		if(modelConfig!=null){
			modelConfigLocation = modelConfig.getLocation();
		}

		model = this.getModelFromSource(modelRequest, paramResolver);
		if(model!=null){


			// The model is loaded with the caller's context, which getModel(config, ...) has
			// already swapped for the unrestricted context whenever a directive exists.
			model.load(ctx);
			//Determine whether the model is suitable for caching 
			if(modelRequest.isCacheable()){
				//if cacheable and directive exists, and modelConfigLocation is not null,
				//put the item into the data cache
				if(isDirective && modelConfigLocation!=null){
					this.cacheModelIntoDataCache(modelRequest, model);
				}
			}
				
		}
		
		// Even a model that was not data-cached goes into the request cache; a null model is
		// ignored there.
		this.cacheModelIntoRequestCache(ctx, modelRequest, model);

		return model;
	}
	

	/**
	 * Simply update the last hit count for this object
	 * @param modelRequest
	 */
	private void updateModelHitTimeInDataCache(ModelRequest modelRequest) {

		if(this.dataCache == null){
			return;
		}

		CachedModel cachedModel = (CachedModel)this.dataCache.get(modelRequest);
		if(cachedModel == null){
			return;
		}

		ModelRequest cachedReq = cachedModel.getModelRequest();
		if(cachedReq!=null){
			cachedReq.markHit();
		}
	}

	private IndicatorModel getModelFromDataCache(ModelRequest modelRequest)
	throws ModelCreationException, ModelInitException {

		if(this.dataCache == null){
			return null;
		}

		// check new data cache...
		CachedModel cachedModel = (CachedModel)this.dataCache.get(modelRequest);
		if(cachedModel == null){
			return null;
		}

		ModelRequest cachedReq = cachedModel.getModelRequest();
		// A cached entry is served only while its own request is not stale; a stale or
		// request-less entry is evicted so the caller falls through to a fresh load.
		if((cachedReq!=null) && (!cachedReq.isStale())){
			cachedReq.markHit();
			return cachedModel.getModel();
		}
		else{
			// Removal uses the caller's request as key, which matches the stored key by
			// ModelRequest equality.
			this.dataCache.remove(modelRequest);
			return null;
		}
	}

	private void cacheModelIntoDataCache(ModelRequest modelRequest,
			IndicatorModel model) {

		if(this.dataCache == null){
			return;
		}
		
		// The request is prepared before it becomes a key, because the data cache holds it both as
		// key and inside CachedModel and later lookups must match it.
		modelRequest.prepareAsCacheKey();

		this.dataCache.put(modelRequest,
				new CachedModel(model, modelRequest));

		// Recording the update time after the put lets getLastKnownModelUpdateTime report when
		// this location and parameter set were last cached.
		updateModelUpdateTime(modelRequest);
	}

	@SuppressWarnings("unchecked")
	private IndicatorModel getModelFromRequestCache(DashboardContext ctx,
			ModelRequest modelRequest) {

		if(ctx == null){
			return null;
		}
		
		HttpServletRequest request = ctx.getHttpServletRequest();
		// Outside a servlet request (for example the background cache update thread) there is no
		// request scope, so the request cache is skipped and only the data cache can answer.
		if(request == null) {
			return null;
		}
		
		Map<ModelRequest, IndicatorModel> map = (Map<ModelRequest, IndicatorModel>)request.getAttribute("modelRequestCache");
		
		return (map == null) ? null:map.get(modelRequest);
		
	}

	@SuppressWarnings("unchecked")
	private void cacheModelIntoRequestCache(DashboardContext ctx, ModelRequest modelRequest,
			IndicatorModel model) {


		if(ctx == null || modelRequest == null || model == null) {
			return;
		}
		
		HttpServletRequest request = ctx.getHttpServletRequest();
		if(request == null) {
			return;
		}

		
		// The request cache lives for one HTTP request and is keyed by ModelRequest, so repeated
		// lookups with equal requests inside that request reuse one loaded model.
		ConcurrentMap<ModelRequest, IndicatorModel> map = (ConcurrentMap<ModelRequest, IndicatorModel>)request.getAttribute("modelRequestCache");

		// The request attribute is read before the lock and not re-read inside it, so the inner
		// null check always passes; two threads on the same request can each install a map and one
		// map's entries are replaced.
		if(map == null) {
			synchronized (this.modelRequestCacheToken) {
				if(map == null) {
					map = new ConcurrentHashMap<ModelRequest, IndicatorModel>();
					request.setAttribute("modelRequestCache", map);
				}
				
			}
		}
		
		map.put(modelRequest, model);
		
		
	}
	
	// ////
	// DataPoint and DataPointValue related methods
	// ////
	
	// //
	// Data Value Types
	// //
	 private static final String TYPE_STRING = "STRING";

	 private static final String TYPE_NUMERIC = "NUMERIC";

	 private static final String TYPE_DATE = "DATE";


	
	public TypedValue resolveDataValueType(String id, Object val, String typeRef,
			DataPoint dp) throws TypeNotSupportedException {

		TypeHandler handler = null;
		String classname = null;
		Object rawVal = val;

		UntypedValue untypedVal = null;

		// The untyped value's own type reference is used only when no explicit typeRef was passed.
		if (val instanceof UntypedValue) {
			rawVal = ((UntypedValue) val).getValueObject();
			untypedVal = (UntypedValue) val;
			String someTypeRef = untypedVal.getTypeReference();
			typeRef = ((typeRef == null) && (someTypeRef != null)) ? someTypeRef
					: typeRef;
		}

		if (untypedVal == null) {
			untypedVal = new UntypedDataValueImpl(id, val, null, null, null,
					typeRef, null);
		}

		// Type references match case-insensitively because init stores the STRING, NUMERIC and
		// DATE keys in lower case; the class-name keys are mixed case, so they only match through
		// the class lookup below.
		if (typeRef != null) {
			typeRef = typeRef.toLowerCase();
			handler = this.typeRefTable.get(typeRef);
		}

		// With no usable type reference, the runtime class picks the handler, e.g. a
		// java.lang.Double value gets the numeric handler.
		if ((handler == null) && (rawVal != null)) {
			classname = rawVal.getClass().getName();
			handler = this.typeRefTable.get(classname);
		}

		// Unknown types and null values without a type reference fall back to string handling
		// rather than failing.
		if (handler == null) {
			handler = this.defaultStringHandler;
		}

		return handler.resolveDataValueType(untypedVal, dp);
	}
	
	public MutableDataPoint createMutableDataPoint(){
		
		MutableDataPoint dp = new BasicDataPointImpl();
		dp.setTypeManager(this);
		
		return dp;
		
	}
	
	private IndicatorModel getModelFromSource(ModelRequest modelRequest,
			ParamResolver paramResolver) throws ModelCreationException,
			ModelInitException {
		
		IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
		if(modelConfig == null){
			return null;
		}
		
		IndicatorModel model = new BasicIndicatorModelImpl();
		model.init(modelRequest, paramResolver, modelConfig, this);
		
		return model;
		
	}
	
}
