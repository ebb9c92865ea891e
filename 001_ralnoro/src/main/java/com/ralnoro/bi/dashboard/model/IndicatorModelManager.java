/*
 * Registers data-model providers from data source definition files, loads, saves and deletes
 * indicator model configurations through a shadowed object store, and builds indicator models on
 * request, serving them from a cache with a maximum size when it can. init must run first: it
 * reads the search directories and properties, fills the type-handler table, builds the config
 * store and the cache, starts the cached-model update thread and registers the providers. getModel
 * picks a cache directive, switches to the admin context when one applies, then tries the cache
 * before creating and loading a model from its configuration. Tables keyed by model configuration
 * id record cache hits, misses, refreshes and last update times. syncIndicatorModels repairs
 * information-map and table queries against metadata and saves the configurations it changed.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.CacheManager;
import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntityComparator;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.UniqueFileNameException;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.provider.DataSourceDef;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.bi.dashboard.provider.OMRTableProvider;
import com.ralnoro.bi.dashboard.provider.ProviderInitException;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridge;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectException;
import com.ralnoro.bi.dashboard.xmlbind.ShadowedObjectStore;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactory;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactoryException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.RelationalSchemaInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.table.TableModel;

/** 
 * 包含从 IndicatorModel 对象取得数据的方法。也对所有provider进行了注册。
*/
public class IndicatorModelManager extends AbstractDashboardFrameworkManager implements TypeManager {

    /**
     * Registered providers, keyed by the id of the data source definition each was built from;
     * filled by initProvider and read by getModelProvider.
     */
    private Hashtable providerTable;  //Hashtable 的几个方法都是同步的
    private List modelConfigDirs;
    private List dataSourceDefDirs;
    private TypeHandler defaultStringHandler;
    /**
     * Maps lowercase type names and exact Java class names to their handlers; filled in init and
     * read by resolveDataValueType.
     */
    private Hashtable typeRefTable;
    /**
     * Store through which model configurations are read, saved and deleted for a context; it is
     * null until init builds it, so every config method needs init first.
     */
    private ShadowedObjectStore modelConfigs;
    private CacheManager cacheManager;
    private CachedModelUpdateThread cachedModelUpdateThread;
    private static IndicatorModelManager singleton;
    /**
     * Keys are model configuration ids, which must be non-null because Hashtable rejects null
     * keys.
     */
    private Hashtable cacheHits;     //模型配置id-缓存命中次数
    private Hashtable cacheMisses;   //模型配置id-缓存未命中次数
    private HashMap refreshedModelCountMap; //模型id-被刷新次数
    /**
     * Values are System.currentTimeMillis() readings, written when a model is first cached or by
     * updateModelUpdateTime, and cleared by forgetLastModelUpdateTime.
     */
    private Hashtable lastKnownModelUpdateTable;   //模型id-最后更新时间
    
    /**
     * Only creates the empty tables and the string handler; the directories, the config store, the
     * cache manager and the update thread stay null until init runs.
     */
    public IndicatorModelManager() {
        providerTable = new Hashtable();
        modelConfigDirs = null;
        dataSourceDefDirs = null;


        defaultStringHandler = new StringTypeHandler();
        typeRefTable = new Hashtable();
        modelConfigs = null;
        cacheManager = null;
        cachedModelUpdateThread = null;
        cacheHits = new Hashtable();
        cacheMisses = new Hashtable();
        refreshedModelCountMap = new HashMap();
        lastKnownModelUpdateTable = new Hashtable();
    }
     //获取全部注册的数据provider列表
    public List getModelProviders()
    {
        // Copies the registered providers into a new ArrayList, so changes to the returned list
        // don't alter the registry; the order follows Hashtable iteration and is unspecified.
        Collection c = providerTable.values();
        if(c == null)
            return null;
        else
        {
            ArrayList list = new ArrayList();
            list.addAll(c);
            return list;
        }
    }

    public ModelProvider getModelProvider(String providerId)
    {
        Logger.debug("getting provider: " + providerId, getClass().getName());
        // A null id returns null at once, since Hashtable.get throws on a null key.
        if(providerId == null)
            return null;
        ModelProvider provider = (ModelProvider)providerTable.get(providerId);
        if(provider == null)
            Logger.debug("Provider " + providerId + " not found!", getClass().getName());
        return provider;
    }

    public boolean isDataModelCreateAuthorized(DashboardContext ctx)
    {
        try
        {
            // Any ShadowObjectException is logged and treated as no permission, so callers see
            // false rather than an error.
            return modelConfigs.isCreateAuthorized(ctx);
        }
        catch(ShadowObjectException e)
        {
            Logger.debug(this, "Exception in isDataModelCreateAuthorized");
            Logger.log(this, e);
        }
        return false;
    }

    public IndicatorModel getModel(IndicatorModelConfig modelConfig, DashboardContext ctx)
        throws ModelCreationException, ModelInitException, ModelNotLoadedException
    {
        // The context also serves as the parameter resolver, and the cache is not bypassed.
        return getModel(modelConfig, ctx, ctx, false);
    }

    public IndicatorModel getModel(IndicatorModelConfig modelConfig, ParamResolver paramResolver, DashboardContext ctx, boolean bypassCache)
        throws ModelCreationException, ModelInitException, ModelNotLoadedException
    {
        // no need to raise exeception
        if(modelConfig == null)
            return null;
        // initialize cacheDirective + dashboardContext
        //先从模型配置中取，取不到再从provider的默认指令中找
        TimingCacheDirective directive = modelConfig.getTimingCacheDirective();
        // The configuration's own directive wins; only when it has none is a provider default
        // used, e.g. a config with no directive whose second query's provider has a default gets
        // that provider's directive.
        if(directive == null)
            directive = findCacheDirectiveFromModelConfig(modelConfig);
        //有缓存指令时改用管理员上下文
        if(directive != null)
            try
            {
                // When a directive applies, the model is loaded with the admin context instead of
                // the caller's, while the caller's resolver still supplies parameters; if the
                // admin context can't be created, the directive is dropped and the request is
                // built without one.
                DashboardServices dashboardSvcs = DashboardServices.getInstance();
                ctx = dashboardSvcs.getAdminDashboardContext();
            }
        catch(ContextCreationException e)
            {
                Logger.debug(this, "Exception creating admin context: " + e.getMessage());
                directive = null;
            }
        //依赖-->模型config ,模型参数解析器，定时缓存配置指令
        ModelRequest modelReq = new ModelRequest(paramResolver, modelConfig, directive);
        // Delegates to the request-based overload, which decides between cache and source.
        IndicatorModel indicatorModel = getModel(modelReq, paramResolver, ctx, bypassCache);
        return indicatorModel;
    }
    //更新模型配置时间,模型id-更新时间
    public void updateModelUpdateTime(IndicatorModelConfig modelConfig)
    {
        //判断非空
        if(modelConfig != null)
        {
            String id = modelConfig.getId(); //模型的id
            // Overwrites any earlier time for the id; a null id makes the Hashtable throw
            // NullPointerException.
            lastKnownModelUpdateTable.put(id, new Long(System.currentTimeMillis()));
        }
    }
    //模型id,最后更新时间 从 Hashtable对象中 移除
    public void forgetLastModelUpdateTime(IndicatorModelConfig modelConfig)
    {
        //空值判断
        if(modelConfig != null)
        {
            String id = modelConfig.getId();
            if(lastKnownModelUpdateTable.containsKey(id))
                lastKnownModelUpdateTable.remove(id);
        }
    }
    //根据模型Id,取得模型更新时间
    public Long getLastKnownModelUpdateTime(String modelId)
    {
        // Returns null when no time is recorded, such as before the model is first cached or after
        // forgetLastModelUpdateTime.
        return (Long)lastKnownModelUpdateTable.get(modelId);
    }

    //取第一个有默认定时缓存指令的provider的指令
    private TimingCacheDirective findCacheDirectiveFromModelConfig(IndicatorModelConfig modelConfig)
    {
        // Walks the queries in list order and returns the default of the first registered provider
        // that has one; queries naming unknown providers are skipped, and null means none matched.
        ArrayList queryList = modelConfig.getQueryList();
        for(int i = 0; queryList != null && i < queryList.size(); i++)
        {
            ModelQuery query = (ModelQuery)queryList.get(i);
            String providerId = query.getModelProvider();
            ModelProvider provider = getModelProvider(providerId);
            if(provider != null)
            {
                TimingCacheDirective directive = provider.getDefaultTimingCacheDirective();
                if(directive != null)
                    return directive;
            }
        }

        return null;
    }

    public IndicatorModel getModel(ModelRequest modelRequest, ParamResolver paramResolver,
            DashboardContext ctx, boolean bypassCache)
        throws ModelCreationException, ModelInitException, ModelNotLoadedException
    {
        IndicatorModel model = null;
        // With bypassCache true the cache is not read and no hit or miss is counted, but a
        // cacheable result is still stored, replacing any entry for the same request.
        if(!bypassCache)
            //不跳过缓存时先从缓存取
            model = getModelFromCache(modelRequest, ctx);
        if(model == null || modelRequest == null)
        {
            model = getModelFromSource(modelRequest, paramResolver);
            if(model != null)
            {
                // The new model is loaded with the given context before caching, so only loaded
                // models enter the cache.
                model.load(ctx);
                if(modelRequest.isCacheable())
                {
                    //把模型存缓
                    cacheModel(modelRequest, model, model.getModelSize());
                    if(modelRequest != null && !bypassCache)
                    {
                        //更新缓存的未命中次数
                        IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
                        if(modelConfig != null)
                        {
                            String modelConfigId = modelConfig.getId();
                            Long missesL = (Long)cacheMisses.get(modelConfigId);
                            // The first miss recorded for an id stores 0 and each later miss adds
                            // 1; misses are counted only for cacheable requests that went through
                            // the cache.
                            missesL = missesL != null ? new Long(missesL.longValue() + 1L) : new Long(0L);
                            cacheMisses.put(modelConfigId, missesL);
                        }
                    }
                }
            }
        } else
        {
            //更新缓存的命中次数
            IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
            if(modelConfig != null)
            {
                String modelConfigId = modelConfig.getId();
                // Same rule as for misses: the first hit for an id stores 0 and each later hit
                // adds 1.
                Long hitsL = (Long)cacheHits.get(modelConfigId);
                hitsL = hitsL != null ? new Long(hitsL.longValue() + 1L) : new Long(0L);
                cacheHits.put(modelConfigId, hitsL);
            }
        }
        
        return model;
    }
     //给定模型的命中次数
    public long getCacheHits(String modelConfigId)
    {
        // An id with no entry reads as 0.
        Long hits = (Long)cacheHits.get(modelConfigId);
        long l;
        if(hits != null)
            l = hits.longValue();
        else
            l = 0L;
        return l;
    }
   //给定模型的未命中次数
    public long getCacheMisses(String modelConfigId)
    {
        Long misses = (Long)cacheMisses.get(modelConfigId);
        long l;
        if(misses != null)
            l = misses.longValue();
        else
            l = 0L;
        return l;
    }

    
    /**
     * Counts refreshes per model configuration id with the same first-0-then-add-1 rule; a null
     * request or configuration is ignored. This table is a HashMap, so a null id is accepted as a
     * key here.
     */
    protected void updateRefreshedModelCount(ModelRequest modelRequest)
    {
        if(modelRequest != null)
        {
            IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
            if(modelConfig != null)
            {
                String id = modelConfig.getId();
                Long countL = (Long)refreshedModelCountMap.get(id);
                countL = countL != null ? new Long(countL.longValue() + 1L) : new Long(0L);
                refreshedModelCountMap.put(id, countL);
            }
        }
    }
    //返回模型被刷新的次数
    public long getRefreshedModelCount(String id)
    {
        // Returns 0 when the id has never been counted.
        Long count = (Long)refreshedModelCountMap.get(id);
        long l;
        if(count != null)
            l = count.longValue();
        else
            l = 0L;
        return l;
    }

    public List getModelConfigs(DashboardContext ctx, boolean toEdit)
    {
        try{
        // toEdit is passed through to the store; the result is sorted with the context's locale
        // and wrapped by Arrays.asList, so callers get a fixed-size list whose add and remove
        // throw UnsupportedOperationException. On a ShadowObjectException the error is logged and
        // null is returned.
        List modelConfigsList = modelConfigs.getObjects(ctx, toEdit);
        Object array[] = modelConfigsList.toArray();
        java.util.Arrays.sort(array, new DashboardFrameworkEntityComparator(ctx.getLocale()));
        return java.util.Arrays.asList(array);}
        catch(ShadowObjectException e)
        {
            Logger.log(this, Logger.LOG_LEVEL_ERROR, "Exception getting indicator defs to edit");
            Logger.log(this, e);
        }
        return null;
    }
    //按id逐个加载模型配置并排序
    public List getModelConfigsToEdit2(DashboardContext ctx)
    {
        // Builds the list from the ids of .imx files in the config directories, loading each with
        // toEdit false; ids whose config can't be loaded are skipped rather than failing the whole
        // list.
        ArrayList modelConfigs = new ArrayList();
        List modelConfigIds = getModelConfigIdList();
        for(Iterator itor = modelConfigIds.iterator(); itor.hasNext();)
        {
            String id = (String)itor.next();
            IndicatorModelConfig modelConfig = getIndicatorModelConfig(ctx, id);
            if(modelConfig != null)
                modelConfigs.add(modelConfig);
        }
        //转为数组并排序
        Object array[] = modelConfigs.toArray();
        // Sorted with the same locale-aware comparator as getModelConfigs; the returned list is
        // fixed-size.
        java.util.Arrays.sort(array, new DashboardFrameworkEntityComparator(ctx.getLocale()));
        return java.util.Arrays.asList(array);
    }

    public IndicatorModelConfig getIndicatorModelConfig(DashboardContext ctx, String modelConfigId)
    {
        return getIndicatorModelConfig(ctx, modelConfigId, false);
    }
    //获取此模型配置
    public IndicatorModelConfig getIndicatorModelConfig(DashboardContext ctx, String modelConfigId, boolean toEdit)
    {
        // Thin wrapper; all lookup rules live in loadIndicatorModelConfig.
        return loadIndicatorModelConfig(ctx, modelConfigId, toEdit);
    }
    //初始化，返回provider初始化的错误信息
    public String init(Properties props, ShadowObjectBridge bridge, String shadowRootPath,
            String adminGroupName, String userGroupName, boolean cacheOnStart)
        throws Exception
    {
        // The search order from the properties decides which modelConfigs and dataSourceDefs
        // directories the load methods try, and in what order.
        List dirs = DashboardUtil.getSearchOrder(props);
        modelConfigDirs = DashboardUtil.getDirStrs("modelConfigs", dirs);
        dataSourceDefDirs = DashboardUtil.getDirStrs("dataSourceDefs", dirs);
        //字符编码
        String xmlCharEncodingProp = props.getProperty("xmlCharEncoding");
        NumericTypeHandler numericHandler = new NumericTypeHandler();
        DateTypeHandler dateHandler = new DateTypeHandler();
        
        //类型名和类名到类型处理器的映射
        typeRefTable.put("STRING".toLowerCase(), defaultStringHandler);
        typeRefTable.put("NUMERIC".toLowerCase(), numericHandler);
        typeRefTable.put("DATE".toLowerCase(), dateHandler);
        typeRefTable.put("java.lang.Double", numericHandler);
        typeRefTable.put("java.util.Date", dateHandler);
        typeRefTable.put("java.sql.Date", dateHandler);
        typeRefTable.put("java.lang.String", defaultStringHandler);
        //XML绑定模型配置
        XMLBindFactory modelConfigsXml = new XMLBindFactory();
        modelConfigsXml.setParentPaths(modelConfigDirs);
        //默认文件扩展名 .imx
        modelConfigsXml.setDefaultExtension("imx");
        //默认模型配置映射文件
        modelConfigsXml.setDefaultCastorMapping("IndicatorModelConfigMapping.xml");
        //XML对象默认类
        modelConfigsXml.setDefaultClass(Class.forName("com.ralnoro.bi.dashboard.model.IndicatorModelConfig"));
        //编码
        modelConfigsXml.setCharEncoding(xmlCharEncodingProp);
        String modelFolderPath = shadowRootPath + "/Data Point Models";
    
        // The config store is rooted in the Data Point Models folder under the shadow root and is
        // given the admin and user group names.
        modelConfigs = makeShadowedObjectStore(bridge, modelConfigsXml, modelFolderPath,
                adminGroupName, userGroupName, cacheOnStart);
        //默认的最大缓存大小
        long maxCacheSize = 31457280L;
        // The default of 31457280 (30 × 1024 × 1024) stays when maxDataModelCacheSize is absent or
        // not a long: Long.parseLong throws NumberFormatException for null as well as for bad
        // text, and the catch keeps the default.
        String maxCacheSizeStr = props.getProperty("maxDataModelCacheSize");
        try
        {
            maxCacheSize = Long.parseLong(maxCacheSizeStr);
        }
        catch(NumberFormatException e)
        {
            Logger.debug(this, "property maxDataCacheSize isn't a long");
        }
        cacheManager = new CacheManager(maxCacheSize);
        // The cache and its update thread are created and started before providers are registered,
        // so they exist even if every provider fails to initialise.
        cachedModelUpdateThread = new CachedModelUpdateThread(this, cacheManager, 60000L);
        cachedModelUpdateThread.start();
        String errMsgs;
        // Provider failures don't abort init; their messages come back joined into one string,
        // which is empty when all succeed.
        errMsgs = initProviders(xmlCharEncodingProp);
        return errMsgs;
    }
    //加载模型配置
    public IndicatorModelConfig loadIndicatorModelConfig(DashboardContext ctx,
            String modelConfigId, boolean toEdit)
    {
        IndicatorModelConfig thisDef = null;
        try
        {
            // A null id or a null context returns null after a debug log instead of throwing.
            if(modelConfigId == null)
            {
                Logger.debug(this, "Can't load null model");
                return null;
            }
            if(ctx == null)
            {
                Logger.debug(this, "Can't load model: " + modelConfigId + " with null DashboardContext");
                return null;
            }
            // Tries each config directory in search order and stops at the first that yields a
            // config; the path is baseDir + id + ".imx" with no separator added, e.g. directory
            // "cfg/" and id "sales" give "cfg/sales.imx". Any exception is logged and turns into
            // null.
            for(int i = 0; i < modelConfigDirs.size(); i++)
            {
                String baseDir = (String)modelConfigDirs.get(i);
                String path = baseDir + modelConfigId + ".imx";
                thisDef = (IndicatorModelConfig)modelConfigs.getObjectByPath(ctx, path, toEdit);
                if(thisDef != null)
                {
                    // Remembers the directory the config came from, so save and delete later work
                    // on the file in that same directory.
                    thisDef.setPath(baseDir);
                    break;
                }
            }

        }
        catch(Exception e)
        {
            Logger.log(this, e);
            return null;
        }
        return thisDef;
    }
    //解析数据值的类型：先按类型引用找处理器，再按值的类名找，最后用字符串处理器
    public TypedValue resolveDataValueType(String id, Object val, String typeRef, DataPoint dp)
        throws TypeNotSupportedException
    {
        TypeHandler handler = null;
        String classname = null;
        Object rawVal = val;
        UntypedValue untypedVal = null;
        // An UntypedValue is unwrapped for the class lookup, and its own type reference is used
        // only when the caller passed none; a plain value is wrapped in a new UntypedDataValueImpl
        // carrying the caller's typeRef.
        if(val instanceof  UntypedValue)
        {
            rawVal = ((UntypedValue)val).getValueObject();
            untypedVal = (UntypedValue)val;
            String someTypeRef = untypedVal.getTypeReference();
            typeRef = typeRef == null  && someTypeRef != null ? someTypeRef : typeRef;
        }
        if(untypedVal == null)
            untypedVal = new UntypedDataValueImpl(id, val, null, null, null, typeRef, null);
        if(typeRef != null)
        {
            // Lowercasing makes type names case-insensitive: "Numeric" and "NUMERIC" both find the
            // numeric handler.
            typeRef = typeRef.toLowerCase();
            handler = (TypeHandler)typeRefTable.get(typeRef);
        }
        // Falls back to the raw value's class: a Double with no type reference gets the numeric
        // handler, while an Integer has no entry and, like a null value, ends with the string
        // handler.
        if(handler == null && rawVal != null)
        {
            classname = rawVal.getClass().getName();
            handler = (TypeHandler)typeRefTable.get(classname);
        }
        if(handler == null)
            handler = defaultStringHandler;
        return handler.resolveDataValueType(untypedVal, dp);
    }
     //删除模型配置
    public void deleteIndicatorModelConfig(DashboardContext ctx, IndicatorModelConfig config)
        throws IndicatorModelDeleteException
    {
        try
        {
            // These checks throw inside the try, so they also reach the catch and are rewrapped
            // with only their message.
            if(config == null)
                throw new IndicatorModelDeleteException("Can't delete null IndicatorModelConfig");
            if(ctx == null)
                throw new IndicatorModelDeleteException("Can't delete IndicatorModelConfig with null DashboardContext");
            String path = config.getPath();
            //path为空时用第一个模型配置目录
            if(path == null || path.length() == 0)
                path = (String)modelConfigDirs.get(0);
            // An empty path falls back to the first config directory, the same default that save
            // uses.
            path = path + config.getId() + ".imx";
            modelConfigs.deleteObject(ctx, config, path);
        }
        catch(Exception e)
        {
            // Every failure, the store's included, becomes an IndicatorModelDeleteException that
            // carries only the message, not the cause.
            throw new IndicatorModelDeleteException("Can't delete IndicatorModelConfig: " + e.getMessage());
        }
    }
    //保存模型配置
    public void saveIndicatorModelConfig(DashboardContext ctx, IndicatorModelConfig config)
        throws IndicatorModelSaveException, DuplicateNameException
    {
        // Unlike in delete, these checks throw directly, before the try.
        if(config == null)
            throw new IndicatorModelSaveException("Can't save null IndicatorModelConfig");
        if(ctx == null)
            throw new IndicatorModelSaveException("Can't save IndicatorModelConfig: " + config.getName() + " with null DashboardContext");
        try
        {
            String path = config.getPath();
            if(path == null || path.length() == 0)
                path = (String)modelConfigDirs.get(0);
            String id = config.getId();
            // A config without an id gets one made from its name by
            // DashboardUtil.makeUniqueFileName for the target directory, and the id is written
            // back into the config before the duplicate check.
            if(id == null || id.length() == 0)
            {
                id = DashboardUtil.makeUniqueFileName(path, "imx", config.getName());
                config.setId(id);
            }
            //检查重名
            checkForDuplicateName(getModelConfigs(ctx, false), config, ctx.getLocale());
            // Reached only after the duplicate-name check has passed; a DuplicateNameException
            // propagates unchanged, while unique-name and store errors are rewrapped as
            // IndicatorModelSaveException.
            path = path + config.getId() + ".imx";
            modelConfigs.saveObject(ctx, config, path);
            // The entry for this id is removed from workingModelConfigs only after saveObject has
            // returned.
            workingModelConfigs.remove(config.getId());
        }
        catch(UniqueFileNameException e)
        {
            throw new IndicatorModelSaveException("IndicatorModelSaveException: " + e.getMessage(), e);
        }
        catch(ShadowObjectException e)
        {
            throw new IndicatorModelSaveException("IndicatorModelSaveException: " + e.getMessage(), e);
        }
    }

    public MutableDataPoint createMutableDataPoint()
    {
        // Each new data point is linked to this manager as its TypeManager.
        MutableDataPoint dp = new BasicDataPointImpl();
        dp.setTypeManager(this);
        return dp;
    }
    //移除，工作中的ModelConfig
    public void removeWorkingModelConfig(String id)
    {
        workingModelConfigs.remove(id);
    }

    //从缓存中取模型
    private IndicatorModel getModelFromCache(ModelRequest modelRequest, DashboardContext ctx)
        throws ModelCreationException, ModelInitException
    {
        // The request itself is the cache key. A stale entry, or one with no stored request, is
        // removed and null is returned, so the caller rebuilds the model from source.
        CachedModel cM = (CachedModel)cacheManager.getCachedObject(modelRequest);
        //判空
        if(cM == null)
            return null;
        ModelRequest cachedReq = cM.getModelRequest();
        IndicatorModel indicatorModel;
        if(cachedReq != null && !cachedReq.isStale())
            indicatorModel = cM.getModel();
        else
            //缓存过期则移除
        {
            cacheManager.removeObjectByKey(modelRequest);
            indicatorModel = null;
        }
        return indicatorModel;
    }
    //按模型请求从数据源创建模型
    private IndicatorModel getModelFromSource(ModelRequest modelRequest, ParamResolver paramResolver)
        throws ModelCreationException, ModelInitException
    {
        // A request with no configuration yields null; otherwise a new BasicIndicatorModelImpl is
        // initialised but not loaded, which leaves loading to the caller.
        IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
        if(modelConfig == null)
            return null;
        IndicatorModel model = new BasicIndicatorModelImpl();
        model.init(modelRequest, paramResolver, modelConfig, this);
        return model;
    }

    public List getModelConfigIdList()
    {
        // Ids are the .imx files in the same directories that loadIndicatorModelConfig searches.
        return DashboardUtil.getIdList(modelConfigDirs, "imx");
    }

    public boolean isModelConfigsEmpty()
    {
        return DashboardUtil.isEmpty(modelConfigDirs, "imx");
    }
     //数据源定义id列表
    private List getDataSourceDefIdList()
    {
        return DashboardUtil.getIdList(dataSourceDefDirs, "dsx");
    }
    //初始化所有provider，返回错误信息
    private String initProviders(String xmlCharEncoding)
    {
        //错误消息
        String errMsgs = "";
        // Each .dsx definition is handled on its own: a failure is logged, its message is appended
        // to errMsgs with no separator, and the loop moves on.
        List dsDefList = getDataSourceDefIdList();
        if(dsDefList != null)
        {
            Iterator itor = dsDefList.iterator();
            while(itor.hasNext()) 
            {
                try
                {
                    String dsDefId = (String)itor.next();
                    Class dsDefClass = Class.forName("com.ralnoro.bi.dashboard.provider.DataSourceDef");
                    // The first pass binds the file with the generic DataSourceDef class and the
                    // virtual mapping, only to learn which provider class it names.
                    DataSourceDef virtualDataSourceDef = loadDataSourceDef(dsDefId, "VirtualDataSourceDefMapping.xml", xmlCharEncoding, dsDefClass);
                    initProvider(virtualDataSourceDef, xmlCharEncoding);
                }
                catch(Exception e)
                {
                    Logger.log(this, e);
                    errMsgs = errMsgs + e.getMessage();
                }
            }

        }
        return errMsgs;
    }
    //按数据源定义中的provider类名创建并注册provider
    private void initProvider(DataSourceDef virtualDataSourceDef, String xmlCharEncoding)
        throws Exception
    {
        // A null definition, such as one found in no directory, is skipped without adding to the
        // error messages.
        if(virtualDataSourceDef == null)
        {
            Logger.debug("Trying to initProvider with null dataSourceDef", getClass().getName());
            return;
        }
        Logger.debug((new StringBuilder()).append("init DataSourceDef: ").append(virtualDataSourceDef).toString(), getClass().getName());
        String providerClassname = virtualDataSourceDef.getProviderClass();
        if(providerClassname == null)
            throw new ProviderInitException((new StringBuilder()).append("Can't init DataSourceDef: ").append(virtualDataSourceDef).append(" because classname is null").toString());
        Logger.debug((new StringBuilder()).append("Using providerClassname: ").append(providerClassname).toString(), getClass().getName());
        getClass();
        // The provider class must be loadable and have an accessible no-argument constructor
        // because newInstance is used; a class that doesn't implement ModelProvider fails with
        // ClassCastException.
        Class providerClass = Class.forName(providerClassname);
        ModelProvider provider = (ModelProvider)providerClass.newInstance();
        String mapping = provider.getMapping();
        String dataSourceDefId = virtualDataSourceDef.getId();
        //用provider自己的映射和类重新加载具体的数据源定义
        Class dataSourceDefClass = provider.getDataSourceDefClass();
        DataSourceDef concreteDataSourceDef = loadDataSourceDef(dataSourceDefId, mapping, xmlCharEncoding, dataSourceDefClass);
        provider.init(this, concreteDataSourceDef);
        // Registered under the definition id, which queries give as their provider id; a later
        // definition with the same id replaces the earlier provider.
        providerTable.put(dataSourceDefId, provider);
        Logger.debug((new StringBuilder()).append("Provider ").append(dataSourceDefId).append(" created").toString(), getClass().getName());
    }

    private DataSourceDef loadDataSourceDef(String dataSourceDefId, String mapping, String charEncoding, Class clazz)
    {
        DataSourceDef thisDef = null;
        try
        {
            // Tries each data source directory in order and keeps the first successful binding; an
            // XMLBindFactoryException in any directory ends the search with null, and null also
            // comes back when no directory has the file.
            for(int i = 0; i < dataSourceDefDirs.size(); i++)
            {
                String path = dataSourceDefDirs.get(i) + dataSourceDefId + ".dsx";
                Logger.debug("+Loading DataSourceDef: " + path, getClass().getName());
                Logger.debug("+Using mapping: " + mapping, getClass().getName());
                Logger.debug("+Using class: " + clazz, getClass().getName());
                XMLBindFactory bindFactory = new XMLBindFactory(mapping, clazz, path, "dsx", charEncoding);
                thisDef = (DataSourceDef)bindFactory.getBindingByPath(path);
                if(thisDef != null)
                {
                    Logger.debug((new StringBuilder()).append("Got DataSourceDef object of type: ").append(thisDef.getClass().getName()).toString(), getClass().getName());
                    break;
                }
            }

        }
        catch(XMLBindFactoryException e)
        {
            Logger.log(this, e);
            return null;
        }
        return thisDef;
    }
    //缓存模型请求得到的模型
    private void cacheModel(ModelRequest modelRequest, IndicatorModel model, long modelSize)
    {
        // The request is prepared as a key before both the lookup and the store, so both use the
        // same key form.
        modelRequest.prepareAsCacheKey();
        //按照请求，看有没有已经存缓的对象
        Object curModel = cacheManager.getCachedObject(modelRequest);
        cacheManager.cacheObject(modelRequest, new CachedModel(model, modelRequest), modelSize);
        //首次缓存时记录模型更新时间
        if(curModel == null)
            updateModelUpdateTime(modelRequest.getModelConfig());
    }
    //去掉实时数据中已不存在的映射，剩余的列作为未映射列
     //与元数据同步信息地图和数据表类型的模型查询，仅管理员上下文可用
    public void syncIndicatorModels(DashboardContext ctx)
    {
        // Only an admin context may sync; any other context, or null, is logged as an error with
        // the user id, "<null>" when there is no context.
        if(ctx != null && ctx.isDashboardAdminContext())
        {
            // Configurations are fetched for editing so that changed queries can be saved back; a
            // failed fetch ends the sync without further logging here.
            List modelList = getModelConfigs(ctx, true);
            if(modelList == null)
            {
                return;
            } else
            {
                IndicatorModelConfig indicatorModelConfig = null;
                ModelQuery modelQuery = null;
                String queryStr = null;
                ArrayList queryList = null;
                boolean bNeedtoSave = false;
                String configId = null;
                for(Iterator iter = modelList.iterator(); iter.hasNext();)
                {
                    indicatorModelConfig = (IndicatorModelConfig)iter.next();
                    queryList = indicatorModelConfig.getQueryList();
                    if(queryList == null || queryList.isEmpty())
                        continue;
                    configId = indicatorModelConfig.getId();
                    bNeedtoSave = false;
                    for(Iterator mQIter = queryList.iterator(); mQIter.hasNext();)
                    {
                        modelQuery= (ModelQuery)mQIter.next();
                        if(modelQuery == null)
                            continue;
                        // Only queries whose localized text starts with BriefInformationMap,
                        // InformationMap or Table are synced; others, and queries with no text for
                        // this locale, are left untouched.
                        queryStr = modelQuery.getLocalizedQuery(ctx.getLocale());
                        //只处理信息地图和数据表
                        if(queryStr == null || !queryStr.startsWith("BriefInformationMap") && !queryStr.startsWith("InformationMap") && !queryStr.startsWith("Table"))
                            continue;
                        // Results are OR-ed, so one changed query is enough to save the whole
                        // configuration.
                        bNeedtoSave |= syncMapOrTableModel(ctx, modelQuery, configId);
                    }
                    if(bNeedtoSave)
                    {
                        indicatorModelConfig.setModelQueries(queryList);
                        try
                        {
                            // A failed save, a duplicate name included, is logged, and the loop
                            // goes on to the next configuration.
                            saveIndicatorModelConfig(ctx, indicatorModelConfig);
                            Logger.info(this, (new StringBuilder()).append("Indicator Model: ").append(configId).append(", ModelQuerys synchronized with OMR").toString());
                        }
                        catch(Exception e)
                        {
                            Logger.debug(this, (new StringBuilder()).append("Indicator Model: ").append(configId).append(" save failed").toString(), e);
                        }
                    }
                }

            }
        } else
        {
            String userid = "<null>";
            if(ctx != null)
                userid = ctx.getUserId();
            Logger.error(this, (new StringBuilder()).append("syncIndicatorModel called with Non-Administrative userid: ").append(userid).toString());
        }
    }
    //同步单个查询的entityKey和路径，返回是否需要保存
    private boolean syncMapOrTableModel(DashboardContext ctx, ModelQuery modelQuery, String configId)
    {
        DashboardServices svcs = DashboardServices.getInstance();
        MetadataInterface mI = null;
        String queryStr = modelQuery.getLocalizedQuery(ctx.getLocale());
        String queryPathStr = null;
        MetadataInterface mii = null;
        boolean bNeedtoSave = false;
        String queryPath = null;
        String queryNameStr = "";
        PathUrl pathUrl = null;
        String queryLinkType = queryStr;
        // The prefix picks the link type, with BriefInformationMap tested first; text matching
        // none keeps its full value as the type.
        if(queryStr.startsWith("BriefInformationMap"))
            queryLinkType = "BriefInformationMap";
        else
        if(queryStr.startsWith("InformationMap"))
            queryLinkType = "InformationMap";
        else
        if(queryStr.startsWith("Table"))
            queryLinkType = "Table";
        try
        {
            //按entityKey查找元数据对象
            mI = svcs.getMetadataObjectByKeyQuietly(ctx, queryStr);
            if(mI != null)
            {
                pathUrl = mI.getPathUrl();
                queryPathStr = pathUrl.toString();
            } else
            {
                Logger.info(this, (new StringBuilder()).append("For Indicator Model: ").append(configId).append(", query object not found: ").append(queryStr).toString());
            }
        }
        catch(Exception e)
        {
            Logger.info(this, (new StringBuilder()).append("For Indicator Model: ").append(configId).append(", query object not found: ").append(e.getMessage()).toString());
        }
        queryPath = modelQuery.getLocalizedQueryPath(ctx.getLocale());
        //对象仍存在时只更新路径
        if(mI != null)
        {
            // When the object still exists, its key is kept and only the stored path is replaced,
            // and only if the new path is non-empty and differs.
            if(queryPathStr != null && queryPathStr.length() > 0 && !queryPathStr.equals(queryPath))
            {
                modelQuery.setLocalizedQueryPath(ctx.getLocale().toString(), queryPathStr);
                bNeedtoSave = true;
            }
            return bNeedtoSave;
        }
        queryNameStr = modelQuery.getLocalizedQueryName(ctx.getLocale());
        // With neither a saved path nor a name there is nothing to search by, so the query is left
        // unchanged.
        if(queryPath == null && queryNameStr == null)
            return false;
        List miList = null;
        try
        {
            mii = null;
            try
            {
                //先按保存的路径查找，名称或类型不符则不用
                if(queryPath != null && queryPath.length() > 0)
                    mii = svcs.getMetadataObjectByPath(queryPath);
                if(mii != null)
                {
                    // For tables the saved path counts only if its library reference and table
                    // name form the stored name, e.g. name "SALES.ORDERS" needs libref "SALES" and
                    // table "ORDERS"; for maps a non-null name must equal the object's name and
                    // its entity key must start with the link type.
                    if(queryLinkType.equals("Table"))
                    {
                        String libName = "";
                        String tableName = "";
                        if(mii instanceof PhysicalTableInterface)
                        {
                            PhysicalTableInterface omrTable = (PhysicalTableInterface)mii;
                            tableName = omrTable.getPhysicalTableAttributes().getSasTableName();
                            RelationalSchemaInterface iSchema = omrTable.getSchema();
                            if(iSchema instanceof SASLibraryInterface)
                            {
                                SASLibraryInterface omrLib = (SASLibraryInterface)iSchema;
                                libName = omrLib.getLibref();
                            }
                        }
                        if(!queryNameStr.equals((new StringBuilder()).append(libName).append(".").append(tableName).toString()))
                            mii = null;
                    } else
                    if(queryNameStr != null && !queryNameStr.equals(mii.getName()) || !mii.getEntityKey().startsWith(queryLinkType))
                        mii = null;
                    if(mii == null)
                        Logger.info(this, (new StringBuilder()).append("Indicator Model queryPath: ").append(queryPath).append(" not used because it does not match the queryName: ").append(queryNameStr).append(" or type: ").append(mii.getEntityKey()).append(" is incorrect .").toString());
                }
            }
            catch(Exception e) { }
            //再按名称和类型查找
            if(mii == null)
            {
                // The name is split at its first dot, e.g. "SALES.ORDERS" gives libref "SALES" and
                // table "ORDERS", and both go into the metadata search; a name with no dot makes
                // substring throw, which the outer catch logs, leaving the query as it was.
                if(queryLinkType.equals("Table"))
                {
                    int fdot = queryNameStr.indexOf(".");
                    String libname = queryNameStr.substring(0, fdot);
                    String tableName = queryNameStr.substring(fdot + 1);
                    String other = (new StringBuilder()).append("AND @PublicType='Table']").append("[TablePackage/SASLibrary[@Libref='").append(libname).append("']").toString();
                    miList = svcs.getMetadataObjectsByNameandType(ctx, tableName, "PhysicalTable", other);
                } else
                {
                    miList = svcs.getMetadataObjectsByNameandType(ctx, queryNameStr, "Transformation", " AND @TransformRole='InformationMap'");
                }
                // A null result ends this query's sync with an error log; an empty list instead
                // falls through to the not-found branch below.
                if(miList == null)
                {
                    Logger.error(this, (new StringBuilder()).append("For Indicator Model: ").append(configId).append(", unable to locate an ").append(queryLinkType).append(" with a name of: ").append(queryNameStr).append(" to update ").append(queryLinkType).append(" entityKey referenced by: ").append(queryStr).toString());
                    return false;
                }
                mii = null;
                // With several matches the first one is used and a warning is logged.
                if(miList.size() > 0)
                    mii = (MetadataInterface)miList.get(0);
                if(miList.size() > 1)
                    Logger.warn(this, (new StringBuilder()).append("For Indicator Model: ").append(configId).append(", multiple ").append(queryLinkType).append(" found with same queryName, using: ").append(queryNameStr).append(" to replace ").append(queryStr).toString());
            }
            //找到后更新entityKey和路径
            if(mii != null)
            {
                // Table queries store the entity key as it is, while map queries store it UTF-8
                // URL-encoded; both then get the object's path for this locale.
                if(queryLinkType.equals("Table"))
                    queryNameStr = mii.getEntityKey();
                else
                    queryNameStr = DashboardUtil.urlEncodeUtf8(mii.getEntityKey());
                pathUrl = mii.getPathUrl();
                queryPathStr = pathUrl.toString();
                modelQuery.setLocalizedQuery(ctx.getLocale().toString(), queryNameStr);
                modelQuery.setLocalizedQueryPath(ctx.getLocale().toString(), queryPathStr);
                //数据表还要按新表的列更新辅助参数
                if(queryLinkType.equals("Table"))
                {
                    // Only a registered OMRTableProvider refreshes the auxiliary parameters: a new
                    // list, starting empty, is filled from the new table's columns and replaces
                    // the old one.
                    String modelProviderId = modelQuery.getModelProvider();
                    ModelProvider provider = getModelProvider(modelProviderId);
                    modelProviderId = provider != null ? provider.getId() : null;
                    if(modelProviderId != null && (provider instanceof OMRTableProvider))
                    {
                        OMRTableProvider tableProvider = (OMRTableProvider)provider;
                        TableModel columnTableModel = tableProvider.getColumnTableModel(ctx, queryNameStr, null);
                        ArrayList old_auxRoleParams = modelQuery.getAuxiliaryQueryParameters();
                        ArrayList new_auxRoleParams = new ArrayList(old_auxRoleParams.size());
                        tableProvider.updateAuxParams(new_auxRoleParams, columnTableModel);
                        modelQuery.setAuxiliaryQueryParameters(new_auxRoleParams);
                    }
                }
                bNeedtoSave = true;
            } else
            {
                Logger.error(this, (new StringBuilder()).append("For Indicator Model: ").append(configId).append(", unable to locate an InformationMap/Table with a name of: ").append(queryNameStr).append(" to update ").append(queryLinkType).append(" entityKey referenced by: ").append(queryStr).toString());
            }
        }
        catch(Exception e)
        {
            // Errors here are logged, and the method returns the flag, which is set only after
            // every update for the query has succeeded.
            Logger.error(this, e.getMessage(), e);
        }
        return bNeedtoSave;
    }
    //单例构造
    public static synchronized IndicatorModelManager getInstance()
    {
        // Lazy creation under the class lock; the first call creates the instance, which init must
        // still set up.
        if(singleton == null)
            singleton = new IndicatorModelManager();
        return singleton;
    }
}
