/*
 * Keeps indicator definitions, indicator configurations, view definitions, link handlers, format
 * descriptors and email templates, all read from XML files found under the config roots that init
 * sets up. init must run first: it reads the properties, builds the directory lists, sets the
 * store search order to "user" then "global", prepares the XML binders and the shadowed definition
 * store, and loads the link handlers and format descriptors. A lookup walks the stores and the
 * roots, takes the first file that binds, and attaches the resolved definition with its model
 * config and view definition; a user config also gets its global config as parent. Saves and
 * deletes check that each file path stays inside its directory. The sync routines rewrite
 * hyperlink templates using metadata objects fetched through DashboardServices, and the per-store
 * directory lists are cached in a map guarded by a lock.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.AlertConfigInfo;
import com.ralnoro.bi.dashboard.alert.AlertsManager;
import com.ralnoro.bi.dashboard.alert.EmailTemplate;
import com.ralnoro.bi.dashboard.alert.GaugeAlertConditionInfo;
import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntityComparator;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.UniqueFileNameException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkHandler;
import com.ralnoro.bi.dashboard.link.LinkHandlerDefinition;
import com.ralnoro.bi.dashboard.link.LinkHandlerDefs;
import com.ralnoro.bi.dashboard.link.LinkResolver;
import com.ralnoro.bi.dashboard.model.DataValueDTO;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelCreationException;
import com.ralnoro.bi.dashboard.model.ModelInitException;
import com.ralnoro.bi.dashboard.model.ModelNotLoadedException;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.GaugeDTO;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridge;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectException;
import com.ralnoro.bi.dashboard.xmlbind.ShadowedObjectStore;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactory;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactoryException;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindSaveException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Also acts as the LinkResolver for indicators: resolveLink hands each template to the LinkHandler
 * registered for its link type.
 */
public class IndicatorManager
        extends AbstractDashboardFrameworkManager
        implements LinkResolver {
    /**
     * Model configs and range or gauge definitions come from the shared instances of these
     * managers, taken when this object is built.
     */
    private IndicatorModelManager indicatorModelManager =
            IndicatorModelManager.getInstance();
    private RangeManager rangeManager = RangeManager.getInstance();
    /**
     * The four directory lists stay null until init fills them. File paths are built by appending
     * a file name straight onto an entry, so each entry needs its trailing separator.
     */
    private List indicatorDefDirStrs = null;
    private List indicatorViewDefDirStrs = null;
    private List indicatorConfigDirStrs = null;
    private List emailTemplateDirStrs = null;
    /**
     * Cache of store directory lists, keyed by "global" or by "user" followed by the user id, and
     * filled by makeConfigDirStorePaths.
     */
    private HashMap configDirStorePathMap = new HashMap();
    private String resourceRoot = null;
    
    // a linkhandler table
    private Hashtable linkHandlerTable = new Hashtable();
    /**
     * Binder for indicator config (icx) files. It gets no parent paths, so every read and write
     * passes it a full file path.
     */
    private XMLBindFactory indicatorConfigs = new XMLBindFactory();
    /**
     * Shadowed store for indicator definitions (idx files). It is built by init and is null until
     * then.
     */
    private ShadowedObjectStore indicatorDefs = null;
    private XMLBindFactory indicatorViewDefs = new XMLBindFactory();
    // a table storing indicator defs used to create indicators
    private Hashtable workingIndDefs = new Hashtable();
    /**
     * Order in which stores are searched. init adds "user" before "global", so a user copy of a
     * config hides the global one.
     */
    private ArrayList configStoreSearchOrder = new ArrayList();
    private ArrayList linkHandlersList = new ArrayList();
    private ArrayList formatDescriptorsList = new ArrayList();
    /**
     * Fallback view name, replaced in init when the "defaultView" property is set.
     */
    private String defaultView = "MultiGaugeIndicator";
    private static IndicatorManager singleton = null;
    private String defaultFontSize = null;
    private String defaultFontFamily = null;
    private String defaultFontStyle = null;
    private String defaultFontWeight = null;
    private XMLBindFactory emailTemplates = new XMLBindFactory();
    private AlertsManager alertsManager = null;
    /**
     * Set as the last step of init, so it stays false if any earlier step of init throws.
     */
    private boolean initComplete = false;

    public void setAlertsManager(AlertsManager manager)
    {
      alertsManager = manager;
    }

    // getter for linkHandlers list
    public List getLinkHandlers()
    {
      return linkHandlersList;
    }

    // getter for formatDescriptors list
    public List getFormatDescriptors()
    {
      return formatDescriptorsList;
    }

    // getter for link handler to interested modules
    public LinkHandler getLinkHandler(String linkType)
    {
	// A null type returns null without a lookup, because Hashtable.get throws on a null key.
	LinkHandler lH = null;
	if (linkType != null)
	{
	    lH = (LinkHandler) linkHandlerTable.get(linkType);
	}

	return lH;
    }

    // return true once init has completed
    public boolean isInitComplete()
    {
      return initComplete;
    }

    // return IndicatorConfigs for global configurations as well as user
    // configurations.  If isGlobalOnly is true, only return global configurations.
    // Sorting order is the same order used in getIndicatorDefsToEdit implementation
    public List getIndicatorConfigs(DashboardContext ctx, boolean isGlobalOnly)
    {
        // The ids are the union over all stores. In global-only mode each id is read from the
        // global store alone; otherwise it gets the first match in search order, which is the user
        // copy when there is one. ctx must be non-null because its locale drives the sort, and
        // Arrays.asList returns a fixed-size list.
        ArrayList indicatorConfigs = new ArrayList();
	List indicatorIds = getIndicatorConfigIdList(ctx);
	Iterator itor = indicatorIds.iterator();
        IndicatorConfig indicatorConfig = null;
	String id = null;

        if (isGlobalOnly) {
          while (itor.hasNext())
          {
            id = (String) itor.next();
            indicatorConfig = getIndicatorConfig(id, ctx, "global", false);
            if (indicatorConfig != null)
              indicatorConfigs.add(indicatorConfig);
          }
        }
        else {
	  while (itor.hasNext())
	  {
            id = (String) itor.next();
	    indicatorConfig = getIndicatorConfig(id, ctx);
            if (indicatorConfig != null)
              indicatorConfigs.add(indicatorConfig);
	  }
        }

        Object[] array = indicatorConfigs.toArray();
        Arrays.sort(array,
                    new DashboardFrameworkEntityComparator(ctx.getLocale()));
        return Arrays.asList(array);
    }

    /**
     * Same as the two-argument form with global-only off, so user copies win over global ones.
     */
    public List getIndicatorConfigs(DashboardContext ctx)
    {
      return getIndicatorConfigs(ctx, false);
    }

    /**
     * Returns the same list as getIndicatorConfigs(ctx); no extra edit filtering is applied here.
     */
    public List getEditableIndicatorConfigs(DashboardContext ctx)
    {
      return getIndicatorConfigs(ctx);
    }

    /**
     * Goes straight to the binder by id and lock. There is no store search, and no definition,
     * store or path is set on the result.
     */
    public IndicatorConfig getIndicatorConfigByLock(String id, String lock)
    {
      return (IndicatorConfig) indicatorConfigs.getBindingByLock(id, lock);
    }

    /**
     * Uses the plain read-only search in store order, with toEdit false.
     */
    public IndicatorConfig getIndicatorConfigToSaveAs(String id
        , DashboardContext ctx, String targetStore)
    {
      IndicatorConfig config =
          getIndicatorConfig(id, ctx, false);
      return config;
    }

    // given an id, return the first IndicatorConfig that matches
    public IndicatorConfig getIndicatorConfig(String indicatorId
        , DashboardContext ctx)
    {
      // Read-only form of the store-order search.
      return getIndicatorConfig(indicatorId, ctx, false);
    }

    public IndicatorConfig getIndicatorConfig(String indicatorId
        , DashboardContext ctx, boolean toEdit)
    {
	// The first store that yields a config wins. With the order user, global, a user copy of
	// "sales" is returned ahead of the global "sales".
	Iterator itor = configStoreSearchOrder.iterator();
	IndicatorConfig indConf = null;
	String store = null;
	while (itor.hasNext())
	{
          store = (String) itor.next();
	  indConf = getIndicatorConfig(indicatorId, ctx, store, toEdit);
	  if (indConf != null)
          {
	    return indConf;
          }
        }
        return null;
    }

    /**
     * Returns false only when every input is known and none is newer than timestamp: the config,
     * its definition, every range definition and the model's last known update. For example, with
     * timestamp 1000, a config at 900, a definition at 950 and ranges at 800 but a model update at
     * 1200 give true. A null config, a missing definition or a missing model update time also give
     * true.
     */
    public boolean isPossibleIndicatorChanged(DashboardContext ctx, IndicatorConfig config, long timestamp)
    {
      if (config == null)
        return true;

      if (config.getTimestamp() > timestamp)
        return true;

      String id = config.getId();

      IndicatorDefinition def = getIndicatorDef(ctx, id);
      if (def == null)
        return true;

      if (def.getTimestamp() > timestamp)
        return true;

      ArrayList ranges = config.getRanges();
      if (ranges != null) {
        Iterator itor = ranges.iterator();
        while (itor.hasNext()) {
          Range range = (Range)itor.next();
          String rangeId = range.getRangeDefId();
          RangeDefinition rangeDef = rangeManager.getRangeDef(rangeId, ctx);
          // A range whose definition is missing counts as a possible change.
          if (rangeDef == null)
            return true;
          long rangeTimestamp = rangeDef.getTimestamp();
          if (rangeTimestamp > timestamp) {
            return true;
          }
        }
      }

      String modelConfigId = def.getIndicatorModelId();

      // The model update time is keyed by the model config id named in the definition. null means
      // it is unknown, which counts as changed.
      Long lastKnownUpdate = indicatorModelManager.getLastKnownModelUpdateTime(modelConfigId);
      if (lastKnownUpdate == null)
        return true;

      return (lastKnownUpdate.longValue() > timestamp);
    }


    // given an id, and space (workspace, global), return the first IndicatorConfig that matches

    public IndicatorConfig getIndicatorConfig(String indicatorId
        , DashboardContext ctx, String store
        , boolean toEdit)
    {
      return getIndicatorConfig( indicatorId, ctx, store, toEdit, true);
    }

    public IndicatorConfig getIndicatorConfig(String indicatorId
        , DashboardContext ctx, String store
        , boolean toEdit, boolean loadIndicatorDef)
    {
        Logger.debug(this, "Getting indicatorConfig with id: " + indicatorId
            + ", store: " + store + ", toEdit: " + toEdit);
	// A null context returns null before any store is read, since the user id needed for the user
	// store comes from it.
	if (ctx == null)
	{
            return null;
        }
	String userId = ctx.getUserId();
    // User ids carrying the generated-password-domain suffix are stripped before the path lookup,
    // so they share the directory of the bare id.
    userId = fixUserIdForGeneratedPasswordDomain(userId);
    
        Logger.debug(this, "userId: " + userId);
	return getIndicatorConfig(ctx, indicatorId, userId, store, toEdit, loadIndicatorDef);
    }

    private String fixUserIdForGeneratedPasswordDomain(String userId)
    {
    // Cuts at the first occurrence of the marker, so "u1@!*(generatedpassworddomain)*!" becomes
    // "u1". null and ids without the marker are returned unchanged.
    if (userId != null && userId.endsWith("@!*(generatedpassworddomain)*!"))
    {
      userId = userId.substring(0, userId.indexOf(
          "@!*(generatedpassworddomain)*!"));
    }
	  return userId;
    }
    public IndicatorConfig getIndicatorConfigToEdit(String id, String store
	, DashboardContext ctx)
    {
	// Edit form of the single-store lookup; toEdit is passed down to the binder and to the
	// definition store.
	return getIndicatorConfig(id, ctx, store, true);
    }


    public IndicatorModel getModel(IndicatorConfig indicatorConfig
        , DashboardContext ctx)
	throws ModelCreationException, ModelInitException
	      , ModelNotLoadedException
    {
	// The context is passed twice to the model manager, and false is passed as its last argument.
	return indicatorModelManager.getModel(indicatorConfig.getModelConfig()
	    , ctx, ctx, false);
    }

    public GaugeAppearanceDef getGaugeAppearanceDef(String id)
    {
	return rangeManager.getGaugeDef(id);
    }

    /** getGaugeDefs - return a list of GaugeAppearanceDef objects
     *
     * @return List of GaugeAppearnaceDef objects
     */
    public List getGaugeDefs()
    {
	return rangeManager.getGaugeDefs();
    }

    public RangeDefinition getRangeDef(String id, DashboardContext ctx)
    {
	return rangeManager.getRangeDef(id, ctx);
    }

    public List getRangeDefs(DashboardContext ctx)
    {
	return rangeManager.getRangeDefs(ctx);
    }

    /**
     * No caching here: each call reads the binder again through loadIndicatorViewDef.
     */
    public IndicatorViewDefinition getIndicatorViewDef(String id)
    {
	    return loadIndicatorViewDef(id);
    }

    public IndicatorDefinition getIndicatorDef(DashboardContext ctx
        , String id)
    {
      return getIndicatorDef(ctx, id, false);
    }

    public IndicatorDefinition getIndicatorDef(DashboardContext ctx
        , String id, boolean toEdit)
    {
	// Loads the definition, then fills in its model config and view definition. A definition that
	// cannot be loaded gives null, and nothing is resolved.
	IndicatorDefinition iDef = loadIndicatorDef(ctx, id, toEdit);
	if (iDef == null)
	{
	    return null;
	}
	resolveIndicatorDef(ctx, iDef);
	return iDef;
    }

    /**
     * Returns a list of all the IndicatorViewDefinition objects that are
     * currently registered. The IndicatorViewDefinition objects may be of any
     * subtype of IndicatorViewDefinition.
     *
     * @return List of IndicatorViewDefinition objects.
     */
    public List getIndicatorViewDefs(DashboardContext ctx)
    {
        // Unlike the config lists, this list is not sorted. It keeps the order of the ids, and ids
        // that fail to load are dropped.
        ArrayList indicatorViewDefs = new ArrayList();
	List indicatorViewDefIds = getIndicatorViewDefIdList(ctx);
	Iterator itor = indicatorViewDefIds.iterator();
        IndicatorViewDefinition indViewDef = null;
	String id = null;
	while (itor.hasNext())
	{
	    id = (String) itor.next();
	    indViewDef = getIndicatorViewDef(id);
            if (indViewDef != null)
              indicatorViewDefs.add(indViewDef);
	}
        return indicatorViewDefs;
    }

    public List getIndicatorDefsToEdit(DashboardContext ctx)
    {
      try
      {
        // Read through the shadowed store with its edit flag set to true. The result is sorted by
        // the same locale comparator as the config lists.
        List defsList = indicatorDefs.getObjects(ctx, true);
        Object[] array = defsList.toArray();
        Arrays.sort(array,
            new DashboardFrameworkEntityComparator(ctx.getLocale()));
        List sortedDefsList = Arrays.asList(array);
        return sortedDefsList;
      }
      catch (ShadowObjectException e)
      {
        Logger.log(this, Logger.LOG_LEVEL_ERROR, "Exception getting indicator defs to edit");
        Logger.log(this, e);
        // Callers must handle null here; a ShadowObjectException gives null, not an empty list.
        return null;
      }
    }

    /**
     * Builds the list from the idx ids in the definition directories instead of the shadowed
     * store's listing. Each definition is resolved and then sorted.
     */
    public List getIndicatorDefsToEdit2(DashboardContext ctx)
    {
        ArrayList indicatorDefs = new ArrayList();
        List indicatorDefIds = getIndicatorDefIdList(ctx);
        Iterator itor = indicatorDefIds.iterator();
        IndicatorDefinition indDef = null;
        String id = null;
        while (itor.hasNext())
        {
            id = (String) itor.next();
            indDef = getIndicatorDef(ctx, id);
            if (indDef != null)
              indicatorDefs.add(indDef);
        }
        Object[] array = indicatorDefs.toArray();
        Arrays.sort(array, new DashboardFrameworkEntityComparator(ctx.getLocale()));
        return Arrays.asList(array);
    }


    public List getIndicatorConfigIdList(DashboardContext ctx)
    {
	ArrayList idList = new ArrayList();
	// Merges ids store by store and keeps the order in which they are first seen. For example,
	// user [a, b] and global [b, c] give [a, b, c]. The contains check makes the merge quadratic
	// in the number of ids.
	Iterator searchItor = configStoreSearchOrder.iterator();
	String store = null;

	while (searchItor.hasNext())
	{
	  store = (String) searchItor.next();
	  List storeIds = getIndicatorConfigIdList(ctx, store);
	  if (storeIds != null)
	  {
	    Iterator addIterator = storeIds.iterator();
	    String someId = null;
            while (addIterator.hasNext())
	    {
	      someId = (String) addIterator.next();
	      if (!idList.contains(someId))
	        idList.add(someId);
	    }
	  }
	}
        return idList;
    }

    /**
     * Produces one DTO per data point, in data point order. A point with null property ids keeps
     * an empty DTO with no values, fields or gauges. A null indicator or a null data point list
     * gives null.
     */
    private ClassifiedDataPointDTO[] makeClassifiedDataPointDTOs(Indicator indicator)
    {
      if (indicator == null)
        return null;
      ArrayList dps = indicator.getDataPoints();
      if (dps == null)
        return null;

      ClassifiedDataPointDTO[] cdpDTOs = new ClassifiedDataPointDTO[dps.size()];
      ClassifiedDataPoint cdp = null;
      List ids = null;
      String id = null;
      String[] idArray = null;
      TypedValue tv = null;
      GaugeInfo gI = null;
      GaugeDTO gaugeDTO = null;
      ArrayList gaugeDTOs= null;
      DataValueDTO[] dvDTOs = null;
      Iterator itor = null;

      for (int cdpIndx = 0; cdpIndx < cdpDTOs.length; ++cdpIndx) {
        cdp = (ClassifiedDataPoint) dps.get(cdpIndx);
        cdpDTOs[cdpIndx] = new ClassifiedDataPointDTO();
        ids = cdp.getPropertyIds();
        if (ids == null)
          continue;
        gaugeDTOs = new ArrayList();
        idArray = new String[ids.size()];
        dvDTOs = new DataValueDTO[ids.size()];
        // Each property id gets a DataValueDTO built from the point's value, plus the hyperlink
        // URL for that id. When a GaugeInfo exists for the id, a GaugeDTO carries its code, image,
        // gauge def id and interval name.
        for (int dvIndx = 0; dvIndx < dvDTOs.length; ++dvIndx) {
            id = (String)ids.get(dvIndx);
            tv = cdp.getValue();
            idArray[dvIndx] = id;
            dvDTOs[dvIndx] = new DataValueDTO(tv);
            dvDTOs[dvIndx].setHyperlinkUrl(cdp.getHyperlinkUrl(id));

            gI = cdp.getGaugeInfoByProperty(id);
            if (gI != null) {
              gaugeDTO = new GaugeDTO();
              gaugeDTO.setClassCode(gI.getCode());
              gaugeDTO.setImageUrl(gI.getImage());
              gaugeDTO.setPropId(id);
              gaugeDTO.setGaugeDefId(gI.getGaugeId());
              Interval interval = gI.getInterval();
              if (interval != null)
                gaugeDTO.setIntervalLabel(interval.getName());
              gaugeDTOs.add(gaugeDTO);
            }
            // The gauge array is rebuilt from the running list and set again after each property.
            // After the loop, the point carries the gauges of all its properties in property
            // order.
            GaugeDTO[] gaugeDtoArray = new GaugeDTO[gaugeDTOs.size()];
            itor = gaugeDTOs.iterator();
            for (int gDtoIndx = 0; gDtoIndx < gaugeDtoArray.length; ++gDtoIndx) {
              gaugeDtoArray[gDtoIndx] = (GaugeDTO)itor.next();
            }
            cdpDTOs[cdpIndx].setGaugeDTOs(gaugeDtoArray);
        }
        // Values and fields share one index, so fields[i] names the property whose value is
        // values[i].
        cdpDTOs[cdpIndx].setValues(dvDTOs);
        cdpDTOs[cdpIndx].setFields(idArray);
      }
      return cdpDTOs;
    }

    public IndicatorDTO makeIndicatorDTO(Indicator indicator, String alertLevel,
                                         DashboardContext ctx)
    {
      IndicatorDTO dto = new IndicatorDTO();
      dto.setName(indicator.getName());
      dto.setConfigId(indicator.getConfigId());

      // The config is fetched again by id using the normal store search, so its store is the one
      // whose alert configs are used by default.
      IndicatorConfig indicatorConfig = getIndicatorConfig(indicator.getConfigId(), ctx);
      ClassifiedDataPointDTO[] cdpDTOs = makeClassifiedDataPointDTOs(indicator);
      dto.setClassifiedDataPointDtos(cdpDTOs);
      List alertConfigs = indicatorConfig.getAlertConfigs();
      // when alertLevel names a different store, use the alert configs of the
      // indicatorConfig in that store, if there is one
      if (alertLevel != null
          && !alertLevel.equals(indicatorConfig.getStore()))
      {
        // alertLevel is used as a store name here, for example "global", and the lookup is
        // read-only. If that store has no config, the first config's alert list stays in use.
        IndicatorConfig globalIndConfig = getIndicatorConfig(indicator.getConfigId(), ctx,
            alertLevel, false);
        if (globalIndConfig != null)
          alertConfigs = globalIndConfig.getAlertConfigs();
      }
      if (alertConfigs != null) {
        // Each alert config is copied into an AlertConfigInfo. Every gauge condition on it then
        // gets the live percentage of data points whose gauge falls in its interval.
        AlertConfigInfo[] alertInfos = new AlertConfigInfo[alertConfigs.size()];
        Iterator i=alertConfigs.iterator();
        int indx1=0;
        while (i.hasNext()) {
          AlertConfig alertConfig = (AlertConfig)i.next();
          alertInfos[indx1] = new AlertConfigInfo();
          alertInfos[indx1].copyFromConfig(alertConfig);
          GaugeAlertConditionInfo[] gACIs = alertInfos[indx1].getGaugeAlertConditionInfo();
          for (int indx2=0;gACIs != null && indx2 < gACIs.length; ++indx2) {
            GaugeAlertConditionInfo gaugeInfo = gACIs[indx2];
            float actualPercent = calculatePercentGaugesInInterval(indicator, gaugeInfo);
            gaugeInfo.setPercentGaugesInInterval(actualPercent);
          }
          ++indx1;
        }
        dto.setAlertConfigInfo(alertInfos);
      }

      return dto;
    }

    /**
     * Example: four data points, of which one has the named gauge in interval index 2, give 25.0
     * for a condition on index 2. Points without that gauge still count in the denominator. An
     * empty or null list returns 0 before the division, which would otherwise give NaN.
     */
    private float calculatePercentGaugesInInterval(Indicator indicator, 
      GaugeAlertConditionInfo gACI) {
      String gaugeDefId = gACI.getGaugeDefId();
      int intervalIndx = gACI.getIntervalIndex();
      // find all CDPs in this indicator
      ArrayList cdps = indicator.getDataPoints();
      // if there are none, return 0%
      if (cdps == null || cdps.size() == 0)
        return 0;
      int numGaugesInInterval = 0;
      Iterator itor = cdps.iterator();
      while (itor.hasNext()) {
        // for each CDP in the cdp get the GaugeInfo for the given gaugeid, compare interval index
        // if the GaugeInfo's intervalIndex = the interval index we increment a counter.
        ClassifiedDataPoint cdp = (ClassifiedDataPoint)itor.next();
        GaugeInfo gI = cdp.getGaugeInfoByGaugeId(gaugeDefId);
        if (gI != null)
          if (gI.getIntervalIndex() == intervalIndx)
            ++numGaugesInInterval;
      }
      // return the quotient of the counter and the number of CDPs.
      float ret = (float)numGaugesInInterval / (float) cdps.size();
      return (ret * 100);
    }

    private IndicatorConfig getIndicatorConfigByLookupKey(DashboardContext ctx,
      IndicatorConfigLookupKey key) {
      if (key == null)
        return null;
      // The key's store principal is passed as the user id as it stands, with no suffix stripping.
      return getIndicatorConfig(ctx, key.getIndicatorId(), key.getStorePrincipal(), key.getStore(),
          false);
    }

    /**
     * Gathers every config, global and per principal, of every definition id, and keeps those that
     * have alert configs and may have changed since timestamp. It is built on
     * getIndicatorConfigsForDef and isPossibleIndicatorChanged.
     */
    public List getPossiblyChangedIndicatorConfigsWithAlerts(DashboardContext ctx,
      long timestamp) {
      ArrayList retList = new ArrayList();
      // get list of indicator def ids
      // for each indicatorDef
        // get list of global and user configs
        // for each config
          // determine if it is possibly changed
          // if so, add to retList
      List defIds = getIndicatorDefIdList(ctx);
      Iterator itor = defIds.iterator();
      String defId = null;
      while (itor.hasNext()) {
        defId = (String)itor.next();
        List configs = getIndicatorConfigsForDef(ctx, defId);
        Iterator itor2 = configs.iterator();
        while (itor2.hasNext()) {
          IndicatorConfig config = (IndicatorConfig)itor2.next();
          // The global slot from getIndicatorConfigsForDef may be null, so the null check is
          // needed before reading alert configs.
          if (config != null && config.getAlertConfigs() != null)
            if (isPossibleIndicatorChanged(ctx, config, timestamp)) 
              retList.add(config);
        }
      }
      return retList;
    }

    /**
     * Return a List of config Ids (Strings) for configs in a given store.
     *
     * @return    List of indicator config Ids
     */
    public List getIndicatorConfigIdList(DashboardContext ctx, String store)
    {
	// The user store resolves to the context user's own directories, so this lists that user's ids
	// only. A null store, or a user store with no user id, leaves configPaths null.
	List configPaths = makeConfigDirStorePaths(store, ctx);
        return DashboardUtil.getIdList(configPaths,
	    "icx");
    }

    /**
     * Return a List of principals for config store. Always a list, may
     * be empty.
     *
     * @return    List of store principals
     */
    public List getStorePrincipals(DashboardContext ctx, String store)
    {
        // Looks in every config root under root + store and collects the directory names found
        // there. A principal present under two roots appears twice. init must have run, since the
        // root list is null before it.
        List principals = new ArrayList();
        List paths = indicatorConfigDirStrs;
        for (int i = 0; i < paths.size(); i++)
        {
          String path = (String) paths.get(i);
          path = path + store;
          List thisL = DashboardUtil.getStoreDirNames(path);
          if (thisL != null)
            principals.addAll(thisL);
        }
        return principals;
    }



    /**
     * Return a List of indicator configs associated with this definition.
     * The first entry in the list is the global store. The rest of the
     * entries are user-space stores. It is possible to have some null entries
     * as well as duplicate stores. Up to caller to account for this.
     * @param ctx
     * @param indDef
     * @return    List of indicator configs
     */
    public List getIndicatorConfigsForDef(DashboardContext ctx,
        IndicatorDefinition indDef)
    {
      if (indDef == null)
        return null;
      else
        return getIndicatorConfigsForDef(ctx, indDef.getId());
    }

    /**
     * The global config is added first even when it is null, as the javadoc above says. Each
     * principal directory of each non-global store is then tried as a user id, with read-only
     * lookups that also load the definition.
     */
    public List getIndicatorConfigsForDef(DashboardContext ctx,
        String id)
    {
        ArrayList retList = new ArrayList();
        IndicatorConfig globalConfig = getIndicatorConfig(ctx, id, (String) null,
            "global", false);
        retList.add(globalConfig);
        Iterator storeItor = configStoreSearchOrder.iterator();
        String store = null;
        String storePrincipal = null;
        while (storeItor.hasNext())
        {
          store = (String) storeItor.next();
          // skip if the store is global, because we've already handled this
          if (store.equals("global"))
            continue;
          // otherwise we need to walk the store's principal list and get all the configs
          List storePrincipals = getStorePrincipals(ctx, store);
          if (storePrincipals != null) {
            Iterator principalItor = storePrincipals.iterator();
            while (principalItor.hasNext()) {
              storePrincipal = (String) principalItor.next();
              IndicatorConfig config = getIndicatorConfig(ctx, id, storePrincipal, store, false);
              if (config != null)
                retList.add(config);
            }
          }
        }
        return retList;
    }

    public List getDistinctGaugeCodes()
    {
      return rangeManager.getDistinctGaugeCodes();
    }

    public boolean isIndicatorDefinitionCreateAuthorized(DashboardContext ctx)
    {
      if (ctx == null)
        return false;
      try
      {
        // A null context or a ShadowObjectException both give false, so failures read as not
        // authorized.
        return indicatorDefs.isCreateAuthorized(ctx);
      }
      catch (ShadowObjectException e)
      {
        Logger.debug(this, "Exception in isDashboardCreateAuthorized");
        Logger.log(this, e);
        return false;
      }
    }

    /**
     * Indicates that indicator definitions must be unique by name for a given
     * DashboardContext parent (Workspace or Report.)
     * @return true if unique.
     */
    public boolean isUniqueIndicatorDefinitionName()
    {
        // Constant true; nothing here checks names.
        return true;
    }

    public void init(Properties props)
	throws Exception
    {
        // Short form with no shadow bridge, root path or group names, and with cacheOnStart on.
        init(props, null, null, null, null, true);
    }

    public void init(Properties props
        , ShadowObjectBridge bridge
        , String shadowRootPath
        , String adminGroupName
        , String userGroupName
        , boolean cacheOnStart)
	throws Exception
    {
      // Resource root handed to each indicator built by getIndicator.
      resourceRoot = props.getProperty("Resource.root");
      String defaultViewProp = props.getProperty("defaultView");
      defaultView = defaultViewProp != null ? defaultViewProp : defaultView;
      String xmlCharEncodingProp = props.getProperty("xmlCharEncoding");
      // All directory lists are derived from one search order read from the properties, which
      // keeps the roots aligned by index across config kinds.
      List dirs = DashboardUtil.getSearchOrder(props);
      indicatorConfigDirStrs = DashboardUtil.getDirStrs(
          "indicatorConfigs", dirs);
      // The order matters for lookups, because the first store that yields a config wins.
      configStoreSearchOrder.add("user");
      configStoreSearchOrder.add("global");
      indicatorDefDirStrs = DashboardUtil.getDirStrs(
	    "indicatorDefs", dirs);
      indicatorViewDefDirStrs = DashboardUtil.getDirStrs(
          "viewDefs", dirs);
      // Link handlers and format descriptors are loaded before the binders. Their failures are
      // logged inside those methods and do not stop init.
      initLinkHandlers(dirs, props);
      initFormatDescriptors(dirs, props);
      // Config files are bound with this mapping, class and charset. A null xmlCharEncoding
      // property is passed through as is.
      indicatorConfigs.setDefaultCastorMapping(
	  "IndicatorConfigMapping.xml");
      indicatorConfigs.setDefaultClass(Class.forName(
	  "com.ralnoro.bi.dashboard.indicator.IndicatorConfig"));
        indicatorConfigs.setCharEncoding(xmlCharEncodingProp);

    // Definitions get their own binder, with parent paths and the idx extension. It is then
    // wrapped in a shadowed store rooted at the folder below, together with the bridge, the group
    // names and the caching flag.
    XMLBindFactory indicatorDefsXml = new XMLBindFactory();
    indicatorDefsXml.setDefaultCastorMapping("IndicatorDefinitionMapping.xml");
    indicatorDefsXml.setDefaultClass(
        Class.forName("com.ralnoro.bi.dashboard.indicator.IndicatorDefinition"));
    indicatorDefsXml.setParentPaths(indicatorDefDirStrs);
    indicatorDefsXml.setDefaultExtension("idx");
    indicatorDefsXml.setCharEncoding(xmlCharEncodingProp);
    String indicatorFolderPath = shadowRootPath
        + "/Indicator Definitions";
    indicatorDefs = makeShadowedObjectStore(bridge, indicatorDefsXml,
        indicatorFolderPath, adminGroupName, userGroupName, cacheOnStart);

      // View definitions get no parent paths or extension here. loadIndicatorViewDef builds each
      // full path itself.
      indicatorViewDefs.setDefaultCastorMapping(
          "IndicatorViewDefMapping.xml");
      indicatorViewDefs.setDefaultClass(Class.forName(
          "com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition"));

      // Any of these font properties may be absent, and the getters below then return null.
      defaultFontSize = props.getProperty("defaultFontSize");
      defaultFontWeight = props.getProperty("defaultFontWeight");
      defaultFontFamily = props.getProperty("defaultFontFamily");
      defaultFontStyle = props.getProperty("defaultFontStyle");

      emailTemplates.setDefaultCastorMapping("EmailTemplateMapping.xml");
      emailTemplates.setDefaultClass(
          Class.forName("com.ralnoro.bi.dashboard.alert.EmailTemplate"));
      emailTemplates.setDefaultExtension("etx");
      // Email templates are read from their own directory list with the etx extension, and looked
      // up by getEmailTemplate.
      emailTemplateDirStrs = DashboardUtil.getDirStrs(
	  "emailTemplateConfigs", dirs);
      emailTemplates.setParentPaths(emailTemplateDirStrs);
      initComplete = true;
    }

    public String getDefaultCssFontSize()
    {
      return defaultFontSize;
    }

    public String getDefaultCssFontFamily()
    {
      return defaultFontFamily;
    }

    public String getDefaultCssFontStyle()
    {
      return defaultFontStyle;
    }

    public String getDefaultCssFontWeight()
    {
      return defaultFontWeight;
    }

  /**
   * resolveLink returns a Hyperlink object to a calling dataIndicator
   * implementation for handling by higher level Dashboard processing.
   * The resolution of the template is likely to be calculated from editing
   * context objects such as User/Context.
   *
   * @param template Link template to construct Hyperlink
   * @param paramResolver resolver for the link parameters
   * @param ctx User/Dashbord Context
   * @return Hyperlink with all resolution done to template
   */
  public Hyperlink resolveLink(
      HyperlinkTemplate template, TypedParamResolver paramResolver,
      DashboardContext ctx)
  {
      Logger.log(this, Logger.LOG_LEVEL_DEBUG, "IndicatorManager resolveLink template: " +
        template);
      // A null template, or a link type with no registered handler, resolves to null instead of
      // throwing.
      if (template == null)
      {
        return null;
      }
      LinkHandler lH = null;
      String linkType = template.getLinkType();
      lH = getLinkHandler(linkType);
      return lH != null ? lH.resolveLink(template, paramResolver, ctx) : null;
  }

    public void removeWorkingIndicatorDef(String id)
    {
      // Only drops the entry from the working table; stored files are not touched.
      workingIndDefs.remove(id);
    }

    public void deleteIndicatorDef(DashboardContext ctx, IndicatorDefinition indDef)
        throws IndicatorSaveException
    {
      try
      {
      if (indDef == null)
        throw new IndicatorSaveException("Can't delete null IndicatorDefinition");
      if (ctx == null)
        throw new IndicatorSaveException(
            "Can't delete IndicatorDefinition with null DashboardContext");

      // An empty or null definition path falls back to the first definition root, so a new
      // definition is deleted from the same place it would be saved.
      String path = indDef.getPath();
      if (path == null || path.length() == 0)
        path = (String) indicatorDefDirStrs.get(0);
      String dirPath = path;
      path += indDef.getId() + ".idx";
      // The target must canonicalize to a location inside dirPath. For example, dir "/d/" and id
      // "../x" give "/d/../x.idx", which resolves to "/x.idx" and is refused.
      if (!isPathInDir(dirPath, path))
        throw new IndicatorSaveException(
            "Can't delete IndicatorDefinition with id: " + indDef.getId());

      indicatorDefs.deleteObject(ctx, indDef, path);
      }
      catch (Exception e)
      {
        // Every failure, including the checks above, is rewrapped, so callers see one exception
        // type with the earlier message appended.
        throw new IndicatorSaveException(
            "Can't delete Indicatorefinition: " + e.getMessage());
      }
    }

    public void deactivateIndicatorConfig(String id, String store
	, DashboardContext ctx)
    {
	// Applies to the file in each config root of the store, not just the first one, so every copy
	// of the id is deactivated.
	List paths = makeConfigDirStorePaths(store, ctx);
	for (int i = 0; i < paths.size(); i++)
	{
	  String path = paths.get(i) + id + ".icx";
	  // Ids that would lead outside the store directory are skipped rather than deactivated.
	  if (!isPathInDir((String) paths.get(i), path))
	    continue;
	  DashboardUtil.deactivateFile(path);
	}
    }


  public void saveIndicatorDefinition(DashboardContext ctx
		, IndicatorDefinition indDef)
	  throws IndicatorSaveException
  {
	if (indDef == null)
	  throw new IndicatorSaveException("Can't save null IndicatorDefinition");
	if (ctx == null)
	  throw new IndicatorSaveException(
                "Can't save IndicatorDefinition: " +
                indDef.getName() + " with null DashboardContext");

	try
	{

      // Uses the same path rule as deleteIndicatorDef: the definition's own directory, or else the
      // first definition root.
      String path = indDef.getPath();
      if (path == null || path.length() == 0)
        path = (String) indicatorDefDirStrs.get(0);
      String dirPath = path;
      path += indDef.getId() + ".idx";
      if (!isPathInDir(dirPath, path))
        throw new IndicatorSaveException(
            "Can't save IndicatorDefinition with id: " + indDef.getId());

      indicatorDefs.saveObject(ctx, indDef, path);
      // Once saved, the working copy under this id is dropped from the working table.
      workingIndDefs.remove(indDef.getId());
	}
	catch (Exception e)
	{
              // The cause is kept here, unlike in deleteIndicatorDef, which passes only the
              // message on.
              throw new IndicatorSaveException("IndicatorSaveException: " +
                  e.getMessage(), e);
	}
  }


  public void saveIndicatorConfig(IndicatorConfig config, DashboardContext ctx)
      throws IndicatorSaveException, DuplicateNameException {
    // Public saves update alerts by default.
    saveIndicatorConfig(config, ctx, true);
  }

  public void saveIndicatorConfig(IndicatorConfig config,
      DashboardContext ctx, boolean updateAlerts)
      throws IndicatorSaveException, DuplicateNameException {
    if (ctx == null)
      throw new IndicatorSaveException(
          "Can't save IndicatorConfig with null DashboardContext");
    // The user id is normalized here just as in lookups, so a save goes to the same user directory
    // the config was read from.
    String userId = ctx.getUserId();
    userId = fixUserIdForGeneratedPasswordDomain(userId);
    saveIndicatorConfig(config, userId, ctx, updateAlerts);
  }


  public Indicator getIndicator(String indicatorId, DashboardContext ctx)
	throws IndicatorInitException, ModelCreationException
    {
	try
	{
	  // call internal method to determine if we should get user or global ind configs
          IndicatorConfig indicatorConfig = getIndicatorConfigForDisplay(
              indicatorId, ctx);
          if (indicatorConfig == null)
          {
            throw new IndicatorInitException("indicatorConfig not found: "
                + indicatorId);
          }
          // Each call builds a new BasicImageIndicator. It is initialized with the resource root,
          // the config, the context and this manager, which also serves as its link resolver.
          MutableIndicator indicator = new BasicImageIndicator();
	  indicator.init(resourceRoot, indicatorConfig, ctx, this);
	  return indicator;
	}
	catch (ModelInitException e)
	{
	    // Only the message of the ModelInitException is kept; ModelCreationException passes
	    // through unchanged.
	    throw new IndicatorInitException(e.getMessage());
	}
    }

  private IndicatorConfig getIndicatorConfigForDisplay(String indicatorId,
      DashboardContext ctx)
  {
    // get the global ind config
    IndicatorConfig gIndConf = getIndicatorConfig(indicatorId, ctx,
        "global", false, true);
    // A global config is required, so a user config with no global counterpart is never shown.
    if (gIndConf == null)
      return null;
    IndicatorDefinition indDef = gIndConf.getIndicatorDefinition();
    // indDef is non-null here, because lookups with loadIndicatorDef set return null when the
    // definition cannot be loaded.
    if (!indDef.getUserCanEditConfig())
      return gIndConf;
    // only get the user ind config if the indicatorDef userCanEditConfig
    IndicatorConfig uIndConf = getIndicatorConfig(indicatorId, ctx,
        "user", false, true);
    // The user copy is preferred when the definition allows it and one exists; otherwise the
    // global config is shown.
    if (uIndConf == null)
      return gIndConf;
    else
      return uIndConf;
 }

    private IndicatorConfig getIndicatorConfig(DashboardContext ctx,
        String indicatorId, String userId, String store, boolean toEdit)
    {
      // Convenience form that always loads and attaches the definition.
      return getIndicatorConfig(ctx, indicatorId, userId, store, toEdit, true);
    }

    private IndicatorConfig getIndicatorConfig(DashboardContext ctx
        , String indicatorId, String userId
        , String store, boolean toEdit
        , boolean loadIndicatorDef)
    {
	IndicatorConfig config = null;
	// makeConfigDirStorePaths can return null here, such as for a user store with no user id; no
	// config is found then.
	List storeDirs = makeConfigDirStorePaths( store, userId);
	if (storeDirs == null)
	{
	  return null;
	}
	int i = 0;

	// The roots are tried in order and the first root holding a bindable file wins.
	for (i = 0; i < storeDirs.size(); i++)
	{
	    config = loadIndicatorConfig(indicatorId,
              (String) storeDirs.get(i), toEdit, ctx);
	    if (config != null)
	    {
              break;
            }
	}
	if (config == null)
	{
	  Logger.debug(this,
              "getIndicatorConfig: loadIndicatorConfig returned null. Returning null");
	  return null;
	}
	// only resolve the indicator definition if loadIndicatorDef is set
	if (loadIndicatorDef)
	{
	// The definition is loaded with the same toEdit flag as the config, then resolved before it is
	// attached.
	String defName = config.getIndicatorDefId();
	if (defName == null)
	{
	  Logger.debug(this, "getIndicatorConfig: null defId. Returning null");
	  return null;
	}
	IndicatorDefinition def = loadIndicatorDef(ctx, defName, toEdit);
	if (def == null)
	{
	    Logger.debug(this, "getIndicatorConfig: null def. Returning null");
	    return null;
	}
	resolveIndicatorDef(ctx, def);
	config.setIndicatorDefinition(def);

	//   if the ind config is in the user store, load parentconfig from global store
	if (store != null && store.equals("user"))
	{
	  // The parent is looked up with a null user id, which is enough for the global store, and
	  // with its own definition loaded. A missing parent leaves null set, as the comment below
	  // notes.
	  IndicatorConfig parentConfig = getIndicatorConfig(ctx, indicatorId
	    , null, "global", toEdit);

	  // probably a bad assumption that the globalIndConfig isn't null
	  // if it is, we should still be OK, it's just that the user isn't
	  // inheriting any of the global stuff
	  config.setParentIndicatorConfig(parentConfig);
    }
	}

	// Store and principal are recorded even when the definition was not loaded. The principal is
	// whatever user id the caller passed, which for global lookups may be the caller's id or null.
	config.setStore(store);
	config.setStorePrincipal(userId);

	return config;
    }

    private List getIndicatorViewDefIdList(DashboardContext ctx)
    {
        // The context is not used; ids come from ivd files in the view definition roots.
        return DashboardUtil.getIdList(indicatorViewDefDirStrs,
            "ivd");
    }

    private List getIndicatorDefIdList(DashboardContext ctx)
    {
        // The context is not used; ids come from idx files in the definition roots, with no check
        // on who is reading.
        return DashboardUtil.getIdList(indicatorDefDirStrs,
            "idx");
    }


    /**
     * Uses LinkHandlers.xml from the first root that has it, creates each listed handler class,
     * gives it its definition and the properties, and registers it. Any exception ends the loading
     * and is logged, so handlers already registered stay and the rest are skipped.
     */
    private void initLinkHandlers(List configRoots, Properties props)
    {
        try
        {
	// initialize the linkhandler if there is some defined.
	// use the first configRoot that has the file.

	File f = new File((String) configRoots.get(0), "LinkHandlers.xml");
	    // An empty root list makes get(0) above throw, and that exception is caught and logged
	    // below.
	    int i = 0;
	while (!f.exists() && i < configRoots.size())
	{
          f = new File((String) configRoots.get(i),
            "LinkHandlers.xml");
	  ++i;
	}
        
	// if it doesn't exists, just return (not loaded)
        if (!f.exists())
        {
	    return;
        } 

	// read the xml file

	 String xmlCharEncodingProp = props.getProperty("xmlCharEncoding");

         XMLBindFactory binder = new XMLBindFactory(
		 "LinkHandlersMapping.xml"
		  , Class.forName("com.ralnoro.bi.dashboard.link.LinkHandlerDefs"));
        binder.setCharEncoding(xmlCharEncodingProp);
     LinkHandlerDefs defsContainer = 
	 (LinkHandlerDefs)
         binder.getBindingByPath(f.getAbsolutePath());
        ArrayList linkHandlerDefs = defsContainer.getLinkHandlers();
        Iterator itor = linkHandlerDefs.iterator();
	LinkHandlerDefinition def;
        String classname;
        String id;
	// Registration is by id in the table and in file order in the list. If an id appears twice,
	// the table keeps the later handler while the list holds both.
	while (itor.hasNext()) {
		    def = (LinkHandlerDefinition) itor.next();
		    classname = def.getLinkHandlerClass();
		    LinkHandler lH = (LinkHandler) Class.forName(
                      classname).newInstance();
		    id = def.getId();
		    lH.setLinkHandlerDefinition(def);
		    lH.init(props);
		    linkHandlerTable.put(id, lH);
		    this.linkHandlersList.add(lH);
	}
        } catch (Exception e)
        {
            Logger.log(this, e);
        }      
    }

    /**
     * Same lookup as the link handlers but for FormatDescriptors.xml. The whole list is replaced
     * by the one the file defines, and it stays empty if the file is missing or fails to load.
     */
    private void initFormatDescriptors(List configRoots, Properties props)
    {
        try
        {
  	// initialize the formatDescriptors if there is some defined.
 	// use the first configRoot that has the file.

 	File f = new File((String) configRoots.get(0), "FormatDescriptors.xml");
     int i = 0;
 	while (!f.exists() && i < configRoots.size())
 	{
          f = new File((String) configRoots.get(i),
            "FormatDescriptors.xml");
 	  ++i;
 	}
         
 	// if it doesn't exists, just return (not loaded)
         if (!f.exists())
         {
 	    return;
         } 

 	// read the xml file

 	 String xmlCharEncodingProp = props.getProperty("xmlCharEncoding");

          XMLBindFactory binder = new XMLBindFactory(
 		 "FormatDescriptorsMapping.xml"
 		  , Class.forName("com.ralnoro.bi.dashboard.common.FormatDescriptors"));
         binder.setCharEncoding(xmlCharEncodingProp);
      FormatDescriptors formatDescriptorsContainer = 
 	 (FormatDescriptors)
          binder.getBindingByPath(f.getAbsolutePath());
         formatDescriptorsList =
             formatDescriptorsContainer.getFormatDescriptorList();
         } catch (Exception e)
         {
             Logger.log(this, e);
         }
    }
    
    /**
     * Compares canonical forms, so ".." segments and symbolic links are resolved before the check.
     * A null or empty dir stands for the current directory, and an IOException gives false.
     */
    private static boolean isPathInDir(String dir, String path)
    {
      try
      {
        String base = new File(dir == null || dir.length() == 0 ? "." : dir)
            .getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Without the trailing separator, dir "/a/b" would accept "/a/bc/x". With it, only paths
        // under "/a/b/" pass.
        if (!base.endsWith(File.separator))
          base += File.separator;
        return target.startsWith(base);
      }
      catch (IOException e)
      {
        return false;
      }
    }

    private IndicatorViewDefinition loadIndicatorViewDef(String id)
    {
        IndicatorViewDefinition thisDef = null;
        try
        {
	    // The first root that binds wins, and the definition records that root as its path. A bind
	    // error stops the search over the remaining roots and gives null.
	    for (int i = 0; i < indicatorViewDefDirStrs.size(); i++)
	    {
                String baseDir = (String) indicatorViewDefDirStrs.get(i);
                String path = baseDir + id + ".ivd";
                if (!isPathInDir(baseDir, path))
                  continue;
                thisDef = (IndicatorViewDefinition)
		    indicatorViewDefs.getBindingByPath(path);
		if (thisDef != null)
		{
		  thisDef.setPath(baseDir);
		  return thisDef;
		}
            }
            return thisDef;
	}
	catch (XMLBindFactoryException e)
	{
	    Logger.log(this, e);
	    return null;
	}
    }


    private void resolveIndicatorDef(DashboardContext ctx
	, IndicatorDefinition iDef)
    {
      if (iDef == null)
      {
	return;
      }
      // Both references are filled even when the lookup fails, so a definition can end up with a
      // null model config or view definition.
      String modelConfigId = iDef.getIndicatorModelId();
      IndicatorModelConfig modelConfig = indicatorModelManager
	  .getIndicatorModelConfig(ctx, modelConfigId);
      iDef.setModelConfig(modelConfig);
      String viewDefId = iDef.getIndicatorViewDefId();
      IndicatorViewDefinition viewDef = getIndicatorViewDef(viewDefId);
      iDef.setIndicatorViewDefinition(viewDef);
    }

    private IndicatorDefinition loadIndicatorDef(DashboardContext ctx
	, String id, boolean isToEdit)
    {
      IndicatorDefinition thisDef = null;
      try
      {
	// A null context is only logged. The lookup still goes ahead and passes null to the shadowed
	// store.
	if (ctx == null)
	{
	  Logger.debug(this, "Can't get indicator definition: " + id
	    + " with null DashboardContext");
	}

	for (int i = 0; i < indicatorDefDirStrs.size(); i++)
	{
        String baseDir = (String) indicatorDefDirStrs.get(i);
        String path = baseDir + id + ".idx";
        if (!isPathInDir(baseDir, path))
          continue;
	  // Read through the shadowed store, so the context and the edit flag reach its checks. Any
	  // exception is logged and gives null.
	  thisDef = (IndicatorDefinition) indicatorDefs.getObjectByPath(ctx,
          path, isToEdit);
          if (thisDef != null)
        {
	    thisDef.setPath(baseDir);
	    return thisDef;
	}
      }
      return thisDef;

      }
      catch (Exception e)
      {
        Logger.log(this, e);
        return null;
      }
    }

    private List makeConfigDirStorePaths(String store, DashboardContext ctx)
    {
    String userId = null;
    // With no context the user id stays null, which makes a user store resolve to no paths.
    userId = ctx != null ? fixUserIdForGeneratedPasswordDomain(ctx.getUserId()) : userId;
    return makeConfigDirStorePaths(store, userId);
  }

    /**
     * Synchronized because the shared cache map is read and filled here. The cached list itself is
     * returned, so callers must not modify it.
     */
    private synchronized List makeConfigDirStorePaths(String store, String userId)
    {
	ArrayList paths = null;
	if (store == null)
	{
	  return paths;
        }
	String pathKey;
        boolean isGlobal = false;

	// Example: roots ["/r1/", "/r2/"] give ["/r1/global/", "/r2/global/"] for global. For a user
	// they give ["/r1/user/D/", "/r2/user/D/"], where D is the user id after
	// makeValidDirNameString.
	if (store.equals("global"))
	{
	  pathKey = "global";
          isGlobal = true;
            }
	else
	{
	  // A non-global store with no user id yields null, and callers treat that as no config found
	  // or no store to save in.
	  if (userId == null || userId.length() == 0)
	  {
	    return paths;
	  }

	  pathKey = "user" + userId;
	}
	paths = (ArrayList) configDirStorePathMap.get(pathKey);
	if (paths != null)
	{
	  return paths;
	}
	paths = new ArrayList();

	for (int i = 0; i < indicatorConfigDirStrs.size(); i++)
	{
	  StringBuffer sb = new StringBuffer();
	  String indicatorConfigDirStr =
	      (String) indicatorConfigDirStrs.get(i);
	  if (isGlobal)
        {
	    sb.append(indicatorConfigDirStr);
	    sb.append("global");
	    sb.append(File.separator);
	    paths.add(sb.toString());
        }
	  else
        {
	    sb.append(indicatorConfigDirStr);
	    sb.append("user");
	    sb.append(File.separator);
	    sb.append(DashboardUtil.makeValidDirNameString(userId));
	    sb.append(File.separator);
	    paths.add(sb.toString());
        }
        }
	// Entries are cached once and kept for the life of this object.
	configDirStorePathMap.put(pathKey, paths);
	return paths;
    }

  private void saveIndicatorConfig(IndicatorConfig config, String userId, DashboardContext ctx)
      throws IndicatorSaveException, DuplicateNameException
  {
    saveIndicatorConfig(config, userId, ctx, false);
  }

    private void saveIndicatorConfig(IndicatorConfig config, String userId
        , DashboardContext ctx, boolean updateAlerts)
	throws IndicatorSaveException, DuplicateNameException
    {
	if (config == null)
	{
	  throw new IndicatorSaveException(
              "Can't save null IndicatorConfig");
        }
        // dependent gauges use the range definition of their parent gauge
        IndicatorDefinition indicatorDef = config.getIndicatorDefinition();
        if (indicatorDef == null)
        {
          throw new IndicatorSaveException(
              "Can't save IndicatorConfig without IndicatorDefinition: " + config.getId());
        }
        IndicatorViewDefinition viewDef =
            indicatorDef.getIndicatorViewDefinition();
        ArrayList gaugeViews = viewDef.getGaugeViews();
        // A dependent gauge's range takes its parent gauge's range definition id, so both read the
        // same bands. The copy happens only when both ranges exist.
        for (int i=0; i < gaugeViews.size(); ++i)
        {
          GaugeView gaugeView = (GaugeView)gaugeViews.get(i);
          String gaugeViewId = gaugeView.getId();
            if (gaugeView.isDependentGauge == Boolean.TRUE)
            {
                String parentGaugeViewId = gaugeView.getParentGaugeView();
                Range range = config.getRange(gaugeViewId, ctx);
                Range parentRange = config.getRange(parentGaugeViewId, ctx);
                if (range != null && parentRange != null)
                {
                    range.setRangeDefId(parentRange.getRangeDefId());
                }
            }
        }
	try
	{
	  // The store is non-null below, because a null store gives no paths and throws just after.
	  String store = config.getStore();
	  List configStorePaths = makeConfigDirStorePaths(store, userId);
          if (configStorePaths == null || configStorePaths.size() == 0)
          {
	    throw new IndicatorSaveException(
                "Can't save indicator: " + config.getId()
                + " no store for: " + store);
          }
          // a user config is saved in the user store under the same
          // config root it was loaded from
	  String path = config.getPath();

	  // A user config loaded from disk keeps its config root. The root whose string occurs in the
	  // old path gives the index of the user store path. For example, old path "/r2/user/D/" with
	  // roots ["/r1/", "/r2/"] picks the second path.
	  if (path != null && path.length() > 0 && store.equals(
            "user") && userId != null)
	  {
            for (int i = 0; i < indicatorConfigDirStrs.size(); i++) {
              if (path.indexOf((String)indicatorConfigDirStrs.get(i)) > -1) {
                path = (String) configStorePaths.get(i);
                break;
              }
            }
          }

      // New configs, and paths that matched no root, go to the first store path.
      if (path == null || path.length() == 0)
      {
        path = (String) configStorePaths.get(0);
      }

      File f = new File(path);
      if (!f.exists())
	  {
          // A failed mkdirs is only logged; the directory check next turns it into an exception.
          if (! f.mkdirs())
          {
                Logger.log(this, Logger.LOG_LEVEL_ERROR, "Directory: " + path + " couldn't be made");
          }
	  }
      if (!f.isDirectory())
	  {
        throw new IndicatorSaveException(
          "Can't save indicator: " + path + " must be a directory");
    }

      String dirPath = path;
      path += config.getId() + ".icx";
      if (!isPathInDir(dirPath, path))
      {
        throw new IndicatorSaveException(
          "Can't save indicator with id: " + config.getId());
      }

      // check for duplicate
      List indConfigs = getIndicatorConfigs(ctx);
      // Runs before anything is written. Names are compared against all configs visible to this
      // context, and a DuplicateNameException passes straight out to the caller.
      checkForDuplicateName(indConfigs, config, ctx.getLocale());

      // Alerts are updated before the file write, and only when asked, so a failed write leaves
      // the alert changes in place.
      if (updateAlerts) {
        // update any alert associated with the IndicatorConfig.
        alertsManager.updateAlerts(config);
      }

      indicatorConfigs.saveBinding(path, config);
  }
    catch (XMLBindSaveException e)
    {
        throw new IndicatorSaveException("IndicatorSaveException: " +
            e.getMessage(), e);
  }
}

  private IndicatorConfig loadIndicatorConfig(String id, String dirPath,
      boolean toEdit, DashboardContext ctx)
  {
    try
    {
      // Ids that resolve outside dirPath give null, just like a missing file.
      String path = dirPath + id + ".icx";
      if (!isPathInDir(dirPath, path))
        return null;
	  IndicatorConfig thisConfig = (IndicatorConfig)
          indicatorConfigs.getBindingByPath(path, toEdit);
      if (thisConfig != null) {
        // The directory is recorded so that a later save can find the root this config came from.
        thisConfig.setPath(dirPath);
        if (alertsManager != null && thisConfig.isAlertSyncNeeded()) {
          alertsManager.updateAlerts(thisConfig);
          // The flag is cleared before the save, so the file written carries false and does not
          // ask for another sync.
          thisConfig.setAlertSyncNeeded(new Boolean(false));

          try {
            // The save uses the context's user id, does not update alerts again, and logs its
            // failures without failing the load.
            saveIndicatorConfig(thisConfig, ctx, false);
          }
          catch (IndicatorSaveException e) 
          {
            Logger.log(this, e);
          }
          catch (DuplicateNameException e)
          {
            // duplicate names are ignored here
          }
        }
      }
	  return thisConfig;
	}
    catch (XMLBindFactoryException e)
    {
	  Logger.log(this, e);
	  return null;
    }
  }

    /**
     * Synch runtime indicator configs so generate new links for BIP
     */
    public void syncIndicatorsConfigs(DashboardContext ctx) {
	
	String folderPath = "";
	
	// Only an admin context syncs; any other context, including null, is just logged as an error.
	if (ctx != null && ctx.isDashboardAdminContext()) {

	   Iterator cfdIter = indicatorConfigDirStrs.iterator();
	   while(cfdIter.hasNext()){
	   	String configDir = (String)cfdIter.next();
		
		// do global configs
		folderPath = configDir + "global" + File.separator;
	        // Global configs are synced first in each root, then each user directory found under
	        // root/user.
	        syncIndicatorConfigFolder(ctx, folderPath);
		
		// do user configs
		
		String configDirUser = configDir + "user" + File.separator;
		List userConfigDirs = DashboardUtil.getStoreDirNames(configDirUser);
		if (userConfigDirs == null)
		    continue;
		Iterator ufdIter = userConfigDirs.iterator();
		while(ufdIter.hasNext()){
		    String useridDirname = (String)ufdIter.next();
		    folderPath = configDirUser + useridDirname + File.separator;
	    	    syncIndicatorConfigFolder(ctx, folderPath);		
		}	       
	   }
	}	
	else {
	        String userid = "<null>";
		if (ctx != null)
		   userid = ctx.getUserId();
		Logger.error(this,"syncIndicatorsConfig called with Non-Administrative userid: " + userid);
	}
    }

	
    /**
    * helper routine to allow both private (user) and ws configs to be synch-ed with BIP meta
    */ 
    private void syncIndicatorConfigFolder(DashboardContext ctx, String folderPath){
	    // Each icx config in the folder is loaded for edit and its default hyperlink template is
	    // synced. The file is rewritten only when the sync reports a change.
	    IndicatorConfig indicatorConfig = null;
	    HyperlinkTemplate hyperLinkTemplate = null;

	    boolean bNeedtoSave = false;
	    ArrayList hyperLinkTemplateList = new ArrayList(2);
            String configId = null;
	    List icList = DashboardUtil.getIdList(folderPath,
	               "icx");
            String path = null;
	    Iterator iter = icList.iterator();
	    while (iter.hasNext()) {
                    configId = (String) iter.next();
		    indicatorConfig =
                      loadIndicatorConfig(configId, folderPath, true, ctx);
		    // collect the links of this config in a list
                    hyperLinkTemplateList.clear();
		    // loadIndicatorConfig may return null, for example on a bind error; such a config is
		    // skipped.
		    if (indicatorConfig == null)
		        continue;
		    // The list holds just the default template, at index 0, and that same object is set
		    // back before the save.
		    hyperLinkTemplateList.add(0,indicatorConfig.getDefaultHyperlinkTemplate());

		    // synch all the links
		    bNeedtoSave=false;
		    Iterator hltIter = hyperLinkTemplateList.iterator();
		    while(hltIter.hasNext()){
			hyperLinkTemplate = (HyperlinkTemplate)hltIter.next();
		        indicatorConfig.getId();
			// The OR keeps a true result from any template in the list.
			bNeedtoSave |= syncIndicatorLinks(ctx, hyperLinkTemplate, configId);
		    }
	      	    // write the updated config back to its file
		    if (bNeedtoSave)
		    {
		    	 indicatorConfig.setDefaultHyperlinkTemplate((HyperlinkTemplate)hyperLinkTemplateList.get(0));
			 try {
                             path = folderPath + configId +".icx";
                             indicatorConfigs.saveBinding(path, indicatorConfig);
                             Logger.info(this, "IndicatorConfig: " + configId + ", Links synchronized with OMR");
                         }
			 catch (Exception e)
			 {
			    // A failed save is logged for that config and the loop goes on with the next one.
			    Logger.error(this, "IndicatorConfig: " + configId + ", save failed", e);
			 }	
		    }
	    }
   }


    /** 
     * routine to synchronize omr links mapped in indicator
     */
    private boolean syncIndicatorLinks(DashboardContext ctx,HyperlinkTemplate hyperlinkTemplate,String configId)
    {
  
    // Returns true when the template was changed and must be saved. The resolution order is: the
    // template's own key or path; then the stored path URL, if it matches the display name and
    // link type; then a name and type search.
    if (ctx == null || hyperlinkTemplate == null)
                return false;
                   	
    String urlLinkType = hyperlinkTemplate.getLinkType();
    String urlTemplateStr = hyperlinkTemplate.getUrlTemplate();
    // Templates without a type or URL are skipped, as are "Dashboard" and "External" ones, since
    // they carry no metadata path URL.
    if (urlLinkType == null || urlLinkType.length() == 0 || urlTemplateStr == null || urlTemplateStr.length() == 0 
      || urlLinkType.equals("Dashboard") || urlLinkType.equals("External")) // external links don't have omr path urls
    {
	return false;
    }
    DashboardServices svcs = DashboardServices.getInstance();

    MetadataInterface mI = null;
    MetadataInterface mii = null;
    boolean bNeedtoSave=false;
    PathUrl pathUrl = null;
    String omr_OMRPathUrlStr = "";

    String omrType = "";
    String omrName = "";
    String omrOther = "";
    try{
	    // check if resolvable, if not, log it
	   if (urlTemplateStr.startsWith("SBIP:"))
             mI = svcs.getMetadataObjectByPath(urlTemplateStr);
	   else
	     mI = svcs.getMetadataObjectByKeyQuietly(ctx, urlTemplateStr);  	    
	    // Lookup errors are caught just below, so both a thrown error and a null result lead to
	    // the repair branch.
	    if (mI == null){
	   	// link not resolvable, try to resolve from OMRPathUrl below
		Logger.info(this, "For IndicatorModel: " + configId + ", Metadata Object for Link not found: " + urlTemplateStr);
	    } else{
              // A template beginning with "SBIP:" is looked up by path and compared by the
              // object's name; any other template is looked up by key and compared by its path URL
              // text.
              if (urlTemplateStr.startsWith("SBIP:"))
		omr_OMRPathUrlStr = mI.getName();
              else {
                pathUrl = mI .getPathUrl();
               omr_OMRPathUrlStr = pathUrl.toString();
              }
	    }
	 
	 }catch(Exception e){
	 	 Logger.info(this, "For IndicatorModel: " + configId + ", Metadata Object for Link not found: " + urlTemplateStr + ", " + e.getMessage());
	 }

	 String hyperlink_OMRPathUrl = hyperlinkTemplate.getOmrPathUrl();
	 // When the current template resolves, only the stored path URL is refreshed, and only when it
	 // differs and is non-empty.
	 if (mI != null) {
	        if (omr_OMRPathUrlStr != null && omr_OMRPathUrlStr.length() > 0 && !omr_OMRPathUrlStr.equals(hyperlink_OMRPathUrl)){
		   // update omrPathUrl
		   hyperlinkTemplate.setOmrPathUrl(omr_OMRPathUrlStr);
		   bNeedtoSave=true;
	        }           
	        return bNeedtoSave;		
	 }
	 else {
    	     // omr link not found, we need to resolve it.
    	     // the omrPathUrl may not exist, or the stored paths may be stale

	     String linkDisplayName = hyperlinkTemplate.getLinkDisplayName();

	     // With neither a stored path URL nor a display name there is nothing to search by, so the
	     // template is left as it is.
	     if (hyperlink_OMRPathUrl == null && linkDisplayName == null) {
	             Logger.error(this, "For IndicatorConfig: " + configId + ", no omr path url or display Name available for: " + urlTemplateStr);
	      	     return false;
	     }

    	     List miList = null;

    	     try {
	       mii = null;
	       try {	
		if (hyperlink_OMRPathUrl != null && hyperlink_OMRPathUrl.length() > 0)
	            mii = svcs.getMetadataObjectByPath(hyperlink_OMRPathUrl);

		 // Verify that it's the same meta as the linkDisplayName stored
		 if (mii != null && ((linkDisplayName != null && !linkDisplayName.equals(mii.getName())) || !mii.getEntityKey().startsWith(urlLinkType))) {
			Logger.info(this, "IndicatorConfig OMRPathUrl: " + hyperlink_OMRPathUrl + " not used because it does not match the linkDisplayName: " + linkDisplayName + " or linkType: " + urlLinkType + " .");
			mii = null;
		 }
	       }
	       catch (Exception e) { }

	       if (mii == null) // hyperlink_OMPPathUrl does not resolve, try linkDisplayName and  urlLinkType match
	       {
		 // get link from OMR list
		 omrType = urlLinkType;
		 omrName = linkDisplayName;
		 omrOther = "";
		 // Maps the link type to the metadata type and extra condition used in the search. For
		 // example, "Report" searches type "Transformation" with " AND @TransformRole='Report'".
		 // For "StoredProcessWebApp" the search name is the stored path URL instead of the display
		 // name.
		 if (urlLinkType.equals("StoredProcessWebApp")){
			omrType = "Transformation";
			omrName = hyperlink_OMRPathUrl;
			omrOther = " AND @TransformRole='StoredProcess'";
		 }
		 else if (urlLinkType.equals("Channel")) 
			omrType = "ITChannel"; 
	         else if (urlLinkType.equals("BriefInformationMap")) {
			omrType = "Transformation";
			omrOther = " AND @TransformRole='InformationMap'";
	         }
	         else if (urlLinkType.equals("Portlet"))  
			omrType = "PSPortlet"; 
	         else if (urlLinkType.equals("Report")){
			omrType = "Transformation";
			omrOther = " AND @TransformRole='Report'";
                 }
	         else if (urlLinkType.equals("StoredProcess")){
			omrType = "ClassifierMap";
			omrOther = " AND @TransformRole='StoredProcess'";
	         }
	         else if (urlLinkType.equals("PortalPage"))  
			omrType = "PSPortalPage"; 
	         else if (urlLinkType.equals("Link")){
			omrType = "Document";
			omrOther = " AND @TextRole='Portal Link'";
	         } 
	         miList = svcs.getMetadataObjectsByNameandType(ctx, omrName, omrType, omrOther);
           	 // null from the search ends the sync with false. An empty list leaves mii null and is
           	 // logged below.
           	 if (miList == null) {
	 
	    	 // unable to find an omrObject that maps
	         Logger.error(this, "For IndicatorConfig: " + configId + " unable to locate a "
			       + "suitable OMR object with a " + "name: " + omrName + " and type: " + omrType
			       + " for Link: " + linkDisplayName + " : " + urlLinkType + 
			        " to update HyperLinkTemplate entityKey referenced by: " + urlTemplateStr);
	    	    return false;
	   }

	   mii = null;
	   if (miList.size() > 0)
	   	mii = (MetadataInterface)miList.get(0);
	   // With several matches the first is used and a warning is logged.
	   if (miList.size() > 1) {
		Logger.warn(this, "For IndicatorConfig: " + configId + ", multiple Links found with "
			    + "same name: " + omrName + " and type: " + omrType + ", to replace " + urlTemplateStr +
			     " for " +  linkDisplayName + " : " + urlLinkType);
	   }
	 }

     if (mii != null)
     {
	    // save omrPathUrl
	    pathUrl = mii.getPathUrl();
             omr_OMRPathUrlStr = pathUrl.toString();
    	    String newEntityKey = ""; 
		// A "StoredProcessWebApp" template gets the path URL as its URL template and the object's
		// name as its stored path URL. Other types get the UTF-8 URL-encoded entity key and the
		// path URL.
		if (urlLinkType.equals("StoredProcessWebApp")){
			newEntityKey = omr_OMRPathUrlStr;
    			hyperlinkTemplate.setUrlTemplate(omr_OMRPathUrlStr);
			hyperlinkTemplate.setOmrPathUrl(mii.getName()); // save path name for StoredProcessWebApp        
         	}
		else {
		        newEntityKey = DashboardUtil.urlEncodeUtf8(mii.getEntityKey());
    			hyperlinkTemplate.setUrlTemplate(newEntityKey);
			hyperlinkTemplate.setOmrPathUrl(omr_OMRPathUrlStr); // save PathURL        
		} 
				
 		bNeedtoSave=true;
     }else {
    	    Logger.error(this, "For IndicatorConfig: " + configId + " unable to locate a "
			    + "suitable OMR object with a " + "name: " + omrName + " and type: " + omrType
				     + " for Link: " + linkDisplayName + " : " + urlLinkType +
				     " to update HyperLinkTemplate entityKey referenced by: " + urlTemplateStr);
      }
 	}
	catch(Exception e){
	       // Errors in the repair branch are logged and the change flag is returned as it stood.
	       Logger.error(this, e.getMessage(), e);
	}
	return bNeedtoSave;
     }
  }

      /**
   * getEmailTemplates returns a Collection of emailTemplates associated with
   * a given IndicatorConfig. This instance, may be retrieved based on the
   * type of the viewDefinition.
   *
   * @param ctx DashboardContext
   * @param indicatorConfigId id of an indicator config
   * @param store store for the indicator config
   * @return Collection of EmailTemplates
   */
  /**
   * getEmailTemplatea returns an emailTemplate for a give template ID.
   *
   * @param templateId emailTemplate id string
   * @return emailTemplate if exists , null otherwise
   */
  public EmailTemplate getEmailTemplate(String templateId)
  {
      // The first root holding a bindable template wins and records that root as its path. A bind
      // error is logged and the search moves on to the next root, unlike view definitions, where
      // it stops.
      EmailTemplate emailTemplate = null;
      for (int i = 0; i < emailTemplateDirStrs.size(); i++)
      {
          String baseDir = (String) emailTemplateDirStrs.get(i);
          String path = baseDir + templateId + ".etx";
          if (!isPathInDir(baseDir, path))
              continue;
          try
          {
              emailTemplate = (EmailTemplate)
                      emailTemplates.getBindingByPath(path);
              if (emailTemplate != null)
              {
                  emailTemplate.setPath(baseDir);
                  return emailTemplate;
              }
          }
          catch (XMLBindFactoryException e)
          {
              Logger.log(this, e);
          }
      }
      return emailTemplate;
  }

    /**
     * Lazily created under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized IndicatorManager getInstance()
    {
	if (singleton == null)
	{
	  singleton = new IndicatorManager();
	}
	return singleton;
    }
}
