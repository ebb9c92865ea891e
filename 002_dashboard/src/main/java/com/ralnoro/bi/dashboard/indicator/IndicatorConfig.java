package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.MetadataUpdatingEntity;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.metadata.PropertySetter;
import com.ralnoro.bi.dashboard.metadata.SmartIndicatorConfiguration;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.param.DashboardParamSet;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.timestamp.TimestampManager;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The IndicatorConfig class has information about the individual view or
 * configuration of an indicator.  This information can include the height, width,
 * gauge ranges, alert notifications, etc.
 *
 */
public class IndicatorConfig extends PersistedDashboardFrameworkEntity implements MetadataUpdatingEntity
{
    private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(IndicatorConfig.class);
	
	private static final int DEFAULT_MAX_AREA_WIDTH = 300;
	private static final int DEFAULT_MAX_AREA_HEIGHT = 300;
	private static final boolean DEFAULT_ALERT_SYNC_NEEDED = false;
	private static final boolean DEFAULT_USE_SIZE = false;
	
	public enum STORE
	{
		GLOBAL("global"), USER("user");
		private String _store;

		private STORE(String store)
		{
			_store = store;
		}
		
		public String getText()
		{
			return _store;
		}
		
		/**
		 * Matching ignores case, so "USER" and "Global" are both valid; null is never valid.
		 */
		public static boolean isValid(String text)
		{
			return (text != null && (GLOBAL.getText().equalsIgnoreCase(text) || USER.getText().equalsIgnoreCase(text)));
		}
		
		/**
		 * Returns null for null or any text other than the two store names, so callers must handle
		 * a null store.
		 */
		public static STORE getEnum(String text)
		{
			if(text == null)
			{
				return null;
			}
			
			if(GLOBAL.getText().equalsIgnoreCase(text))
			{
				return GLOBAL;
			}
			else if(USER.getText().equalsIgnoreCase(text))
			{
				return USER;
			}
			return null;
		}
	}
	
	/**
	 * The asterisk is appended only to the user store name; the global store name is listed as is.
	 */
	public static final String[] STORE_NAMES = {STORE.USER.getText() + "*", STORE.GLOBAL.getText()};
	
	// The storage location of the object
	private STORE store = null;
	private String userName = null;
	
	// location of indicator definition
	private ObjectLocation indicatorDefinitionLocation;
	
	private boolean _hasAlerts = false;
	
	// main width
	private int mainAreaWidth = -1;
	
	// main height
	private int mainAreaHeight = -1;
	
	// the sort range
	private String sortByRange = null;
	
	// This is a place holder for the default template, the same template
	// used for all data points.
	private HyperlinkTemplate hyperlinkTemplate = null;
	
	// array of ranges for the gauge control
	private List<Range> ranges = new ArrayList<Range>();
	
	// whether or not alert and indicator configuration objects should be synced.
	private boolean alertSyncNeeded = DEFAULT_ALERT_SYNC_NEEDED;
	
	private List<AlertConfig> alertConfigs = null;
	
	private String storePrincipal = null;
	
	private IndicatorDefinition indicatorDef = null;
	
	private IndicatorConfig parentIndicatorConfig = null;
	
	// whether to use the default size from the model configuration (or some other predefined config), 
	// or the size specified by "mainAreaWidth" and "mainAreaHeight".
    private boolean useDefaultSize = DEFAULT_USE_SIZE;
    
    // The cumulative timestamp of the persisted IndicatorConfig
    // plus all resolved objects that make up.  This timestamp is
    // cached in memory only.
    private Long cumulativeTimestamp = null;
	
	/**
	 * Sets the store location of the object
	 * @param store the enum store location
	 */
	public void setStore(final STORE store)
	{
		this.store = store;
	}
	
	/**
	 * Gets the store location of the object
	 * @return the enum store location
	 */
	public STORE getStore()
	{
		return this.store;
	}
	
	/**
	 * Sets the user name of the object
	 * @param userName the user name
	 */
	public void setUserName(final String userName)
	{
		this.userName = userName;
	}
	
	/**
	 * Gets the user name of the object
	 * @return user name
	 */
	public String getUserName()
	{
		return this.userName;
	}

	/**
	 * Sets the location of the indicator definition.
	 * @param indicatorDefinitionLocation
	 */
	public void setIndicatorDefinitionLocation(final ObjectLocation indicatorDefinitionLocation)
	{
		this.indicatorDefinitionLocation = indicatorDefinitionLocation;
	}
	
	/**
	 * Get the location of the indicator definition.
	 */
	public ObjectLocation getIndicatorDefinitionLocation()
	{
		return this.indicatorDefinitionLocation;
	}
	
	/**
	 * Set the width of the indicator
	 * @param width
	 */
	public void setWidth(final int width)
	{
		this.mainAreaWidth = width;
	}
	
	/**
	 * Set the height of the indicator
	 * @param height
	 */
	public void setHeight(final int height)
	{
		this.mainAreaHeight = height;
	}
	
	/**
	 * Sets the sort range
	 * @param sortByRange
	 */
	public void setSortByRange(final String sortByRange)
	{
		this.sortByRange = sortByRange;
	}
	
	/**
	 * Sets the default hyperlink template
	 * @param hyperlinkTemplate
	 */
	public void setDefaultHyperlinkTemplate(final HyperlinkTemplate hyperlinkTemplate)
	{
		this.hyperlinkTemplate = hyperlinkTemplate;
	}
	
	/**
	 * Sets the list of ranges for this indicator to be used
	 * @param ranges
	 */
	public void setRanges(final List<Range> ranges)
	{
		this.ranges = ranges;
	}
	
	/**
	 * Gets the list of local ranges.  No range resolution is performed here
	 * @return
	 */
	public List<Range> getRanges()
	{
		return ranges;
	}
	
	public void setAlertSyncNeeded(final boolean syncNeeded)
	{
		this.alertSyncNeeded = syncNeeded;
	}
	
	/**
	 * Get whether this indicator configuration is alert outdated
	 * 
	 * @return the sync needed flag
	 */
    public boolean isAlertSyncNeeded()
    {
        return this.alertSyncNeeded;
    }
    
	public void setAlertConfigs(final List<AlertConfig> alertConfigs)
	{
		this.alertConfigs = alertConfigs;
	}
    
	public List<AlertConfig> getAlertConfigs()
	{
		return this.alertConfigs;
	}

	/**
	 * Only a SmartIndicatorConfiguration is written; any other metadata type, or null, is ignored
	 * without error.
	 */
	public void update(DashboardContext ctx, MetadataInterface metadata) 
	{
		if(metadata == null
				|| metadata instanceof SmartIndicatorConfiguration == false)
		{
			return;
		}
		
	    // set the property - whether there are alerts
		_hasAlerts = false;		
		if ( alertConfigs != null && alertConfigs.size() > 0 )
			_hasAlerts = true;
	
		SmartIndicatorConfiguration sic = (SmartIndicatorConfiguration) metadata;
		
		// A failure to write the property is logged and swallowed, so the in-memory flag can
		// differ from the stored one.
		try
		{
			PropertySetter.setProperty(sic, SmartIndicatorConfiguration.PROPERTY_HAS_ALERTS, String.valueOf(_hasAlerts));
		}
		catch(Exception e)
		{
			logger.warn("Failed to update the hasAlerts property of smart indicator configuration.", e); 
		}

	}
	
	/**
	 * Only the hasAlerts flag is read back from metadata; sizes, ranges and templates are not
	 * touched here.
	 */
	public void read(DashboardContext ctx, MetadataInterface metadata)
	{
		//update the corresponding property values to be consistent
		if(metadata == null || metadata instanceof SmartIndicatorConfiguration == false)
		{
			return;
		}
			
		SmartIndicatorConfiguration sic = (SmartIndicatorConfiguration)metadata;
		
		_hasAlerts = sic.hasAlerts();
	
	}
	
	/**
	 * Sets the parent (possibly global) IndicatorConfig object
	 * @param parentConfig
	 */
	public void setParentIndicatorConfig(final IndicatorConfig parentConfig)
	{
		this.parentIndicatorConfig = parentConfig;
	}
	
	/**
	 * Gets the parent (possibly global) IndicatorConfig object
	 * @return
	 */
	public IndicatorConfig getParentIndicatorConfig()
	{
		return this.parentIndicatorConfig;
	}
	
	/**
	 * Sets the owner of the indicator config
	 * @param storePrincipal user or group name
	 */
	public void setStorePrincipal(final String storePrincipal)
	{
		this.storePrincipal = storePrincipal;
	}
	
	/**
	 * Gets the owner of the indicator config
	 * @return owner
	 */
	public String getStorePrincipal()
	{
	    return this.storePrincipal;
	}
	
	/**
	 * has at least one alert
	 */
	public boolean hasAlerts()
	{
		return _hasAlerts;
	}
	
	/**
	 * Gets the width of the indicator
	 * @return integer width
	 */
	public int getWidth()
	{
		// When the definition forbids size edits, a child config takes the parent's width and a
		// user config without a parent falls back to 300; a global config still uses its own
		// value.
		if(indicatorDef != null 
				&& !indicatorDef.getUserCanEditConfigSize())
		{
			if(this.parentIndicatorConfig != null)
			{
				return this.parentIndicatorConfig.getWidth();
			}
			else if(!isGlobalIndicatorConfig())
			{
				return DEFAULT_MAX_AREA_WIDTH;
			}
		}
		
		// -1 means unset; the view definition's default width is cached into the field, so later
		// calls skip the lookup.
		if(mainAreaWidth == -1)
		{
			IndicatorViewDefinition iVD = getIndicatorViewDefinition();
			if(iVD != null)
			{
				mainAreaWidth = iVD.getDefaultWidth();
			}
		}
		// With no view definition the width stays -1 and 300 is returned each time without being
		// stored.
		return mainAreaWidth == -1 ? DEFAULT_MAX_AREA_WIDTH : mainAreaWidth;
	}
	
	/**
	 * Gets the height of the indicator
	 * @return height
	 */
	public int getHeight()
	{
		// Same inheritance rule as getWidth: parent first, then 300 for a non-global config, else
		// the local value.
		if(indicatorDef != null 
				&& !indicatorDef.getUserCanEditConfigSize())
		{
			if(this.parentIndicatorConfig != null)
			{
				return this.parentIndicatorConfig.getHeight();
			}
			else if(!isGlobalIndicatorConfig())
			{
				return DEFAULT_MAX_AREA_HEIGHT;
			}
		}
		
		// -1 means unset; the default height from the view definition is cached into the field on
		// first use.
		if(mainAreaHeight == -1)
		{
			IndicatorViewDefinition iVD = getIndicatorViewDefinition();
			if(iVD != null)
			{
				mainAreaHeight = iVD.getDefaultHeight();
			}
		}
		return mainAreaHeight == -1 ? DEFAULT_MAX_AREA_HEIGHT : mainAreaHeight;
	}
	
	/**
	 * Gets the sort range
	 * @return sort range label
	 */
	public String getSortByRange()
	{
		// When sorting is locked, a child uses the parent's sort range and a user config without a
		// parent has none.
		if(indicatorDef != null 
				&& !indicatorDef.getUserCanSortConfig())
		{
			if(this.parentIndicatorConfig != null)
			{
				return this.parentIndicatorConfig.getSortByRange();
			}
			else if(!isGlobalIndicatorConfig())
			{
				return null;
			}
		}
		return sortByRange;
	}
	
	public HyperlinkTemplate getDefaultHyperlinkTemplate()
	{
		// When link-target edits are locked, the parent's template wins; a non-global config
		// without a parent gets no template.
		if(indicatorDef != null 
				&& !indicatorDef.getUserCanEditLinkTarget())
		{
			if(this.parentIndicatorConfig != null)
			{
				return this.parentIndicatorConfig.getDefaultHyperlinkTemplate();
			}
			else if(!isGlobalIndicatorConfig())
			{
				return null;
			}
		}
		
		return getDefaultHyperlinkTemplateLocal();
	}
	
	/**
	 * This mutates the stored template: its params are replaced on every call, and set to null
	 * when the definition does not use params.
	 */
	private HyperlinkTemplate getDefaultHyperlinkTemplateLocal()
	{
		if(this.indicatorDef != null)
		{
			DashboardParamSet paramSet = this.indicatorDef.getDashboardParamSet();
			if(paramSet != null 
					&& this.hyperlinkTemplate != null)
			{
				// use the definition's params only when the definition uses params
				this.hyperlinkTemplate.setParams(
						Boolean.TRUE.booleanValue() == this.indicatorDef.isUseParams()
						? paramSet.getParams()
								: null);
				       
			}
		}
		return this.hyperlinkTemplate;
	}
	
	/**
	 * Returns the list of ranges that are "active"
	 *   - In the case of IndicatorDefinition defaults, return the parent IndicatorDefinition's ranges
	 *   - In the case of IndicatorConfig overrides, return the child IndicatorConfig's ranges
	 *   
	 * @param ctx
	 * @return the active ranges for this IndicatorConfig
	 */
	public List<Range> getRanges(DashboardContext ctx)
	{
		// Ranges are inherited only when both gauge appearance and sorting are locked; if either
		// is editable, the local merge below runs.
		if(this.indicatorDef != null 
				&& !indicatorDef.getUserCanEditConfigGaugeAppearance()
				&& !indicatorDef.getUserCanSortConfig())
		{
			// the user can neither edit the gauge appearance nor sort the config
			if(this.parentIndicatorConfig != null)
			{
				return this.parentIndicatorConfig.getRanges(ctx);
			}
			else if(!isGlobalIndicatorConfig())
			{
				// don't show ranges, return null right away
				return null;
			}
		}
		
		return getRangesLocal(ctx);
	}
	
	/**
	 * Returns the list of ranges that are defined locally
	 * @param ctx
	 * @return
	 */
	private List<Range> getRangesLocal(DashboardContext ctx)
	{
		// The local list is rebuilt from the parent's order on every call, and replaces
		// this.ranges; local ranges whose id the parent lacks are dropped.
		if(this.indicatorDef != null && this.parentIndicatorConfig != null)
		{
			List<Range> localRanges = new ArrayList<Range>();
			List<Range> parentRanges = this.parentIndicatorConfig.getRanges(ctx);
			if(parentRanges != null)
			{
				for(Range parentRange : parentRanges)
				{
					// A local range with a matching id keeps its own overrides; otherwise it
					// starts as a copy of the parent's range.
					Range localRange = getRange(parentRange.getId(), this.ranges, ctx);
					if(localRange == null)
					{
						localRange = new Range(parentRange);
					}
					// Definition location, scope and targets always come from the parent; a child
					// can never override them.
					localRange.setRangeDefinitionLocation(parentRange.getRangeDefinitionLocation());
					localRange.setScope(parentRange.getScope());
					localRange.setTarget(parentRange.getTarget());
					localRange.setSecondaryTarget(parentRange.getSecondaryTarget());
					// Appearance and sort direction are copied from the parent only when the
					// definition locks that kind of edit.
					if(!this.indicatorDef.getUserCanEditConfigGaugeAppearance())
					{
						localRange.setDynamicGaugePreferences(parentRange.getDynamicGaugePreferences());
						localRange.setGaugeAppearanceDefLocation(parentRange.getGaugeAppearanceDefLocation());
					}
					if(!this.indicatorDef.getUserCanSortConfig())
					{
						localRange.setSortDirection(parentRange.getSortDirection());
					}
					localRanges.add(localRange);
				}
			}
			// Assigned even if the parent returned null, leaving an empty list rather than null.
			this.ranges = localRanges;
		}
		
		if(ranges != null)
		{
			// Every range is resolved against the context before it is returned, whether merged or
			// purely local.
			for (Range range : ranges)
			{
				range.resolveRange(ctx);
			}
		}
		
		return ranges;
	}
	
	/**
	 * Gets a specific range from within the active list, returns null if range not found or invalid index requested
	 * @param indx
	 * @param ctx
	 * @return the Range object at the specified index in the active list
	 */
	public Range getRange(int indx, DashboardContext ctx)
	{
		// first, get the active ranges
		List<Range> activeRanges = getRanges(ctx);
		
		// A negative index is not checked and makes get throw.
		if(activeRanges != null && (indx < activeRanges.size()) )
		{
			Range range = activeRanges.get(indx);
			range.resolveRange(ctx);
			return range;
		}

		return null;
	}
	
	/**
	 * Gets a specific range element from the active list based on id
	 * 
	 * @param rangeId - the id to be used to find the range
	 * @param ctx - dashboard context
	 * @return Range - entity range object
	 */
	public Range getRange(String rangeId, DashboardContext ctx)
	{
	    // The range must be found in the active list for this IndicatorConfig
	    List<Range> activeRanges = getRanges(ctx);
		return getRange(rangeId, activeRanges, ctx);
	}
	
	/**
	 * Gets a specific local range element based on id in the input list.  
	 * The method is private to ensure that the list of ranges passed in is the active list
	 * 
	 * @param rangeId - the id to be used to find the range
	 * @param activeRanges - the list of ranges that is "active"
	 * @param ctx - dashboard context
	 * @return Range - entity range object
	 */
	private Range getRange(String rangeId, List<Range> activeRanges, DashboardContext ctx)
	{		
		// A null list or null id yields null; the first range with an equal id wins when ids
		// repeat.
		if(activeRanges != null && rangeId != null)
		{
			for(Range someRange : activeRanges)
			{
				if(someRange != null && rangeId.equals(someRange.getId()))
				{
					someRange.resolveRange(ctx);
					return someRange;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Replaces the ranges of this indicator configuration with the given list
	 * 
	 * @param rs - the ranges to be set on this indicator configuration
	 * @param ctx - the dashboard context
	 */
	public void setRanges(List<Range> rs, DashboardContext ctx)
	{
		// Delegates with overwrite true, so the given list replaces the ranges outright.
		setRanges(rs, true, ctx);
	}
	
	/**
	 * Sets the range objects in this instance regardless of whether a user or global
	 * context.
	 * 
	 * Called with true when the object from the client is to be saved
	 * Called with false when the object is already saved but requires an update of its interval values
     * 
	 * @param newRanges - the ranges to be set
	 * @param overwrite - True to completely replace the object's ranges, false to just update the interval values of the intervals within the ranges
	 * @param ctx - simple dashboard context
	 */
	public synchronized void setRanges(List<Range> newRanges, boolean overwrite, DashboardContext ctx)
	{
	    if(overwrite)
	    {
	        ranges = newRanges;
	    }
	    else
	    {
	        // We will update the interval values of the existing object
	        // and persist to the same object instance to avoid
	        // issues with references to persisted range and
	        // interval objects
	        
	        for(int i=0; newRanges != null && i<newRanges.size(); i++)
	        {
	            Range rs = newRanges.get(i);
	            Range oldRs = getRange(rs.getId(), getRanges(ctx), ctx);
	            if(oldRs != null)
	            {
	                // update the interval values of the existing range directly
	                oldRs.setIntervals(rs.getIntervals(ctx), false, ctx);
	                
	                // the original range is now set onto the newRanges used by the caller (new range values not persisted)
	                newRanges.set(i, oldRs);                
	            }
	        }
	        ranges = newRanges;
	    }
	}
	
	/**
	 * Set the indicator definition that corresponds to this IndicatorConfig
	 * @param def
	 */
	public void setIndicatorDefinition(IndicatorDefinition def)
	{
		indicatorDef = def;
	}
	
	/**
	 * Get the indicator definition that corresponds to this IndicatorConfig
	 * or null if not set
	 */
	public IndicatorDefinition getIndicatorDefinition()
	{
		return indicatorDef;
	}
	
	/**
	 * Get the indicator model configuration location of this indicator.
	 * @return ObjectLocation the location of indicator model configuration that the indicator depends on.
	 */
	public ObjectLocation getIndicatorModelConfigLocation()
	{
		// Throws NullPointerException when no indicator definition has been set.
		return indicatorDef.getIndicatorModelConfigLocation();
	}
	
	/**
	 * Gets the modelConfig associated with this indicator config from
	 * the indicator definition.
	 * @return
	 */
	public IndicatorModelConfig getModelConfig()
	{
		// Throws NullPointerException when no indicator definition has been set.
		return indicatorDef.getModelConfig();
	}
	
	/**
	 * Gets whether or not the current indicator is global
	 * @return true if global
	 */
	public boolean isGlobalIndicatorConfig()
	{
		// A null store counts as not global, so the inheritance checks treat it like a user
		// config.
		return this.store == STORE.GLOBAL;
	}
	
	/**
	 * Gets the indicator view definition location of the indicator view to be used.
	 * @return ObjectLocation the location of the indicator view definition to be used.
	 */
	public ObjectLocation getIndicatorViewDefinitionLocation()
	{
		// Unlike getIndicatorViewDefinition, this has no null guard on the definition.
		return indicatorDef.getIndicatorViewDefinitionLocation();
	}
	
	/**
	 * Gets the indicator view definition, or null if there is no indicator definition
	 * @return {@link IndicatorViewDefinition} 
	 */
	public IndicatorViewDefinition getIndicatorViewDefinition()
	{
	    return indicatorDef != null ? indicatorDef.getIndicatorViewDefinition() : null;
	}
	
	
	/**
	 * Sets the hyperlink template of this indicator configuration.
	 * @param hyperlinkTemplate
	 */
	public void setHyperlinkTemplate(final HyperlinkTemplate hyperlinkTemplate)
	{
		// encapsulates inner objects - should not set the ind config-specific
		// hyperlink on the parent IndicatorDefinition>(IndicatorModel)
		this.hyperlinkTemplate = hyperlinkTemplate;
	}
		
	/**
	 * Get the DashboardParamSet
	 * @return DashboardParamSet
	 */
	public DashboardParamSet getParamSet()
	{
		// Null when no definition is set.
		if (indicatorDef == null)
			return null;
		else
		return indicatorDef.getDashboardParamSet();	
	}
	
	
	/**
	 * Gets the local hyperlink template with the definition's params applied
	 * @return HyperlinkTemplate
	 */
	public HyperlinkTemplate getHyperlinkTemplate()
	{
			return getDefaultHyperlinkTemplateLocal();
	}
	
	/**
	 * Returns the list of configurations for the IndicatorDefinition
	 * 
	 * @return list of InfoGraph configuration objects (chart definitions)
	 */
	public List<InfoGraphConfig> getInfoGraphConfigs()
	{
		// Returns a new empty list when no definition is set, so callers never receive null from
		// this branch.
		if ( indicatorDef == null )
			return new ArrayList<InfoGraphConfig>();
		return indicatorDef.getInfoGraphConfigs();
	}
	
	/**
	 * The template set on the gauge goes through the permission-aware lookup, so it may be the
	 * parent's template or null.
	 */
	public GaugeInfo modifyGaugeInfo(GaugeInfo gI)  
	{
		if(gI != null)
		{
			// override the parent definition's linkTemplate and just set it to this default hyperlink template (which may be null depending on ACLs)
			gI.setHyperlinkTemplate(this.getDefaultHyperlinkTemplate(), false);
		}
		return gI;
	}
	
    /**
     * Gets whether the user (as specified in the given context) has edit
     * permissions on the indicator definition or not
     * @param ctx
     * @return
     */
    public boolean hasDefinitionEditPermission(DashboardContext ctx) 
    {
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasDefEditPermission(ctx);
    }
    
    /**
     * Gets whether the user (as specified in the given context) is able to edit 
     * the model configuration 
     * @param ctx
     * @return
     */
    public boolean hasModelEditPermission(DashboardContext ctx) 
    {
        if(indicatorDef == null)
        {
            return false;
        }
        IndicatorModelConfig modelConfig = indicatorDef.getModelConfig();
        if(modelConfig == null)
        {
            // try to find the model config through the model manager
            ObjectLocation modelLocation = indicatorDef.getIndicatorModelConfigLocation();
            modelConfig = IndicatorModelManager.getInstance().getIndicatorModelConfig(ctx, modelLocation);
        }
        // No model config found means no edit permission.
        return modelConfig == null ? false : modelConfig.hasModelEditPermission(ctx);
    }

    /**
     * Gets whether the user (as specified in the given context) has general edit
     * permissions on the indicator configuration of the indicator definition
     * @param ctx
     * @param targetStore
     * @return
     */
	public boolean hasEditPermission(DashboardContext ctx, String targetStore) 
	{
        // Every permission check below returns false when no definition is set, so a detached
        // config is read-only.
        if(indicatorDef == null)
        {
            return false;
        }
		return indicatorDef.hasConfigEditPermission(ctx, this, targetStore);
	}
	
    /**
     * Gets whether the user (as specified in the given context) has name edit
     * permissions on the indicator configuration
     * @param ctx
     * @param targetStore
     * @return
     */
    public boolean hasNameEditPermission(DashboardContext ctx, String targetStore) 
    {
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasConfigNameEditPermission(ctx, this, targetStore);
    }

    /**
     * Gets whether the user (as specified in the given context) has edit size 
     * permissions on the indicator configuration
     * @param ctx
     * @param targetStore
     * @return
     */
    public boolean hasSizeEditPermission(DashboardContext ctx, String targetStore) 
    {
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasConfigSizeEditPermission(ctx, this, targetStore);
    }

    /**
     * Gets whether the user (as specified in the given context) has edit 
     * link template permissions on the indicator configuration
     * @param ctx
     * @param targetStore
     * @return
     */
    public boolean hasUrlTemplateEditPermission(DashboardContext ctx, String targetStore) 
    {
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasConfigUrlTemplateEditPermission(ctx, this, targetStore);
    }
    
    /**
     * Gets whether the user (as specified in the given context) has edit 
     * link target permissions on the indicator configuration
     * @param ctx
     * @param targetStore
     * @return
     */
    public boolean hasLinkTargetEditPermission(DashboardContext ctx, String targetStore) 
    {
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasConfigLinkTargetEditPermission(ctx, this, targetStore);    
    }
	
	/**
	 * Gets whether the user (as specified in the given context) has edit GaugeIntervalValue permissions
	 * @param ctx
	 * @param targetStore
	 * @return
	 */
	public boolean hasGaugeIntervalValueEditPermission(DashboardContext ctx, String targetStore)
	{
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasConfigGaugeIntervalValueEditPermission(ctx, this, targetStore);
	}
	
	/**
	 * Gets whether the user (as specified in the given context) has edit Gauge Appearance permissions
	 * @param ctx
	 * @param targetStore
	 * @return
	 */
	public boolean hasGaugeAppearanceEditPermission(DashboardContext ctx, String targetStore)
	{
        if(indicatorDef == null)
        {
            return false;
        }
        return indicatorDef.hasConfigGaugeAppearanceEditPermission(ctx, this, targetStore);
	}
	
	/**
	 * Gets whether or not the user (as specified in the given context) 
	 * has permission to revert the gauge intervals, gauge appearance or link targets to global settings
	 * @param ctx
	 * @param targetStore
	 * @return
	 */
	public boolean hasRevertToGlobalPermission(DashboardContext ctx, String targetStore)
	{
	    if(indicatorDef == null)
	    {
	        return false;
	    }
	    return indicatorDef.hasConfigRevertToGlobalPermission(ctx, this, targetStore);
	}
	
	/**
	 * Sets whether to use the default size defined by the model configuration,
	 * or some other preconfigured size (true), or the size specified by
	 * mainAreaWidth and mainAreaHeight (false).
	 *   
	 * @param useDefaultSize
	 */
	public void setUseDefaultSize(boolean useDefaultSize)
	{
		this.useDefaultSize = useDefaultSize;
	}
	
	/**
	 * Gets whether or not to use the default size defined by the model
	 * configuration.
	 * @return
	 */
	public boolean getUseDefaultSize()
	{
		return this.useDefaultSize;
	}
	
    /**
     * Sets the maxTimestamp (highest timestamp of in whole hierarchy of an IndicatorConfig).
     * The IndicatorConfig.maxTimestamp is only stored/managed in memory and not persisted to a database.
     * 
     * @param maxTimestamp -  max timestamp in hierarchy
     */
	public void setCumulativeTimestamp(Long maxTimestamp)
	{
	    this.cumulativeTimestamp = maxTimestamp;
	}
	
	/**
	 * Gets the maxTimestamp (highest timestamp in whole hierarchy of an IndicatorConfig).
	 * The IndicatorConfig.maxTimestamp is only stored/managed in memory and not persisted to a database.
	 * If not set yet, it is computed by the timestamp manager and cached.
	 * 
	 * @return max timestamp in this object's hierarchy
	 */
	public Long getCumulativeTimestamp()
	{
	    // Computed lazily once and cached; call setCumulativeTimestamp with null to force a
	    // recompute on the next call.
	    if(this.cumulativeTimestamp == null)
	    {
	        this.cumulativeTimestamp = new Long(getTimestampManager().getIndicatorConfigTimestamp(this));
	    }
	    
	    return this.cumulativeTimestamp;
	}
	
	protected TimestampManager getTimestampManager()
	{
	    // Looked up from the Spring context on each call rather than held in a field, so the bean
	    // is never serialized with this object.
	    return (TimestampManager) SpringApplicationContext.getBean("timestampManager");
	}
	
}
