package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DashboardManagerService is a remote service class for the dashboard client.
 * Every call is done in the dashboard context of the current user.
 */
public class DashboardManagerService {

    /**
     * Logging instance
     */
    private static Logger logger = Logger.getLogger(DashboardManagerService.class);

    /**
     * Save a dashboard definition.
     * 
     * @param dashboardConfig 	the dashboard config to be saved
     * @return the saved dashboard object
     * @throws DashboardSaveException 
     * @throws DuplicateNameException 
     */
    public DashboardConfig saveDashboardConfig(DashboardConfig dashboardConfig)  throws DashboardSaveException, DuplicateNameException {
    	DashboardConfig savedDashboardConfig = null;
    	try {
            // Correct the display types of the layout elements before saving.
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            // Display types are corrected before the save call so the persisted layout already
            // carries them; moving this after the save would store the uncorrected types.
            this.fixAllDashboardDisplayTypes(ctx, dashboardConfig);
            
            // The save targets the config's own location; the returned object, not the argument,
            // is what the caller gets back and what is post-processed below.
            savedDashboardConfig = DashboardManager.getInstance().saveDashboardConfig(ctx, dashboardConfig, dashboardConfig.getLocation());

            // A null result is returned unchanged without resolving indicator lists, so callers
            // must handle a null save result.
            if (savedDashboardConfig != null) {
                // Rebuilds the merged indicator location list on the saved object, because the
                // client reads that list rather than the per-runtime lists.
                this.resolveRuntimeIndicatorLists(savedDashboardConfig);
            }

            return savedDashboardConfig;
        } catch (DashboardSaveException e) {
            // Each checked failure is logged here and rethrown unchanged, so the client still
            // receives the original exception type.
            logger.error(e.getMessage(), e);
            throw e;
        } catch (DuplicateNameException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Get all dashboard definition configuration objects 
     * (that represent dashboard configs (DCX)). 
     *
     * @return the dashboard config objects
     */    
    public List<DashboardConfig> getDashboardConfigs() {
        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            
            // The result is returned exactly as the manager gives it; nothing is filtered or
            // post-processed here.
            return DashboardManager.getInstance().getDashboardConfigs(ctx);
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }

    }
    
    /**
     * Get the dashboard definition configuration objects 
     * (that represent dashboard configs (DCX)) for a runtime. 
     *
     * @param runtimeId the runtime identifier
     * @return the dashboard config objects
     */    
    public List<DashboardConfig> getDashboardConfigByRuntimes(String runtimeId) {
        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            
            // Unlike the single-config getters, these configs do not get their runtime indicator
            // lists resolved.
            return DashboardManager.getInstance().getDashboardConfigsByRuntime(ctx, runtimeId);
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }

    }
    
    /**
     * Method that retrieves the current user's favorites/bookmarks
     * @return the bookmark configuration
     */
    public BaseDashboardConfig getBookmarks() {
        DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
        // Bookmarks always come from the fixed relative path "bookmarks.dcx", which is resolved in
        // the current user's context.
        return DashboardManager.getInstance().getBookmark(ctx, ObjectLocation.fromPath("bookmarks.dcx"));
    }
    
    /**
     * Save the user's bookmark configuration. 
     * @param bookmarkConfig the dashboard bookmark configuration
     * @return the saved bookmark configuration
     */
	public BaseDashboardConfig saveBookmarks(BaseDashboardConfig bookmarkConfig) throws DashboardSaveException, DuplicateNameException{
		// No logging wrapper here, so save failures propagate to the client without a server-side
		// log entry.
		DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
		return DashboardManager.getInstance().saveBookmark(ctx, bookmarkConfig);
	}
    
    /**
     * Get a composite dashboard definition configuration object at a specified location
     * The composite configuration contains a DashboardConfig plus a list of possible
     * runtime dashboard configs 
     *
     * @param location the location of the specified dashboard definition
     * @return the dashboard definition configuration object
     */
    public DashboardConfig getCompositeDashboardConfig(ObjectLocation location) {
    	
        DashboardConfig dashboardConfig = null;

        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            dashboardConfig = DashboardManager.getInstance().getDashboardConfig(ctx, location);

            // The instanceof test is redundant for this declared type; only the null check has an
            // effect.
            if (dashboardConfig != null && dashboardConfig instanceof DashboardConfig) {
                        
                // collect the indicator locations of the runtime dashboards
                this.resolveRuntimeIndicatorLists(dashboardConfig);
            }


            return dashboardConfig;
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Get a base dashboard definition configuration object at a specified location
     *
     * @param dashboardConfigLocation the location of the specified dashboard definition
     * @return the base dashboard definition configuration object
     */
    public BaseDashboardConfig getDashboardConfig(ObjectLocation dashboardConfigLocation) {

        BaseDashboardConfig baseDashboardConfig = null;

        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            // Passing a null runtime location asks for the config without a specific runtime, and
            // no indicator list resolution is done.
            baseDashboardConfig = DashboardManager.getInstance().getDashboardConfig(ctx, dashboardConfigLocation, null);


            return baseDashboardConfig;
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }
    
    /**
     * Get a base dashboard definition configuration object at a specified location with 
     * the specified runtime definition. 
     *
     * @param dashboardConfigLocation the location of the specified dashboard definition
     * @param runtimeDefinitionLocation the runtime definition location
     * @return the base dashboard definition configuration object
     */
    public BaseDashboardConfig getDashboardConfig(ObjectLocation dashboardConfigLocation, ObjectLocation runtimeDefinitionLocation) {

        BaseDashboardConfig baseDashboardConfig = null;

        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            baseDashboardConfig = DashboardManager.getInstance().getDashboardConfig(ctx, dashboardConfigLocation, runtimeDefinitionLocation);
            //resolve indicatorDefLocation lists
            if (baseDashboardConfig != null && baseDashboardConfig instanceof DashboardConfig){
            	resolveRuntimeIndicatorLists((DashboardConfig)baseDashboardConfig);
            }
            return baseDashboardConfig;
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Get a list of dashboard definition elements based on a list of objectLocations. 
     * @param locations the objectLocation list
     * @return the elements (all of type PersistedDashboardFrameworkEntity) 
     */
    public List<PersistedDashboardFrameworkEntity> getDashboardElements(List<ObjectLocation> locations) {
    	// Delegates with a null runtime location, matching the single-argument getDashboardConfig.
    	return getDashboardElements(locations, null);
    }

    /**
     * Get a list of dashboard definition elements based on a list of objectLocations. 
     * @param locations the objectLocation list
     * @param runtimeDefinitionLocation the runtime definition location
     * @return the elements (all of type PersistedDashboardFrameworkEntity) 
     */
    public List<PersistedDashboardFrameworkEntity> getDashboardElements(List<ObjectLocation> locations, ObjectLocation runtimeDefinitionLocation) {

        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService(); 
            
            return DashboardManager.getInstance().getDashboardElements(ctx, locations, runtimeDefinitionLocation);
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Get a list of dashboard templates (objects of type DashboardTemplate). 
     * @return the dashboard template objects
     */
    public List<DashboardTemplate> getDashboardTemplates() {
        try {
            DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
            return DashboardManager.getInstance().getDashboardTemplates(ctx);
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Error e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

	/**
	 * Deletes the dashboard at a location in the current user's context; a missing dashboard is a
	 * silent no-op.
	 */
	public void deleteDashboard(ObjectLocation location) throws DashboardSaveException{
		DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
		DashboardManager manager = DashboardManager.getInstance();
		try {
			// The config is loaded first because deletion works on the config object, not the
			// location.
			DashboardConfig dashboard = manager.getDashboardConfig(ctx, location);
			if (dashboard != null) {
				manager.deleteDashboardConfig(ctx, dashboard);
			}
		} catch (DashboardSaveException e) {
			logger.error(e.getMessage(), e);
            throw e;
		}
	
	}
	
    /**
     * Iterate through the dashboard definition and its runtime dashboard definitions
     * and fix the display types of their layout elements.
     * @param ctx the dashboard context
     * @param dashboardConfig the dashboard definition
     */
    private void fixAllDashboardDisplayTypes(DashboardContext ctx, DashboardConfig dashboardConfig) {

        // The main config is processed together with every runtime config; null entries and
        // configs without a root layout are skipped.
        List<BaseDashboardConfig> list = new ArrayList<BaseDashboardConfig>();
        list.add(dashboardConfig);
        // getRuntimeDashboardConfigs must not return null here, or addAll throws, unlike
        // resolveRuntimeIndicatorLists which tolerates null.
        list.addAll(dashboardConfig.getRuntimeDashboardConfigs());
        Iterator<BaseDashboardConfig> itrList = list.iterator();
        while (itrList.hasNext()) {
            BaseDashboardConfig baseConfig = itrList.next();
            if (baseConfig != null && baseConfig.getRootLayoutElement()!=null) {
                fixDashboardDisplayTypes(ctx, baseConfig.getRootLayoutElement().getChildren());
            } 
        }
    }

    /**
     * Recursively set the type of each leaf layout element to the id of its indicator
     * view definition, and fill in the window settings of indicator hyperlinks.
     * @param ctx the dashboard context
     * @param children the layout elements
     */
    private void fixDashboardDisplayTypes(DashboardContext ctx, List<LayoutElement> children) {
        
        for (LayoutElement child : children) {
            // An element with an empty child list is treated as a leaf, the same as one with null
            // children.
            if (child.getChildren() != null && child.getChildren().size() > 0) {
                // recurse
                fixDashboardDisplayTypes(ctx, child.getChildren());
            } else {
                
                String currentDisplayType = child.getType();

                IndicatorViewDefinition viewDef = this.getIndicatorViewDef(ctx, child);
                if (viewDef != null) {
                    String indicatorDisplayId = viewDef.getId();

                    // This compares references, not string contents, so an equal but distinct
                    // string is still reassigned; the effect is the same either way.
                    if (indicatorDisplayId != currentDisplayType) {
                        child.setType(indicatorDisplayId);
                    }
                }

                // for indicator links, take the window settings from the target indicator
                if (child.getHyperlinkTemplate() != null) {
                    HyperlinkTemplate hyperlinkTemplate = child.getHyperlinkTemplate();
                	// Non-indicator links are left as they are. getLinkType must not return null,
                	// or equals throws.
                	if (hyperlinkTemplate.getLinkType().equals("Indicator")) {
                		ObjectLocation targetLocation = hyperlinkTemplate.getTargetObjectLocation();
                        IndicatorManager mgr = IndicatorManager.getInstance();
                        // If the target indicator cannot be loaded, the hyperlink keeps whatever
                        // window settings it already had.
                        IndicatorConfig indicatorConfig = mgr.getIndicator(ctx, targetLocation);
                        if (indicatorConfig != null) {
                            hyperlinkTemplate.setWindowTitle(indicatorConfig.getName());
                            hyperlinkTemplate.setWindowWidth(indicatorConfig.getWidth());
                            hyperlinkTemplate.setWindowHeight(indicatorConfig.getHeight());
                            
                            //get the view definition for this indicator, so we can get the correct type to set
                            viewDef = indicatorConfig.getIndicatorViewDefinition();
                            if (viewDef != null) {
                                hyperlinkTemplate.setIndicatorDisplayType(viewDef.getId());
                            }
                        }
                    }
                }
            }    
        }
    }

    /* 
     * Resolves the indicator view definition of a layout element: the view definition
     * held by the indicator definition, or else the one at its view definition location.
     */
	private IndicatorViewDefinition getIndicatorViewDef(DashboardContext ctx, LayoutElement child) {
        IndicatorViewDefinition viewDef = null;
        IndicatorManager indicatorManager = IndicatorManager.getInstance();
        ObjectLocation indicatorLocation = child.getIndicatorDefinitionLocation();
        if (indicatorLocation != null) {
            IndicatorConfig indicatorConfig = indicatorManager.getIndicator(ctx, indicatorLocation);
                if (indicatorConfig != null) {
                    IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
                    if (indicatorDef != null) {
                        viewDef = indicatorDef.getIndicatorViewDefinition();        
                    
                        // The location is only consulted when no view definition is embedded, so
                        // an embedded definition always wins.
                        if (viewDef == null && indicatorDef.getIndicatorViewDefinitionLocation() != null) {
                            viewDef = indicatorManager.getIndicatorViewDef(ctx, indicatorDef.getIndicatorViewDefinitionLocation());
                        }
                    }
                }
        } 
        
        return viewDef;
	}
    
	/**
	 * Collects the indicator locations of all runtime configs into one list on the dashboard
	 * config, first occurrence wins, deduplicated by path. For example, runtimes [a, b] and [b, c]
	 * give [a, b, c].
	 */
	private void resolveRuntimeIndicatorLists(DashboardConfig dashboardConfig) {
        List<String> resolvedIndicatorLocationsPath = new ArrayList<String>(); 
        // start from an empty list attached to the dashboard config
        List<ObjectLocation> dashboardIndicatorDefLocations = dashboardConfig.getIndicatorDefinitionLocations();
        if (dashboardIndicatorDefLocations == null) {
            dashboardIndicatorDefLocations = new ArrayList<ObjectLocation>();
            dashboardConfig.setIndicatorDefinitionLocations(dashboardIndicatorDefLocations);
        } else {
            // An existing list is cleared in place rather than replaced, so any other holder of
            // that list sees the rebuilt contents.
            dashboardIndicatorDefLocations.clear();
        }
        
        // get a list of indicatorLocations from all the runtimes
        // only add the indicatorLocations that are not already part of the common list
        if (dashboardConfig.getRuntimeDashboardConfigs() != null) {
            for (RuntimeDashboardConfig runtimeConfig : dashboardConfig.getRuntimeDashboardConfigs()) {
                if (runtimeConfig.getIndicatorDefinitionLocations() != null) {
                    for (ObjectLocation indicatorLocation : runtimeConfig.getIndicatorDefinitionLocations()) {
                        String currentLocationPath = indicatorLocation.getPath(); 
                        // Duplicates are detected by path string, not by ObjectLocation equality;
                        // a linear contains makes this quadratic in the number of locations.
                        if ( ! resolvedIndicatorLocationsPath.contains(currentLocationPath) ) {
                            dashboardIndicatorDefLocations.add(indicatorLocation);
                            resolvedIndicatorLocationsPath.add(currentLocationPath);
                        }
                    }
                }
            }
        }
    
    }
}
