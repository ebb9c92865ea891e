package com.ralnoro.bi.dashboard.runtime;

import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuntimeManager extends AbstractDashboardFrameworkManager {
	private static Logger logger = Logger.getLogger(RuntimeManager.class);

	/**
	 * Lazily filled from the Spring context on the first getInstance call.
	 */
	private static RuntimeManager singleton = null;
    private LocalStore runtimes;
    private LocalStore gtmlColorStyleStore;
    private boolean runtimeViewDefsInitialized = false;
    /**
     * Default runtime path, used when no runtime location is given.
     */	
    public static final String LEGACY_RUNTIME_PATH = "flex";
	public void init() throws Exception {
		logger.info("Initializing runtime manager.");
    	runtimes.setObjectClass(RuntimeDefinition.class);
    	runtimes.init();
		gtmlColorStyleStore.setObjectClass(ColorStyle.class);
		gtmlColorStyleStore.init();
		logger.info("Runtime manager has been initialized.");
	}

	/**
	 * Synchronized so that concurrent first calls do not race while the singleton is being looked
	 * up.
	 */
	public synchronized static RuntimeManager getInstance() {
		if (singleton == null) {
			singleton = (RuntimeManager) SpringApplicationContext
					.getBean("runtimeManager");
		}
		return singleton;
	}

	public void setRuntimesStore(LocalStore runtimes) {
		this.runtimes = runtimes;
	}

	public void setGtmlColorStyleStore(LocalStore gtmlColorStyleStore) {
	    this.gtmlColorStyleStore = gtmlColorStyleStore;
	}
	
	/**
	 * Loads the default style through the store so it can be registered in mobileColorStyleMap.
	 * Failures are only logged, and lookups then fall back to null.
	 */
	private void initColorStyle(){
        try {
			gtmlColorStyleStore.getObject(
					dashboardSvc.getAdminDashboardContext(),
							ObjectLocation.fromPath("ColorStyleDefault"));
		} catch (Exception e) {
			logger.error("Exception when initializing ColorStyle.", e);
		}         	
	}
	
	/**
	 * Returns the colorStyle with the given name.
	 * @param colorStyleStr - the colorStyle name.
	 * @return the colorStyle.
	 */
	public ColorStyle getColorStyle(String colorStyleStr) {
		return getMobileColorStyle(colorStyleStr);
	}
	
	/**
	 * Returns the Mobile colorStyle for the interactive gtml dashboard object. 
	 * 
	 * @param colorStyleStr - colorStyle name of the object.
	 * @return the colorStyle, the default colorStyle if the name is unknown,
	 *         or null.
	 */
	public ColorStyle getMobileColorStyle(String colorStyleStr){
		// Null or empty names return null straight away, even when a default style exists.
		if (colorStyleStr == null || colorStyleStr.length()==0) {
			return null;
		}
		
		// Initialize colorStyle store.
		if (!isColorStyleInitialized){
			isColorStyleInitialized = true;
			initColorStyle();
		}
		
		if (mobileColorStyleMap.containsKey(colorStyleStr)) {
			return mobileColorStyleMap.get(colorStyleStr);
		}
		
		// An unknown name falls back to "ColorStyleDefault" when that key is present.
		if (mobileColorStyleMap.containsKey("ColorStyleDefault")) {
			// return default colorStyle.
			return mobileColorStyleMap.get("ColorStyleDefault");
		}
		
		return null;
	}
	
    /**
	 * Add a mobile colorStyle to the map, call this when add an interactive 
	 * gtml dashboard. 
	 * 
	 * @param colorStyle to be added.
	 */
	public void addColorStyle(ColorStyle colorStyle) {
		String path = colorStyle.getLocationPath();
		// Takes the last path segment, then drops ".xml" and everything from '(' onward. For
		// example, "a/b/Blue.xml(1)" becomes "Blue". A name without '(' makes indexOf return -1,
		// and substring then throws.
		path = path.substring( path.lastIndexOf('/') + 1);
		path = path.substring(0, path.indexOf('(')
				- "xml".length() - 1);
		mobileColorStyleMap.put(path, colorStyle);
	}
	
	/**
	 * Remove a mobile colorStyle from the map, call this when remove an 
	 * interactive gtml dashboard. 
	 * 
	 * @param colorStyle to be removed.
	 */
	public void removeColorStyle(ColorStyle colorStyle) {
		String path = colorStyle.getLocationPath();
		path = path.substring( path.lastIndexOf('/') + 1);
		// The key is derived exactly as in addColorStyle, so the same style maps to the same key.
		path = path.substring(0, path.indexOf('(')
				- "xml".length() - 1);
		try {
			mobileColorStyleMap.remove(path);
		} catch (Exception e) {
		}
	}
	
    
	/**
	 * Returns null when ctx is null or the store fails, so callers must check for null.
	 */
	public List<RuntimeDefinition> getRuntimes(DashboardContext ctx) {
		if (ctx == null) {
			return null;
		}

		try {
			List<RuntimeDefinition> list =
					(List<RuntimeDefinition>) runtimes.getObjects(ctx, false);
			Iterator<RuntimeDefinition> iter = list.iterator();

			while (iter.hasNext()) {
				resolveColorStyle(iter.next());
			}

			return list;
		} catch (LocalStoreException e) {
			logger.error("Exception occurred in getRuntimes.", e);
		}

		return null;
	}

	/**
	 * Get the runtime definition for a particular runtime location. If the
	 * location is not given, runtime definition for Flex is returned.
	 */
	public RuntimeDefinition getRuntime(DashboardContext ctx, ObjectLocation loc) {
		if (ctx == null) {
			return null;
		}

		try {
			RuntimeDefinition rt =
					(RuntimeDefinition) runtimes.getObject(ctx, loc == null ?
							ObjectLocation.fromPath(LEGACY_RUNTIME_PATH) : loc);
			
			resolveColorStyle(rt);
			
			return rt;
		} catch (LocalStoreException e) {
			logger.error("Exception occurred in getRuntime.", e);
		}

		return null;
	}

	
	public boolean isRuntimeViewDefsInitialized() {
		return runtimeViewDefsInitialized;
	}
	public void setRuntimeViewDefsInitialized(boolean runtimeViewDefsInitialized) {
		this.runtimeViewDefsInitialized = runtimeViewDefsInitialized;
	}
	 /**
     * Keep the list of mobile colorStyle objects.
     *
     * The key is the colorStyle file name and value
     * is the colorStyle object.
     */
    private Map<String, ColorStyle> mobileColorStyleMap = new HashMap<String, ColorStyle>();
    
    private boolean isColorStyleInitialized = false;
    
    // Resolve the colorStyle for this runtime.
    private void resolveColorStyle(RuntimeDefinition rt) {
    	if (rt != null) {
	    	String cStyleName = rt.getColorStyleName();	  
	    	ColorStyle cStyle = getMobileColorStyle(cStyleName);
	    	rt.setColorStyle(cStyle);
    	}
    }
}
