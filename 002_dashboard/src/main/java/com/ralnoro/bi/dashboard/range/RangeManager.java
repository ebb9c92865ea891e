package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The range manager singleton.
 *
 */
public class RangeManager extends AbstractDashboardFrameworkManager {  
  
  /**
   * Manages the gauge appearance and range definition stores; the instance comes from the Spring
   * context and is not constructed directly.
   */
  private static Logger logger = Logger.getLogger(RangeManager.class);
  private static final String PATH_RANGEDEF_CONFIG = "rangeDefs";
  private static final String PATH_GAUGEDEF_CONFIG = "gaugeDefs";
  
  @Deprecated
  private List<String> gaugeDefDirStrs = null;
  @Deprecated
  private List<String> rangeDefDirStrs = null;
  private LocalStore gaugeDefs;
  private LocalStore rangeDefs;

  public void setGaugeDefinitionsStore(LocalStore store) {
    this.gaugeDefs = store;
  }

  public void setRangeDefinitionsStore(LocalStore store) {
    this.rangeDefs = store;
  }
  
  /**
   * Initialize the range manager.
   *
   * @throws Exception
   */
  public void init() throws Exception {
    logger.info("Initializing range manager.");
    
    // Calculate our search order and load the paths from their config files
    List<String> dirs = DashboardUtil.getSearchOrder(appConfig.getConfigSystemFolder());
    gaugeDefDirStrs = DashboardUtil.getDirStrs(PATH_GAUGEDEF_CONFIG, dirs);
    rangeDefDirStrs = DashboardUtil.getDirStrs(PATH_RANGEDEF_CONFIG, dirs);
    
    // Initialize the stores.
    this.gaugeDefs.setObjectClass(GaugeAppearanceDef.class);
    this.gaugeDefs.init();
    this.rangeDefs.setObjectClass(RangeDefinition.class);
    this.rangeDefs.init();
    
    logger.info("Range manager has been initialized.");
  }
  
  /**
   * Get the RangeManager instance.
   *
   * @return the instance of the RangeManager
   */
  public synchronized static RangeManager getInstance() {
    // Lookup by bean name; synchronizing here only serializes the lookup and does not make the
    // manager's state thread-safe.
    return (RangeManager) SpringApplicationContext.getBean("rangeManager");
  }
  
  /**
   * This method returns a list of all gauge appearance definitions of
   * the context.
   *
   * @param ctx The context object
   * 
   * @return a list of GaugeAppearanceDef objects
   */
  public List<GaugeAppearanceDef> getGaugeDefs(DashboardContext ctx) {
    try {
    	// Any store failure is logged only at debug level and returned as null, so callers must
    	// handle a null list.
    	return (List<GaugeAppearanceDef>)this.gaugeDefs.getObjects(ctx, false);
    } catch(Exception e) {
      logger.debug("Exception occurred in getGaugeDefs.", e);
    }
    return null;
  }
  

  /**
   * This method returns the gauge appearance definition at the
   * given location.
   *
   * @param ctx The context object
   * @param path The location of the gauge appearance definition
   * 
   * @return the GaugeAppearanceDef object, or null if not found
   */
  public GaugeAppearanceDef getGaugeDef(DashboardContext ctx, ObjectLocation path) {
    if (path == null) {
      return null;
    }
    GaugeAppearanceDef gad = null;
    try {
      // A store failure is silently treated the same as not found.
      gad = (GaugeAppearanceDef)this.gaugeDefs.getObject(ctx, path);
    } catch(LocalStoreException e) {
    }
    return gad;
  }
  

  /**
   * This method returns a list of all RangeDefinition objects 
   * from the range definition store.
   *
   * <p>
   * Returned RangeDefinition objects are inflated with intervals.
   *
   * @param ctx The DashboardContext object
   * 
   * @return a sorted list of RangeDefinition objects, or null
   */
  public List<RangeDefinition> getRangeDefs(DashboardContext ctx) {
    return getRangeDefs(ctx, false);
  }
  
  /**
   * This method returns a list of all RangeDefinition objects 
   * from the range definition store.
   *
   * <p> 
   * Returned RangeDefinition objects are inflated with intervals.
   *
   * @param ctx The context object
   * @param toEdit If true, looks at the editable version of metadata objects
   * 
   * @return a list of RangeDefinition objects
   */
  public List<RangeDefinition> getRangeDefs(DashboardContext ctx, boolean toEdit) {
    List<RangeDefinition> ranges = null;
    if (ctx != null) {
      try {
        // Every definition gets its parent links set before sorting, so intervals in the returned
        // list always refer back to their definition.
        List<RangeDefinition> unsortedList = (List<RangeDefinition>) this.rangeDefs.getObjects(ctx, toEdit);
        if (unsortedList != null) {
          for (RangeDefinition rangeDef : unsortedList) {
            fixRange(rangeDef);
          }
          // The sort uses the caller's locale, so the same data can come back in a different order
          // for different users.
          ranges = (List<RangeDefinition>) DashboardUtil.sortByLocalizedName( unsortedList, ctx.getLocale() );
        }
      } catch(Exception e) {
        logger.debug("Exception occurred in getRangeDefs.", e);
        return null;
      }      
    }
    return ranges;
  }
  
  /**
   * This method returns the specified RangeDefinition
   * from the metadata repository.
   * 
   * <p>
   * Returned RangeDefinition objects are inflated with intervals.
   * 
   * @param location The metadata location of the range definition; Either pathname (file store) or metadata uri (mrs store)
   *
   * @return the RangeDefinition object
   */
  public RangeDefinition getRangeDef( DashboardContext ctx, ObjectLocation location) {
    return getRangeDef(ctx, location, false);
  }  
    
  /**
   * This method returns the specified RangeDefinition from the metadata repository.
   * 
   * <p>
   * Returned RangeDefinition objects are inflated with intervals.
   * 
   * @param location The metadata location of the RangeDefinition;  Either pathname (file store) or metadata uri (mrs store)
   * @param toEdit If true, looks at the editable version of metadata objects
   *
   * @return the RangeDefinition object
   */
  public RangeDefinition getRangeDef( DashboardContext ctx, ObjectLocation location, boolean toEdit ) {
    RangeDefinition rangeDef = null;

    try {
      rangeDef = (RangeDefinition) this.rangeDefs.getObject(ctx, location, toEdit);
      // A null result from the store is fine here, because fixRange ignores null.
      fixRange(rangeDef);
    } catch (LocalStoreException soe) {
    }

    return rangeDef;
  }
  
  
  /**
   * Saves a RangeDefinition object and it's Interval objects.
   * 
   * @param rangeDef the range def to save
   * @param ctx the dashboard context
   * @return The newly created object or the saved object (which may be identical to the newly create object).
   * @throws RangeSaveException
   */
  public RangeDefinition saveRangeDef(DashboardContext ctx, RangeDefinition rangeDef) throws RangeSaveException, DuplicateNameException {
    return saveRangeDef(ctx, rangeDef, null);
  }
  
  /**
   * Saves a RangeDefinition object and it's Interval objects.
   * 
   * @param rangeDef the range def to save
   * @param ctx the dashboard context
   * @param location Stores the range def at the specified location or determines where to save it; Determined by the implementation class.
   * @return The newly created object or the saved object (which may be identical to the newly create object).
   * @throws RangeSaveException
   */ 
  public RangeDefinition saveRangeDef(DashboardContext ctx, RangeDefinition rangeDef, ObjectLocation location) throws RangeSaveException, DuplicateNameException {
    logger.debug("Saving RangeDefinition");
    
    if (rangeDef == null) {
      throw new RangeSaveException("Can't save null RangeDefinition");
    }
    
    try {
      // Set the server language, country and variant
      Locale locale = Locale.getDefault();
      if (locale != null) {
        rangeDef.setServerLanguage(locale.getLanguage());
        rangeDef.setServerCountry(locale.getCountry());
        rangeDef.setServerVariant(locale.getVariant());
      }
      return (RangeDefinition) this.rangeDefs.saveObject(ctx, rangeDef, location);
    } catch(LocalStoreException e) {
      throw new RangeSaveException("RangeSaveException: " + e.getMessage(),e);
    }
  }
  
  /**
   * Need to set the rangeDefinition property on each interval
   * 
   * @param rangeDef
   */
  private void fixRange(RangeDefinition rangeDef) {
    
    // Interval objects do not keep a link to their parent after loading, so every read path must
    // re-establish it before returning a definition.
    if (rangeDef != null) {
      // Going through getIntervals also renumbers the interval indexes as a side effect.
      List<Interval> intervals = rangeDef.getIntervals();
      
      if (intervals == null) { 
      	return;
      }
      
      Iterator<Interval> iItor = intervals.iterator();
      while (iItor.hasNext()) {
        Interval interval = iItor.next();
        interval.setParentRangeDef(rangeDef);
      }
    }
  }
  
  /**
   * This method gets a list of range definitions from the metadata repository whose 
   * updated date is on or after the specified date.
   * 
   * <p>
   * If date is null will return all range definitions in the metadata repository.
   * This might be an expensive operation.
   * 
   * @param ctx the Dashboard Context
   * @param date the date to filter the search by
   * 
   * @return a list of RangeDefinition objects
   */
  public List<RangeDefinition> searchRangeDefsFilteredByDate(DashboardContext ctx, Date date) {
    
    if (ctx == null) {
      return null;
    }
    
    try {
      List<RangeDefinition> unsortedList = null;
      
      if (date == null) {
        // Return all records 
        // (Note that this could be an expensive operation)
        unsortedList = (List<RangeDefinition>)this.rangeDefs.searchObjects(ctx, null, null, null);
      } else {

        String dateStr = DashboardUtil.formatDateForMetadataSearch(date);
        
        // search on updated date of the range definition
        unsortedList = (List<RangeDefinition>)this.rangeDefs.searchObjects(ctx, "@MetadataUpdated>="+dateStr, LocalStore.SEARCH_OPERATOR.GE, LocalStore.SEARCH_CRITERIA.PROPERTY);
      
      }
      
      if (unsortedList != null) {
        for (RangeDefinition rangeDef : unsortedList) {
          fixRange(rangeDef);
        }
      }
      return unsortedList;
      
    } catch (Exception e) {
      logger.debug("Exception occurred in searchRangeDefsFilteredByDate", e);
      return null;
    }
  }
  
  /**
   * This method returns the specified RangeDefinition
   * from the metadata repository.
   * 
   * <p>
   * Returned RangeDefinition objects are inflated with intervals.
   * 
   * @param id the id of the RangeDefinition
   *
   * @return the RangeDefinition object
   */
  @Deprecated
  public RangeDefinition getRangeDef( String id, DashboardContext ctx ) {
    return getRangeDef( id, ctx, false );
  }  
    
  /**
   * This method returns the specified RangeDefinition from the metadata repository.
   * 
   * <p>
   * Returned RangeDefinition objects are inflated with intervals.
   * 
   * @param id the id of the RangeDefinition
   * @param toEdit If true, looks at the editable version of metadata objects
   *
   * @return the RangeDefinition object
   */
  @Deprecated
  public RangeDefinition getRangeDef( String id, DashboardContext ctx, boolean toEdit ) {
    
    if (id == null) {
      return null;
    }
    
    RangeDefinition rangeDef = loadRangeDef(ctx, id, toEdit);
    
    if (rangeDef == null) {
      return null;
    }
    
    fixRange(rangeDef);
    
    return rangeDef;
  }
  
  /**
   * gets the distinct gauge codes in use by the gauge definitions on the server
   * @param ctx
   * @return a list containing the gauge codes
   */
  public List getDistinctGaugeCodes(DashboardContext ctx)
  {
    ArrayList distinctGaugeCodes = new ArrayList();
    List gDefs = getGaugeDefs(ctx);
    if (gDefs == null)
    {
      return distinctGaugeCodes;
    }
    Iterator itor = gDefs.iterator();
    while (itor.hasNext())
    {
      GaugeAppearanceDef def = (GaugeAppearanceDef)itor.next();
      if (def == null)
      {
        continue;
      }
      // A gauge definition with a null code list would throw NullPointerException here.
      List codes = def.getCodes();
      Iterator codesItor = codes.iterator();
      while (codesItor.hasNext())
      {
        String code = (String)codesItor.next();
        // Uses a linear contains on a list, so first-seen order is kept at a quadratic cost.
        if (!distinctGaugeCodes.contains(code))
        {
          distinctGaugeCodes.add(code);
        }
      }
    } 
    return distinctGaugeCodes;
  }
  
  /**
   * retrieves unique gauge type codes as values
   * in the hashmap and unique gauge type names (corresponding i18n resource bundle value) as the
   * hashmap keys
   * @param ctx
   * @return a map from gauge type name to gauge type code
   */
  public HashMap getDistinctGaugeTypeCodes(DashboardContext ctx)
  {
    return getDistinctGaugeTypeCodes(ctx, Locale.getDefault());
  }
  
  /**
   * retrieves the distinct gauge type codes that are in use by the gauge defs on the server
   * as values in the HashMap, and the localized, user friendly gauge type resource
   * bundle values (as defined by the locale parameter) as the hashmap keys
   */
  public HashMap getDistinctGaugeTypeCodes(DashboardContext ctx, Locale locale)
  {
    HashMap distinctGaugeTypes = new HashMap();
    List gDefs = getGaugeDefs(ctx);
    if (gDefs == null)
    {
      return distinctGaugeTypes;
    }
    Iterator itor = gDefs.iterator();
    while (itor.hasNext())
    {
      GaugeAppearanceDef def = (GaugeAppearanceDef)itor.next();
      if (def != null)
      {
        // check for duplicates (just to be safe)
        String typeCode = def.getTypeCode();
        // Duplicates are checked on the type code, but the map key is the localized text; two
        // codes that share the same text, or a code whose text equals another code, overwrite each
        // other.
        if (!distinctGaugeTypes.containsKey(typeCode))
        {
          // get a localized friendly name for the gauge type
          String text = RB.getStringResource("gaugedef.type." + typeCode + ".txt", locale);
          // If the resource bundle has no entry for the type, the raw code is used as its display
          // name.
          if (text == null)
          {
            text = typeCode;
          }
          distinctGaugeTypes.put(text, typeCode);
        }
      }
    }
    return distinctGaugeTypes;
  }

  /**
   * gets the list of gauge defs by the gauge type code
   * @param ctx
   * @return the list of gauge defs
   */
  public List getGaugeDefsByTypeCode(DashboardContext ctx, String typeCode)
  {
    ArrayList retDefs = new ArrayList();
    List gDefs = getGaugeDefs(ctx);
    if (gDefs == null)
    {
      return retDefs;
    }
    Iterator itor = gDefs.iterator();
    while (itor.hasNext())
    {
      GaugeAppearanceDef def = (GaugeAppearanceDef)itor.next();
      // A null typeCode throws NullPointerException here; the comparison ignores case.
      if ((def != null) && typeCode.equalsIgnoreCase(def.getTypeCode()))
      {
        retDefs.add(def);
      }
    } 
    return retDefs;
  }
  
  /**
   * Deletes a GaugeAppearanceDef object
   * 
   * @param ctx
   * @param gaugeDef
   * @throws RangeSaveException
   */
  public void deleteGaugeDef(DashboardContext ctx, GaugeAppearanceDef gaugeDef) throws RangeSaveException {
  	
  	try {
      // This exception is thrown inside the try block, so it is caught and wrapped again below
      // with a prefixed message and no cause.
      if (gaugeDef == null) {
        throw new RangeSaveException("Can't delete null GaugeAppearanceDef");
      }
      
      this.gaugeDefs.deleteObject(ctx, gaugeDef);
      
  	} catch (Exception e) {
  		throw new RangeSaveException("Can't delete GaugeAppearanceDef: " + e.getMessage());
  	}
  }
  
  /**
   * Deletes a RangeDefinition object
   * 
   * @param ctx
   * @param rangeDef
   * @throws RangeSaveException
   */
  public void deleteRangeDef(DashboardContext ctx, RangeDefinition rangeDef) throws RangeSaveException {
  	
  	try {
      if (rangeDef == null) {
        throw new RangeSaveException("Can't delete null RangeDefinition");
      }
      
      this.rangeDefs.deleteObject(ctx, rangeDef);
      
  	} catch (Exception e) {
  		throw new RangeSaveException("Can't delete RangeDefinition: " + e.getMessage());
  	}
  }
  
  /**
   * saves the gauge appearance def
   * @param gaugeDef
   * @throws RangeSaveException
   */
  public void saveGaugeAppearanceDef(GaugeAppearanceDef gaugeDef,DashboardContext ctx)
      throws RangeSaveException
  {
    if (gaugeDef == null)
    {
      throw new RangeSaveException("Can't save null GaugeAppearanceDef");
    }
    try
    {
      List defs = getGaugeDefs(ctx);
      // Names are compared using the caller's locale; a duplicate surfaces as RangeSaveException
      // because every exception is wrapped.
      checkForDuplicateName(defs, gaugeDef, ctx.getLocale());
      this.gaugeDefs.saveObject(ctx, gaugeDef);
    }
    catch (Exception e)
    {
      throw new RangeSaveException("RangeSaveException: " + e.getMessage(), e);
    }

  }

  /**
   * saves the range definition
   * @param rangeDef
   * @throws RangeSaveException
   * @deprecated Replaced with saveRangeDef
   */
  @Deprecated
  public void saveRangeDefinition(RangeDefinition rangeDef,DashboardContext ctx) throws RangeSaveException, DuplicateNameException
  {
    if (rangeDef == null) { throw new RangeSaveException("Can't save null RangeDefinition"); }
    try
    {
      List defs = getRangeDefs(ctx);
      checkForDuplicateName(defs, rangeDef, ctx.getLocale());
      // A DuplicateNameException from the name check passes through unwrapped, because only
      // LocalStoreException is caught.
      this.rangeDefs.saveObject(ctx, rangeDef, (ObjectLocation) null);
    }
    catch (LocalStoreException e)
    {
      throw new RangeSaveException("RangeSaveException: " + e.getMessage(), e);
    }
  }

  /**
   * This method loads a gauge definition with the given name
   * from local store. Null is returned if the GaugeDefinition
   * is not found in any store.
   *
   * @param ctx the dashboard context
   * @param id The id (name) of the gauge definition to be loaded
   * @return the GaugeAppearanceDef object loaded
   */
  private GaugeAppearanceDef loadGaugeDef( DashboardContext ctx, String id ) {
    GaugeAppearanceDef thisDef = null;
    
    try{
      // The loop repeats the same path-based lookup once for each configured directory.
      for (int i=0; i<this.gaugeDefDirStrs.size(); i++) {
        thisDef = (GaugeAppearanceDef)this.gaugeDefs.getObject(ctx, ObjectLocation.fromPath(id));
        if (thisDef != null) {
          break;
        }
      }
    } catch(LocalStoreException e) {
      logger.warn(e);
      return null;
    }
    
    return thisDef;
  }


  /**
   * This method loads a range definition with the given name
   * from local store. Null is returned if the RangeDefinition
   * is not found in any store.
   *
   * @param ctx the dashboard context
   * @param id The id (name) of the range definition to be loaded
   * @return the RangeDefinition loaded
   */
  private RangeDefinition loadRangeDef( DashboardContext ctx, String id, boolean toEdit ) {
    String baseDir;
    String path; 
    RangeDefinition thisDef = null;
    Object obj = null;
    
    try {
      for (int i=0; i<this.rangeDefDirStrs.size(); i++) {
        baseDir = this.rangeDefDirStrs.get(i);
        // Candidate files are tried in search order as directory plus id plus ".rdx", and the
        // first one found wins.
        path = baseDir + id + ".rdx";
        logger.debug("Loading RangeDef: " + path);
        obj = this.rangeDefs.getObject(ctx, path, toEdit);
        thisDef = (RangeDefinition) this.rangeDefs.getObject(ctx, path, toEdit);
        if (thisDef != null) {
          break;
        }
      }
    } catch(LocalStoreException e) {
      // A store error in any directory stops the search and returns null instead of trying the
      // next directory.
      logger.warn(e);
      return null;
    }
    return thisDef;
  }
  
  /**
   * This method returns a list of valid id's in all of the search
   * locations for gdx files.
   *
   * @return A list of id's
   */
  public List getGaugeDefIdList() {
    // Ids are collected from the configured directories, not from the store, so this depends on
    // init having run first.
    return DashboardUtil.getIdList(this.gaugeDefDirStrs, "gdx");
  }
  
  /**
   * This method returns a list of valid id's in all of the search
   * locations for rdx files. If the list is not empty, the range
   * definitions have been built.
   *
   * @return A list of id's
   */
  public List getRangeDefIdList() {
    return DashboardUtil.getIdList(this.rangeDefDirStrs, "rdx");
  }
  
  /**
   * This method returns true when the all of the search locations
   * specified in the range manager configuration file do not contain
   * any rdx files, implying that range definitions have not been built.
   *
   * @return true or false
   */
  public boolean isRangeDefsEmpty() {
    return DashboardUtil.isEmpty(this.rangeDefDirStrs, "rdx");
  }
  
}
