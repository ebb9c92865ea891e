package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.param.DashboardParamSet;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.Range;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

/**
 * IndicatorConfig : this class abstracts the details of configuration data for Indicator.
 */
public class IndicatorConfig extends DashboardFrameworkEntity {

    // size info
	 private Integer mainAreaWidth = null;
	 private Integer mainAreaHeight = null;

    // config data

	 private String defId = null;
	 
	 private String store = null;
	 private String storePrincipal = null;
	 	 
	 private IndicatorDefinition indicatorDef = null;
     
     //inherited config whose settings are used where this config may not override them, default parent is NULL
     private IndicatorConfig parentIndicatorConfig = null;

	 private HyperlinkTemplate hyperlinkTemplate = null;
	 
	 private String sortByRange = null;
	 	 
	 private ArrayList ranges = new ArrayList();
	 private ArrayList alertConfigs = null;

	 //VARIABLE TO DENOTE IF ALERTS NEED TO BE SYNCED TO THE BACK-END
	 private Boolean alertSyncNeeded = new Boolean(false);
     
	 //VARIABLE TO SPECIFY WHETHER DEFAULT SIZE OF INDICATORS SHOULD BE USED INSTEAD
	 private Boolean useDefaultSize = new Boolean(false);

     private String userName = null;

	public IndicatorConfig() {
		super();
		Logger.debug(this,"indicatorConfig constructor");
	}
	
    /**
     *  setter method for the user name associated with this config
     */
	public void setUserName(String userName) {
		this.userName = userName;
	}

    /**
     *  getter method for the user name associated with this config
     */
	public String getUserName() {
		return userName;
	}

    /**
     *  setter method for the ranges associated with this config
     */
	public void setRanges(ArrayList ranges) {
		this.ranges = ranges;
	}

    /**
     *  getter method for the ranges associated with this config
     */
	public ArrayList getRanges() {
		return ranges;
	}

     public void setAlertConfigs(ArrayList alertConfigs) {
         this.alertConfigs = alertConfigs;
     }

     public ArrayList getAlertConfigs() {
         return this.alertConfigs;
     }
    /**
     *  setter method for the parent config
     */
    public void setParentIndicatorConfig(IndicatorConfig parentConfig){
    	parentIndicatorConfig = parentConfig;
    }

    /**
     *  getter method for the parentconfig
     */
    public IndicatorConfig getParentIndicatorConfig(){
    	return parentIndicatorConfig;
    }
    

    /**
     *  setter method for the indicatorDefinition associated with this config
     */
	public void setIndicatorDefinition(IndicatorDefinition def) {
		indicatorDef = def;
	}

    /**
     *  getter method for the indicatorDefinition associated with this config
     */
	public IndicatorDefinition getIndicatorDefinition() {
		return indicatorDef;
	}

	/**
	 * <p>This method returns the list of ranges for this config.  Depending on the edit permissions for gauge appearance
	 * and data point sort, this method will resolve the various preferences included in this configuration or it
	 * will return the preferences specified by the inherited configurations.</p>
	 * 
	 * @param ctx the current DashboardContext
	 * @return an <code>ArrayList</code> containing the ranges to be used to display this indicator
	 */
	public ArrayList getRanges(DashboardContext ctx) {
		//if no indicator definition or the user does not need to load ranges from a parent config, return the local ranges.
		if (indicatorDef == null || indicatorDef.getUserCanEditConfigGaugeAppearance() || indicatorDef.getUserCanSortConfig()) return getRangesLocal(ctx);

		// When the definition locks both gauge appearance and sorting, ranges come from the parent
		// config, so edits stored locally are ignored.
		if (parentIndicatorConfig != null) {
			return parentIndicatorConfig.getRanges(ctx);
		} else if (isGlobalIndicatorConfig()) {
			// The global config is the root of the inheritance chain, so it keeps its own ranges
			// even when edits are locked.
			return getRangesLocal(ctx);
		}
		// A non-global config with no parent and locked gauge appearance and sorting has no ranges
		// to show, and callers must handle null.
		return null;
	}
	
	/**
	 * <p>This method returns the list of ranges for this config.  If there is an inherited configuration, this method 
	 * will copy certain preferences for each range listed in the parent configuration and retain others.</p>
	 * 
	 * <p>NOTE: This takes care of all RangeBinding resolution, don't do that in getRanges!</p>
	 * 
	 * @param ctx the current DashboardContext
	 * @return an <code>ArrayList</code> containing the ranges to be used to display this indicator
	 */
	private ArrayList getRangesLocal(DashboardContext ctx) {
		// Merging needs both a definition, to read the permission flags, and a parent, to supply
		// the list of ranges.
		if (indicatorDef != null && parentIndicatorConfig != null) {
			//load parent ranges list
			ArrayList parentRanges = parentIndicatorConfig.getRanges(ctx);
			//init return list
			ArrayList localRanges = new ArrayList();
			if (parentRanges != null) {
				for (int i = 0; i < parentRanges.size(); i++) {
					Range parentRange = (Range)parentRanges.get(i);
					//try to find a range from the parent ranges in the list of local ranges
					Range localRange = getRange(parentRange.getId(), ranges, ctx);
					if (localRange == null) {
						//copy the range from the parent
						localRange = new Range(parentRange);
					}
					//set range def id
					localRange.setRangeDefId(parentRange.getRangeDefId());
					//tack on scope
					localRange.setScope(parentRange.getScope());
					//tack on target
					localRange.setTarget(parentRange.getTarget());
					//tack on secondary target
					localRange.setSecondaryTarget(parentRange.getSecondaryTarget());
					//set gauge preferences for this range if user is not allowed to edit appearance
					if (!indicatorDef.getUserCanEditConfigGaugeAppearance()) {
						// Gauge appearance always follows the parent when the user cannot edit it,
						// so any stored local appearance is replaced.
						localRange.setDynamicGaugePreferences(parentRange.getDynamicGaugePreferences());
						localRange.setGaugeDefId(parentRange.getGaugeDefId());
					}
					//copy sort by direction from the parent if user is not allowed to edit sort direction
					if (!indicatorDef.getUserCanSortConfig()) {
						localRange.setSortDirection(parentRange.getSortDirection());
					}
					//tack the range onto the list
					localRanges.add(localRange);
				}
			}
			//set the ranges
			ranges = localRanges;
		}		
    	//run each range through resolveRange to get binding resolution
    	if (ranges != null){
            // Every range is resolved again on each call. Callers further up, like getRange(int),
            // may resolve the same range a second time.
            Iterator itor = ranges.iterator();
            while(itor.hasNext()){
        		Range range = (Range) itor.next();
        		range.resolveRange(ctx);
        	}
		} 
		return ranges;
	}

    /*
     *  this method returns one of the ranges associated with this config.  
     *  The parameter, indx, is the index which is to be used to find the range.  The second parameter is the
	 *  current DashboardContext.
     */
	public Range getRange(int indx, DashboardContext ctx) {
			ArrayList activeRanges = getRanges(ctx);
			if (activeRanges == null) { 
				return null;
			}
        	// Negative indexes are not checked here, so get() throws for them.
        	if (indx >= activeRanges.size()) return null;
        	Range range = (Range) activeRanges.get(indx);
    		range.resolveRange(ctx);
        	return range;
	}
	
    /*
     *  this method returns one of the ranges associated with this config.  
     *  The parameter, rangeId, is the id which is to be used to find the range.  The second parameter is the
	 *  current DashboardContext.
     */
  	public Range getRange(String rangeId, DashboardContext ctx) {
  		// This searches the inherited or merged list from getRanges(ctx), not the raw field.
  		return getRange(rangeId, getRanges(ctx), ctx);
  	}


	/**
	 * Returns the first range whose id matches, resolved against ctx. It returns null if the list
	 * or id is null or nothing matches, and null entries are skipped.
	 */
	private Range getRange(String rangeId, ArrayList activeRanges, DashboardContext ctx){
		if (activeRanges == null || rangeId == null) {
			return null;
		}
		Iterator itor = activeRanges.iterator();
		Range range = null;
		while(itor.hasNext()){
			Range someRange = (Range) itor.next();
			if (someRange != null && rangeId.equals(someRange.getId())){
    			range = someRange;
			range.resolveRange(ctx);
			break;
		}
		}
		return range;
	}
	
	/**
	 * <p>sets the gauge ranges associated with this config, overwriting the current ones</p>
	 * 
	 * @param rs the ranges to be set
	 */
  	public void setRanges(ArrayList rs,DashboardContext ctx) {
  		// The one-argument-list overload always forces replacement, so no intervals are carried
  		// over.
  		setRanges(rs, true, ctx);
  	}

	/**
	 * <p>sets the gauge ranges associated with this config</p>
	 * 
	 * @param newRanges the ranges to be set
	 * @param force whether to force the override when setting the ranges
	 */
	public synchronized void setRanges(ArrayList newRanges, boolean force, DashboardContext ctx){
		if (force){
			this.ranges = newRanges;			
		} else {
	        for (int i=0; newRanges != null && i<newRanges.size(); i++){
    	     	Range rs = (Range) newRanges.get(i);
        	 	String rangeId = rs.getId();
     	     	// This looks up the currently active ranges, which may be inherited, so old
     	     	// intervals can come from the parent's ranges.
     	     	Range oldRs = getRange(rangeId, getRanges(ctx), ctx);
        	 	if (oldRs != null){
        	 		//overwrite intervals of old range with intervals of new range
					oldRs.setIntervals(rs.getIntervals(ctx), false, ctx);
					// The caller's list is changed in place: a matched new range is replaced by
					// the old object, which now holds the new intervals.
					newRanges.set(i, oldRs);
        	 	}
    	    }
			this.ranges = newRanges;
		}
	}
	
	/**
	 * Sets the property store
	 * <p>"global" denotes the global config</p>
	 */
	public void setStore(String store) {
		this.store= store;
	}
	/**
	 * getter property store
	 * <p>"global" denotes the global config</p>
	 */
	public String getStore() {
		return this.store;
	}	

	/**
	 * Sets the property storePrincipal
	 */
	public void setStorePrincipal(String storePrincipal) {
		this.storePrincipal= storePrincipal;
	}

	/**
	 * Getter property storePrincipal
	 */
	public String getStorePrincipal() {
		return this.storePrincipal;
	}	
	
	/**
	 * Sets the property defId		
	 */
	public void setIndicatorDefId(String defId) {
		this.defId = defId;
	}
	/**
	 * getter property defId		
	 */
	public String getIndicatorDefId() {		
		return defId;
	}
	
	public IndicatorModelConfig getModelConfig(){
		// This throws if no definition is set, unlike getIndicatorViewDefinition().
		return indicatorDef.getModelConfig();
	}
	
	public Integer getWidth(){
		// Width follows the same inheritance as ranges: when size is locked it comes from the
		// parent, a non-global orphan gets null, and the global config uses its own value.
		if (indicatorDef != null && !indicatorDef.getUserCanEditConfigSize()){
			if (parentIndicatorConfig != null){
				return parentIndicatorConfig.getWidth();
			} else if (!isGlobalIndicatorConfig()){
				return null;
			}
		}
		if (mainAreaWidth == null) {
			IndicatorViewDefinition iVD = getIndicatorViewDefinition();
	    	if (iVD != null){
	   			// Caches the view's default the first time it is needed. Later setWidth(null)
	   			// brings the lookup back.
	   			mainAreaWidth = iVD.getDefaultWidth();
	   		}
		}
		return mainAreaWidth;
	}
	
	public void setWidth(Integer width){
		mainAreaWidth = width;
	}
	
	public boolean isGlobalIndicatorConfig(){
		// Null-safe comparison, so an unset store counts as not global.
		return "global".equals(getStore());
	}
		
	public Integer getHeight(){
		if (indicatorDef != null && !indicatorDef.getUserCanEditConfigSize()){
			if (parentIndicatorConfig != null){
				return parentIndicatorConfig.getHeight();
			} else if (!isGlobalIndicatorConfig()){
				return null;
			}
		}
		if (mainAreaHeight == null) {
			IndicatorViewDefinition iVD = getIndicatorViewDefinition();
	    	if (iVD != null){
	   			// Caches the view's default height the first time it is needed, the same as width.
	   			mainAreaHeight = iVD.getDefaultHeight();
	   		}
		}
		return mainAreaHeight;
	}
	
	public void setHeight(Integer height){
		mainAreaHeight = height;
	}
	
 	public String getIndicatorModelId(){
		return indicatorDef.getIndicatorModelId(); 
	}
 
     /**
      * Return a name for the specified locale.  First it looks for a name in
      * the local Hashtable.  If not found, get name from the Indicator
      * Definition.
      */
     @Override
     public String getName(Enumeration prefLocales) {
         String name = super.getName(prefLocales);
         // This falls back to the definition only when no local name exists, and throws if the
         // definition is null.
         return (name != null ? name : indicatorDef.getName(prefLocales));
     }

     /**
      * Return a description for the specified locale.  First it looks for a
      * description in the local Hashtable.  If not found, get description from
      * the Indicator Definition.
      */
     @Override
     public String getDescription(Enumeration prefLocales) {
         String desc = super.getDescription(prefLocales);
         return (desc != null ? desc : indicatorDef.getDescription(prefLocales));
     }

     /**
      * Return a name for the specified locale.  If there is a parent Indicator
      * Config, the name comes from it; otherwise from the current Indicator Config.
      */
     @Override
     public String getName(Locale locale) {
         // The Locale overloads always defer to the parent when one is set, ignoring any local
         // name, unlike the Enumeration overloads.
         if (parentIndicatorConfig != null) {
             return parentIndicatorConfig.getName(locale);
         } else {
             return super.getName(locale);
         }
     }

     /**
      * Return a description for the specified locale.  If there is a parent
      * Indicator Config, the description comes from it; otherwise from the
      * current Indicator Config.
      */
     @Override
     public String getDescription(Locale locale) {
         if (parentIndicatorConfig != null) {
             return parentIndicatorConfig.getDescription(locale);
         } else {
             return super.getDescription(locale);
         }
     }
 
	public String getIndicatorViewDefId(){
		return indicatorDef.getIndicatorViewDefId(); 
	}
	
   public IndicatorViewDefinition getIndicatorViewDefinition(){
	   return (indicatorDef != null ? indicatorDef.getIndicatorViewDefinition() : null);
   }

	public String getSortByRange(){
		if (indicatorDef != null && !indicatorDef.getUserCanSortConfig()){
			if (parentIndicatorConfig != null){
				return parentIndicatorConfig.getSortByRange();
			} else if (!isGlobalIndicatorConfig()){
				return null;
			}
		}
		return sortByRange;
	}
	
	public void setSortByRange(String sortByRange){
		this.sortByRange = sortByRange;
	}

	public void setDefaultHyperlinkTemplate(HyperlinkTemplate hyperlinkTemplate){
		this.hyperlinkTemplate = hyperlinkTemplate;
	}
	
	/**
	 * returns href template for this indicator
	 * when this indicator is added to dashboard
	 */
	 public HyperlinkTemplate getDefaultHyperlinkTemplate(){
	 	 // Link targets follow the same parent and global rules as size and sort.
	 	 if (indicatorDef != null && !indicatorDef.getUserCanEditLinkTarget()){
	 	 	 if (parentIndicatorConfig != null){
	 	 	 	 return parentIndicatorConfig.getDefaultHyperlinkTemplate();
	 	 	 } else if (!isGlobalIndicatorConfig()){
	 	 	 	 return null;
	 	 	 }
	 	 }
	 	 return getDefaultHyperlinkTemplateLocal();
	 }
	 
	 private HyperlinkTemplate getDefaultHyperlinkTemplateLocal(){
		if (indicatorDef != null){
			//now we need to merge param into this thing if need be...
			DashboardParamSet paramSet = indicatorDef.getDashboardParamSet();
			if (paramSet!=null && hyperlinkTemplate!=null){
				// This changes the shared template in place. Params are cleared unless
				// isUseParams() is exactly Boolean.TRUE, so a null flag clears them.
				hyperlinkTemplate.setParams(Boolean.TRUE==indicatorDef.isUseParams() ?
					paramSet.getParams() : null);
			}
		}
		return hyperlinkTemplate;
	 }

	/**
	 * sets href template for this indicator
	 */
	 public void setHyperlinkTemplate(HyperlinkTemplate hyperlinkTemplate){
		this.hyperlinkTemplate = hyperlinkTemplate;
	 }
	 
	 public DashboardParamSet getParamSet(){
		if (indicatorDef==null) return null;
		return indicatorDef.getDashboardParamSet();
	}

	/**
	 * returns href template for this indicator
	 * when this indicator is added to dashboard
	 */
	 public HyperlinkTemplate getHyperlinkTemplate(){
		 // Unlike getDefaultHyperlinkTemplate(), this skips the inheritance rules and always
		 // returns the local template.
		 return getDefaultHyperlinkTemplateLocal();
	 }
	 
	 public ArrayList getInfoGraphConfigs(){
		if (indicatorDef==null){
	 		// Returns a new empty list rather than null, so callers can iterate without checking.
	 		return new ArrayList();
	 	}
	 	return indicatorDef.getInfoGraphConfigs();
	 }
	 
	 public GaugeInfo modifyGaugeInfo(GaugeInfo gI){
	 	if (gI != null){
	 	 	// The false flag is passed through as given to GaugeInfo.setHyperlinkTemplate.
	 	 	gI.setHyperlinkTemplate(getDefaultHyperlinkTemplate(), false);
	 	 }
	 	return gI;
	 }

	public boolean hasDefinitionEditPermission(DashboardContext ctx){
		if(indicatorDef==null) return false;
		return indicatorDef.hasDefEditPermission(ctx);
	}
	
	public boolean hasModelEditPermission(DashboardContext ctx){
		if(indicatorDef==null) return false;
		IndicatorModelConfig modelConfig = indicatorDef.getModelConfig();
		// When the definition has no model config loaded, it is fetched by model id through the
		// manager.
		if (modelConfig == null){
			String modelConfigId = indicatorDef.getIndicatorModelId();
			IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
			modelConfig = modelMgr.getIndicatorModelConfig(ctx, modelConfigId);
		}
		if (modelConfig == null) return false;
		return modelConfig.hasModelEditPermission(ctx);
	}
	
	public boolean hasEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigEditPermission(ctx, this, targetStore);
	}	
	
	public boolean hasNameEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigNameEditPermission(ctx, this, targetStore);
	}	
	
	public boolean hasSizeEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigSizeEditPermission(ctx, this, targetStore);
	}	
	
	public boolean hasUrlTemplateEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigUrlTemplateEditPermission(ctx, this, targetStore);
	}	
	
	public boolean hasLinkTargetEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigLinkTargetEditPermission(ctx, this, targetStore);
	}
	
	public boolean hasGaugeIntervalValueEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigGaugeIntervalValueEditPermission(ctx, this, targetStore);
	}
	
	public boolean hasGaugeAppearanceEditPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigGaugeAppearanceEditPermission(ctx, this, targetStore);
	}
	
	public boolean hasRevertToGlobalPermission(DashboardContext ctx, String targetStore){
		if(indicatorDef==null) return false;
		return indicatorDef.hasConfigRevertToGlobalPermission(ctx, this, targetStore);
	}
	
	public Boolean isAlertSyncNeeded(){ return alertSyncNeeded; };
	public void setAlertSyncNeeded(Boolean alertSyncNeeded) { this.alertSyncNeeded = alertSyncNeeded; };

	public Boolean getUseDefaultSize() { return useDefaultSize; };
	public void setUseDefaultSize(Boolean useDefaultSize) { this.useDefaultSize = useDefaultSize; };
	
}
