/*
 * Loads, saves and deletes dashboard configurations and dashboard display configurations, and
 * builds Dashboard objects from a matching pair of them. Dashboard configs (.idx files) go through
 * a ShadowedObjectStore that takes the DashboardContext for rights checks, while display configs
 * (.ddx files) go through a plain XMLBindFactory keyed only by id. Both kinds are looked up by
 * trying each configured directory in order; the first hit wins and its directory is stored on the
 * object as its path, which later saves reuse. init must run before any load, list or save,
 * because the directory lists and the dashboard store stay null until then. getInstance hands out
 * one shared manager.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridge;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectException;
import com.ralnoro.bi.dashboard.xmlbind.ShadowedObjectStore;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactory;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactoryException;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindSaveException;

import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class DashboardManager extends AbstractDashboardFrameworkManager {
    /**
     * Handed to every Dashboard built in makeDashboard.
     */
    private IndicatorManager indicatorManager;
    /**
     * Directory strings in search order; the first entry is where a config with no path of its own
     * gets saved.
     */
    private List dashboardConfigDirs;
    private List dashboardDisplayConfigDirs;
    /**
     * Created here, but its mapping, default class and encoding are only set in init.
     */
    private XMLBindFactory dashboardDisplayConfigs;
    private ShadowedObjectStore dashboardConfigs;
	
	// Singleton
	private static DashboardManager singleton = null;

    /**
     * Directory lists and the dashboard store are left null here; init fills them.
     */
    public DashboardManager() {
		indicatorManager = IndicatorManager.getInstance();
		dashboardConfigDirs = null;
		dashboardDisplayConfigDirs = null;
		dashboardDisplayConfigs = new XMLBindFactory();
		dashboardConfigs = null;
    }

    /**
     * A null context and any store exception both count as not authorized.
     */
    public boolean isDashboardCreateAuthorized(DashboardContext ctx) {
		if (ctx == null) return false;
		
		try {
			return dashboardConfigs.isCreateAuthorized(ctx);
		} catch (ShadowObjectException e) {
			Logger.debug(this, "Exception in isDashboardCreateAuthorized");
			return false;
		}
    }

    public Dashboard getDashboard(DashboardContext ctx, String dashboardId) {
        Dashboard dashboard = null;

        if (!verifyDashboardForUser(ctx, dashboardId)) {
			Logger.log(this, Logger.LOG_LEVEL_WARNING, 
				"Dashboard not valid for user. Context:"
				+ ctx + ": dashboardId:" + dashboardId + ":");
        }

        // Every exception from building is logged as a warning and swallowed, so a null result can
        // mean a failure, a null dashboardId or a config that was not found.
        try {
            dashboard = makeDashboard(dashboardId, ctx);
        } catch (InvalidDashboardRequestException e) {
            Logger.warn(this,
                "Dashboard cannot be created. Context:" + ctx + ": dashboardId:"
				+ dashboardId + ":", e);
        } catch (DashboardInitException e) {
            Logger.warn(this,
                "Dashboard cannot be created. Context:" + ctx + ": dashboardId:"
				+ dashboardId + ":", e);
        } catch (Exception e) {
            Logger.warn(this,
                "Dashboard cannot be created. Context:" + ctx + ": dashboardId:"
				+ dashboardId + ":", e);
        }
        return dashboard;
    }

    public DashboardConfig getDashboardConfig(String dashboardId, 
								DashboardContext ctx) {
        return getDashboardConfig(dashboardId, ctx, false);
    }

    /**
     * toEdit is passed down to the shadowed store, which applies edit rather than read rights.
     */
    public DashboardConfig getDashboardConfig(String dashboardId,
                                        DashboardContext ctx,
                                        boolean toEdit) {
        DashboardConfig dboardConfig = null;

        dboardConfig = loadDashboardConfig(ctx, dashboardId, toEdit);
        return dboardConfig;
    }
    
    public List getEditableDashboards(DashboardContext ctx) {
        return getDashboardList(ctx, true);
    }

    public List getReadableDashboards(DashboardContext ctx) {
        return getDashboardList(ctx, false);
    }

	// Chooses the Dashboard Display from the dashboard context
    public DashboardDisplayConfig getDashboardDisplayConfig(DashboardContext ctx) {
        return getDashboardDisplayConfig(ctx, false);
    }

    /**
     * Falls back in three steps. For example, a context id "Sales" with no Sales.ddx in any
     * directory loads DefaultDashboardDisplay.ddx instead. If that is missing too, an empty config
     * with id DefaultDashboardDisplay is returned, so this method never returns null. ctx must be
     * non-null.
     */
    public DashboardDisplayConfig getDashboardDisplayConfig(DashboardContext ctx, 
								boolean toEdit) {
		String dboardDisplay = "DefaultDashboardDisplay";
        String ctxId = ctx.getContextId();
        dboardDisplay = ctxId != null ? ctxId : dboardDisplay;

		// Find the display config for the passed contextId
        DashboardDisplayConfig ddConfig = loadDashboardDisplayConfig(dboardDisplay, toEdit);

		// NOT FOUND
		// Take the default display config
		if (ddConfig == null) {
			ddConfig = loadDashboardDisplayConfig("DefaultDashboardDisplay", toEdit);
		}

		// FAIL-SAFE
		// Making default stub
		if (ddConfig == null) {
			ddConfig = new DashboardDisplayConfig();	
			ddConfig.setId("DefaultDashboardDisplay");
		}

        return ddConfig;
    }

    public void init(Properties props, 
					 ShadowObjectBridge bridge,
                     String shadowRootPath, 
					 String adminGroupName,
                     String userGroupName, 
					 boolean cacheOnStart) throws Exception {

		// getProperty gives null when the property is absent, and that null is passed on to both
		// factories.
		String xmlCharEncodingProp = props.getProperty("xmlCharEncoding");

		List dirs = DashboardUtil.getSearchOrder(props);
        dashboardConfigDirs = DashboardUtil.getDirStrs("dashboardConfigs",
                dirs);
        dashboardDisplayConfigDirs = DashboardUtil.getDirStrs("dashboardDisplayConfigs", 
                dirs);

        // The display factory gets no parent paths or extension, since loadDashboardDisplayConfig
        // builds the full path itself.
        dashboardDisplayConfigs.setDefaultCastorMapping(
								"DashboardDisplayConfigMapping.xml");
        dashboardDisplayConfigs.setDefaultClass(DashboardDisplayConfig.class);
        dashboardDisplayConfigs.setCharEncoding(xmlCharEncodingProp);

        // This factory does the XML reading for .idx files, and the shadowed store created below
        // wraps it with rights checks under the Dashboards folder.
        XMLBindFactory dboardXmlStore = new XMLBindFactory();
        dboardXmlStore.setDefaultCastorMapping("DashboardConfigMapping.xml");
        dboardXmlStore.setDefaultClass(DashboardConfig.class);
        dboardXmlStore.setParentPaths(dashboardConfigDirs);
        dboardXmlStore.setDefaultExtension("idx");
        dboardXmlStore.setCharEncoding(xmlCharEncodingProp);

        String dashboardFolderPath = shadowRootPath + "/Dashboards";
        dashboardConfigs
			= makeShadowedObjectStore(bridge, 
							dboardXmlStore, 
							dashboardFolderPath, 
                          	adminGroupName,
                          	userGroupName, 
							cacheOnStart);
		
    }

    /**
     * Precedence: the request's "dashboard" parameter, then the display config's dashboardId, then
     * "DefaultDashboard". The parameter is taken as is; ids containing slashes are only rejected
     * later, in loadDashboardConfig.
     */
    public String determineRequestedDashboard(DashboardContext ctx,
                                        HttpServletRequest request)
                                        {                                           
        String defaultDboard = "DefaultDashboard";
        // Find the config for this context
        DashboardDisplayConfig displayConfig = getDashboardDisplayConfig(ctx);
        // Get the dashboard ID for this context
        String dboard = (displayConfig != null) ? 
								displayConfig.getDashboardId() : defaultDboard;
        dboard = dboard != null ? dboard : defaultDboard;
        // But if we receive one from the request parameter, take this
        String dboardParamVal = request.getParameter("dashboard"); 
        dboard = dboardParamVal != null ? dboardParamVal : dboard;
        return dboard;
    }

    /**
     * A config with no path goes to the first config directory, and one with no id gets a file
     * name made unique in that directory from its name. The id is set on the config before the
     * duplicate check, so a config rejected as a duplicate keeps its new id.
     */
    public void saveDashboardConfig(DashboardContext ctx, 
									DashboardConfig config) 
                throws DashboardSaveException, DuplicateNameException {
		String path;
		try {
			path = config.getPath();
			if (path == null || path.length() == 0) {
				path = (String)dashboardConfigDirs.get(0);
			}

			String id = config.getId();
			if (id == null || id.length() == 0) {
				id = DashboardUtil.makeUniqueFileName(path, "idx", 
									config.getName());
				config.setId(id);
			}
			List existingDefs = getDashboardList(ctx, false);
			// DuplicateNameException is not caught here and reaches the caller directly; only
			// UniqueFileNameException is wrapped.
			checkForDuplicateName(existingDefs, config, ctx.getLocale());
		} catch (UniqueFileNameException e) {
			throw new DashboardSaveException("DashboardSaveException: ", e);
		}
        // Written outside the try so that DashboardSaveException from the write is not wrapped a
        // second time.
        writeDashboardConfig(ctx, config, path);
    }

    public void deleteDashboardConfig(DashboardContext ctx, 
									  DashboardConfig config) 
								 throws DashboardSaveException {
		// The null checks throw inside the try, so they too are rewrapped by the catch below,
		// which keeps only the message and drops the cause.
		try {
			if (config == null) {
				throw new DashboardSaveException(
						"Can't delete null DashboardConfig");
			}
			if (ctx == null) {
				throw new DashboardSaveException(
						"Can't delete DashboardConfig with null DashboardContext");
			}

			String path = config.getPath();
			if (path == null || path.length() == 0) {
				path = (String)dashboardConfigDirs.get(0);
			}
			// Directory and id are joined with no separator, the same way as on save, so a
			// directory string without a trailing separator merges with the file name.
			path += config.getId() + "." + "idx";
			dashboardConfigs.deleteObject(ctx, config, path);
		} catch (Exception e) {
			throw new DashboardSaveException("Can't delete DashboardConfig: " 
										+ e.getMessage());
		}
    }


    /**
     * Writes the dashboardConfig into the given folder.
     * 
     * @param ctx - the dashboard context used to save the dashboard
     * @param config - the dashboard configuration to save
     * @param baseDir - the folder where the dashboard will be saved
     * 
     * @throws DashboardSaveException when a general error occurs during saving
     */
    private synchronized void writeDashboardConfig(DashboardContext ctx, 
									DashboardConfig config, String baseDir) 
									throws DashboardSaveException {
        if (config == null) {
            throw new DashboardSaveException("Can't save null DashboardConfig");
        }
        if (ctx == null) {
            throw new DashboardSaveException("Can't save DashboardConfig: "
                + config.getName() + " with null dashboard context");
        }
        
        // The method is synchronized, so writes through this manager happen one at a time.
        try {
            String path = baseDir + config.getId() + "." + "idx";
            dashboardConfigs.saveObject(ctx, config, path);
        } catch (Exception e) {
            throw new DashboardSaveException("DashboardSaveException: " 
											 + e.getMessage(), e);
        }
    }

    /**
     * There is no context or rights check here, unlike dashboard configs; only
     * XMLBindSaveException is wrapped, and other runtime errors propagate.
     */
    public synchronized void saveDashboardDisplayConfig(
			DashboardDisplayConfig config) 
							throws DashboardSaveException {
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, 
			"Saving dashboardDisplayConfig");

		if (config == null) {
			throw new DashboardSaveException(
				"Can't save null DashboardDisplayConfig");
		}
		try {
			String path = config.getPath();
			if (path == null || path.length() == 0) {
				path = (String)dashboardDisplayConfigDirs.get(0);
			}
			path += config.getId() + "." + "ddx";
			dashboardDisplayConfigs.saveBinding(path, config); 
		} catch (XMLBindSaveException e) {
			throw new DashboardSaveException("DashboardSaveException: "
                                             + e.getMessage(), e);
		}
    }

    /**
     * Returns null both for a null context and for any failure, so callers cannot tell an error
     * from nothing to list.
     */
    private List getDashboardList(DashboardContext ctx, boolean toEdit) {
        try {
            if (ctx == null) {
                return null;
            }
			// With toEdit true the store is asked for editable objects only, otherwise for
			// readable ones.
			List unsortedList = dashboardConfigs.getObjects(ctx, toEdit);

			// Sort by Name in context locale (rather than binary)
			return DashboardUtil.sortByLocalizedName(unsortedList, ctx.getLocale());
        } catch (Exception e) {
            Logger.debug(this, "Exception occurred in getDashboardList: " 
											+ e.getMessage());
			Logger.log(this, e);
			return null;
        }
    }

    private boolean verifyDashboardForUser(DashboardContext ctx, 
								String dashboardId) {
        // TODO check that the dashboard for the context is authorized
        return true;
    }

    private Dashboard makeDashboard(String dashboardId, DashboardContext ctx)
                                throws DashboardInitException,
                                        InvalidDashboardRequestException {
		// A null id stops here, before any display or dashboard config is loaded.
		if (dashboardId == null) {
			Logger.debug(this, "dashboardId is null");
			return null;
		}

		DashboardDisplayConfig displayConfig 
								= getDashboardDisplayConfig(ctx);
		if (displayConfig == null) {
			Logger.debug(this, "No dashboard for "
						+ "Context: " + ctx);
			return null;
		}

        DashboardConfig dboardConfig = getDashboardConfig(dashboardId, ctx);
		if (dboardConfig == null) return null;

        Dashboard dashboard = new Dashboard();
        dashboard.init(displayConfig, dboardConfig, ctx, indicatorManager);
        return dashboard;
    }

    private DashboardConfig loadDashboardConfig(DashboardContext ctx, 
									String dashboardId, boolean toEdit) {
		DashboardConfig thisDef = null;
		try {
			if (ctx == null) {
				return null;
			}
			// Ids containing a slash or backslash are refused, so the built path stays inside a
			// search directory; a null id passes this check.
			if (dashboardId != null && !isPlainFileName(dashboardId)) {
				Logger.debug(this, "Invalid dashboardId: " + dashboardId);
				return null;
			}
			// The first directory that yields a config wins, and setPath records that directory so
			// a later save writes back to the same place.
			for (int i = 0; i < dashboardConfigDirs.size(); i++) {
				String baseDir = (String)dashboardConfigDirs.get(i);
				String path = baseDir + dashboardId + "." + "idx";
				Logger.debug("Loading dashboard config: " + path, this.getClass().getName());
				thisDef 
					= (DashboardConfig)dashboardConfigs.getObjectByPath(ctx, 
								path, toEdit);
				if (thisDef != null) {
					thisDef.setPath(baseDir);
					return thisDef;
				}
			}
			return thisDef;
		} catch (Exception e) {
			Logger.log(this, e);
			return null;
		}
    }

    private DashboardDisplayConfig loadDashboardDisplayConfig(
								String dashboardDisplayId, boolean toEdit) {
		DashboardDisplayConfig thisDef = null;
		// This check sits outside the try. Inside it only XMLBindFactoryException is caught, so
		// other runtime errors reach the caller.
		if (dashboardDisplayId != null && !isPlainFileName(dashboardDisplayId)) {
			Logger.debug(this, "Invalid dashboardDisplayId: " + dashboardDisplayId);
			return null;
		}
		try {
			for (int i = 0; i < dashboardDisplayConfigDirs.size(); i++) {
				String baseDir = (String)dashboardDisplayConfigDirs.get(i);
				String path = baseDir + dashboardDisplayId + "." + "ddx";
				Logger.debug("Loading dashboard display config: " + path, this.getClass().getName());
				thisDef 
					= (DashboardDisplayConfig)
					dashboardDisplayConfigs.getBindingByPath(path,
								toEdit);
				if (thisDef != null) {
					thisDef.setPath(baseDir);
					return thisDef;
				}
			}
			return thisDef;
		} catch (XMLBindFactoryException e) {
			Logger.log(this, e);
			return null;
		}
    }

    /**
     * Checks only for separators: "a/b" and "a\b" fail, while "..x" passes.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Created lazily on first call, and synchronized so that concurrent first calls get the same
     * instance.
     */
    public static synchronized DashboardManager getInstance() {
        if (singleton == null) singleton = new DashboardManager();
        return singleton;
    }

}
