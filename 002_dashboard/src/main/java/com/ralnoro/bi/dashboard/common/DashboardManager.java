/*
 * Manages dashboards by fronting four LocalStore instances: display configs, dashboard configs,
 * bookmarks and templates. Spring injects the stores and managers through the setters, and init()
 * must then run before any other call, because it binds each store to its object class. Loaded
 * dashboard configs pass through fixupDeserializedDashboardConfig, which upgrades configs tagged
 * with versions 4.3 or 4.31-partial and saves them back. Saving recomputes indicator locations
 * from the layout tree, persists the config, resolves runtime definitions and templates, and
 * copies the saved location onto the runtime sub-configs. Most lookups swallow store failures and
 * return null instead of throwing.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;
import com.ralnoro.entities.GUID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class DashboardManager extends AbstractDashboardFrameworkManager {

	/**
	 * Logger is a single static instance shared by every DashboardManager; it logs initialization,
	 * debug traces of swallowed store failures, and warnings when dashboards cannot be built.
	 */
	private static Logger logger = Logger.getLogger(DashboardManager.class);

	private IndicatorManager indicatorManager;
	private RuntimeManager runtimeManager;

	/**
	 * All four stores stay null until their setters run; init() dereferences each of them, so
	 * every store must be injected before it is called.
	 */
	private LocalStore dashboardDisplayConfigs = null;
	private LocalStore dashboardConfigs = null;
	private LocalStore bookmarks = null;
	private LocalStore dashboardTemplates = null;

	public void setIndicatorManager(IndicatorManager indicatorManager) {
		this.indicatorManager = indicatorManager;
	}

	public void setRuntimeManager(RuntimeManager runtimeManager) {
		this.runtimeManager = runtimeManager;
	}

	public void setDashboardDisplayConfigsStore(LocalStore store) {
		this.dashboardDisplayConfigs = store;
	}

	public void setDashboardConfigsStore(LocalStore store) {
		this.dashboardConfigs = store;
	}

	public void setBookmarksStore(LocalStore store) {
		this.bookmarks = store;
	}

	public void setDashboardTemplatesStore(LocalStore store) {
		this.dashboardTemplates = store;
	}

	/**
	 * Fetches the bean named dashboardManager from the Spring context on each call instead of
	 * caching it; the class-level lock makes concurrent callers wait for one another.
	 */
	public synchronized static DashboardManager getInstance() {
		return (DashboardManager) SpringApplicationContext.getBean("dashboardManager");
	}

	/**
	 * Each store gets its object class before its own init() call. The bookmarks store holds
	 * DashboardConfig objects, and its ClassesMap places every object under the USERS root folder
	 * with an empty sub-folder, whatever class is asked about.
	 */
	public void init() throws Exception {
		logger.info("Initializing dashboard manager.");
		dashboardDisplayConfigs.setObjectClass(DashboardDisplayConfig.class);
		dashboardDisplayConfigs.init();

		dashboardConfigs.setObjectClass(DashboardConfig.class);
		dashboardConfigs.init();

		bookmarks.setObjectClass(DashboardConfig.class);
		bookmarks.init(new ClassesMap() {
			@Override
			public Persistor.ROOT_FOLDER getObjectRootFolder(
					Class<?> clazz) {
				return Persistor.ROOT_FOLDER.USERS;
			}

			@Override
			public String getObjectFolder(Class<?> clazz) {
				return "";
			}
		});
		
		dashboardTemplates.setObjectClass(DashboardTemplate.class);
		dashboardTemplates.init();
		logger.info("Dashboard manager has been initialized.");
	}

	/**
	 * Returns whatever current timestamp the dashboard config store reports for the location, so
	 * callers can compare it against an earlier value.
	 */
	public long getDashboardConfigTimestamp(DashboardContext ctx,
			ObjectLocation location) {
		return dashboardConfigs.getCurrentTimestamp(ctx, location);
	}

	public long getDashboardTemplateTimestamp(DashboardContext ctx,
			ObjectLocation location) {
		return dashboardTemplates.getCurrentTimestamp(ctx, location);
	}

	/**
	 * Returns null when ctx is null, when the store returns no list, or when anything throws, with
	 * the exception logged only at debug level. Otherwise the list is sorted by name, localized
	 * with the context's locale.
	 */
	public List<DashboardDisplayConfig> getDashboardDisplayConfigs(
			DashboardContext ctx) {
		if (ctx == null) {
			return null;
		}

		try {
			List<DashboardDisplayConfig> unsortedList = (List<DashboardDisplayConfig>) dashboardDisplayConfigs
					.getObjects(ctx);
			return unsortedList == null ? null : (List<DashboardDisplayConfig>) DashboardUtil
					.sortByLocalizedName(unsortedList, ctx.getLocale());
		} catch (Exception e) {
			logger.debug("Exception occurred in getDashboardDisplayConfigs.", e);
			return null;
		}
	}

	/**
	 * Convenience overload that reads the display config for viewing rather than editing.
	 */
	public DashboardDisplayConfig getDashboardDisplayConfig(
			DashboardContext ctx) {
		return getDashboardDisplayConfig(ctx, false);
	}

	/**
	 * Tries three sources in order: the context id used as a path (or DefaultDashboardDisplay if
	 * the id is null), then the store object matching id=DefaultDashboardDisplay, then a fresh
	 * unsaved config with location path DefaultDashboardDisplay. So it never returns null, but ctx
	 * itself must be non-null. A LocalStoreException in the first lookup also skips the second
	 * one.
	 */
	public DashboardDisplayConfig getDashboardDisplayConfig(
			DashboardContext ctx, boolean toEdit) {
		String ctxId = ctx.getContextId();
		ObjectLocation currentDashboard = ObjectLocation.fromPath(ctxId != null ? ctxId
				: "DefaultDashboardDisplay");
		DashboardDisplayConfig ddConfig = null;
		try {
			ddConfig = (DashboardDisplayConfig) dashboardDisplayConfigs
					.getObject(ctx, currentDashboard, toEdit);
			if (ddConfig == null) {
				ddConfig = (DashboardDisplayConfig) dashboardDisplayConfigs
						.getObject(ctx, "id=DefaultDashboardDisplay", toEdit);
			}
		} catch (LocalStoreException lse) {
			// suppress
		}
		if (ddConfig == null) {
			ddConfig = new DashboardDisplayConfig();
			ddConfig.setLocationPath("DefaultDashboardDisplay");
		}
		return ddConfig;
	}

	/**
	 * Request values that are empty or the literal string "null" count as absent.
	 */
	public BaseDashboardConfig determineRequestedDashboard(DashboardContext ctx,
			HttpServletRequest request) {
		String dboardParamVal = request.getParameter("dashboard");
		// For example, ?dashboard=Sales with no dashboardKey uses the three-argument lookup with a
		// null runtime, which returns the Sales sub-config for the default runtime. Step 2 returns
		// the whole DashboardConfig named by the display config. Step 3 can still return null if
		// DefaultDashboard cannot be loaded.
		if ("null".equals(dboardParamVal) || "".equals(dboardParamVal)) {
			dboardParamVal = null;
		}
		String dboardKeyParamVal = request.getParameter("dashboardKey");
		if ("null".equals(dboardKeyParamVal) || "".equals(dboardKeyParamVal)) {
			dboardKeyParamVal = null;
		}

		BaseDashboardConfig dConfig = null;

		// 1. Check request params
		if (dboardParamVal != null || dboardKeyParamVal != null) {
			ObjectLocation location = ObjectLocation.fromKeyPath(
					dboardKeyParamVal, dboardParamVal);
			dConfig = getDashboardConfig(ctx, location, null);
		}
		if (dConfig != null)
			return dConfig;

		// 2 . Check requested Dashboard (via ContextId)
		DashboardDisplayConfig ddConfig = getDashboardDisplayConfig(ctx);
		if (ddConfig != null) {
			ObjectLocation dConfigLoc = ddConfig.getDashboardConfigLocation();
			if (dConfigLoc != null) {
				dConfig = getDashboardConfig(ctx, dConfigLoc);
			}
			if (dConfig != null)
				return dConfig;
		}

		// 3. get the default dashboard
		return getDashboardConfig(ctx,
				ObjectLocation.fromPath("DefaultDashboard"));
	}

	/**
	 * A null location lets the store choose where to save. Store failures are rewrapped with their
	 * message, and the original exception is kept as the cause.
	 */
	public DashboardDisplayConfig saveDashboardDisplayConfig(
			DashboardContext ctx, DashboardDisplayConfig config,
			ObjectLocation location) throws DashboardSaveException {
		logger.debug("Saving DashboardDisplayConfig");

		if (config == null) {
			throw new DashboardSaveException(
					"Can't save null DashboardDisplayConfig");
		}

		try {
			return (DashboardDisplayConfig) dashboardDisplayConfigs
					.saveObject(ctx, config, location);
		} catch (LocalStoreException e) {
			throw new DashboardSaveException("DashboardSaveException: "
					+ e.getMessage(), e);
		}
	}

	public DashboardDisplayConfig saveDashboardDisplayConfig(
			DashboardContext ctx, DashboardDisplayConfig config)
			throws DashboardSaveException {
		return saveDashboardDisplayConfig(ctx, config, null);
	}

	/**
	 * Builds lookup pairs of each config's location and its name in the context locale, sorted by
	 * that localized name. The result is null for a null ctx, when no configs are found, or on any
	 * exception.
	 */
	public LookupList getDashboardConfigList(DashboardContext ctx) {
		try {
			List<DashboardConfig> unsortedList = getDashboardConfigs(ctx);
			if (unsortedList == null) {
				return null;
			}
			unsortedList = (List<DashboardConfig>) DashboardUtil.sortByLocalizedName(unsortedList,
					ctx.getLocale());

			LookupList list = new LookupList();
			Locale locale = ctx.getLocale();
			for (Iterator<DashboardConfig> iter = unsortedList.iterator(); iter
					.hasNext();) {
				DashboardConfig dConfig = iter.next();
				list.add(new Lookup(dConfig.getLocation(), dConfig
						.getName(locale)));
			}
			return list;
		} catch (Exception e) {
			logger.debug("Exception occurred in getDashboardConfigList.", e);
			return null;
		}
	}

	/**
	 * Searches the property named runtimes for values containing runTimeId. Each hit then goes
	 * through the version fixup, which may save upgraded configs back to the store as a side
	 * effect.
	 */
	public List<DashboardConfig> getDashboardConfigsByRuntime(
			DashboardContext ctx, String runTimeId) {
		if (ctx == null || runTimeId == null)
			return null;

		try {
			List<DashboardConfig> unsortedList = (List<DashboardConfig>) dashboardConfigs
					.searchObjects(ctx, "runtimes=" + runTimeId,
							LocalStore.SEARCH_OPERATOR.CONTAIN, LocalStore.SEARCH_CRITERIA.PROPERTY);

			if (unsortedList != null)
				fixupDeserializedDashboardConfig(ctx, unsortedList);
			return unsortedList;
		} catch (Exception e) {
			logger.debug("Exception occurred in getDashboardConfigByRuntimes ",
					e);
			return null;
		}
	}

	/**
	 * Searches the store with no name, operator or criteria. Every returned config is then passed
	 * through the version fixup, and any exception on the way yields null.
	 */
	public List<DashboardConfig> getDashboardConfigs(DashboardContext ctx) {
		if (ctx == null) {
			return null;
		}
		try {
			List<DashboardConfig> configs = (List<DashboardConfig>) dashboardConfigs
					.searchObjects(ctx, null, null, null);
			fixupDeserializedDashboardConfig(ctx, configs);
			return configs;
		} catch (Exception e) {
			logger.debug("Exception occurred in getDashboardList.", e);
			return null;
		}
	}

	/**
	 * Gets a specific dashboard configuration, initialized and ready for
	 * display.
	 */
	public DashboardConfig getDashboardConfig(DashboardContext ctx,
			ObjectLocation location) {
		// Convenience overload that loads the config for viewing rather than editing.
		return getDashboardConfig(ctx, location, false);
	}

	/**
	 * Gets a specific dashboard configuration, initialized and ready for
	 * display.
	 * 
	 * @return DashboardConfig, or null if it could not be loaded.
	 */
	public DashboardConfig getDashboardConfig(DashboardContext ctx,
			ObjectLocation location, boolean toEdit) {
		// Returns null both when the store has nothing at the location and when it throws a
		// LocalStoreException. A found config is fixed up before it is returned, which can save an
		// upgraded copy.
		DashboardConfig dc = null;
		try {
			dc = (DashboardConfig) dashboardConfigs.getObject(ctx, location,
					toEdit);
			if (dc != null) {
				fixupDeserializedDashboardConfig(ctx, dc);
			}
		} catch (LocalStoreException lse) {
			// suppress
		}
		return dc;
	}

	/**
	 * Returns a configuration for the provided runtime. If no dashboard config
	 * is defined this will return null. A null runtime location selects the
	 * default runtime.
	 * 
	 * @param ctx
	 * @param dashboardConfigLocation
	 * @param runtimeDefinitionLocation
	 * @return DashboardConfig
	 **/
	public BaseDashboardConfig getDashboardConfig(DashboardContext ctx,
			ObjectLocation dashboardConfigLocation,
			ObjectLocation runtimeDefinitionLocation) {
		// If the store object is a full DashboardConfig, the method fixes it up and picks the
		// RuntimeDashboardConfig that matches the runtime, using the default runtime when the
		// argument is null. Any other BaseDashboardConfig is returned unchanged. The result is
		// null when no runtime sub-config lists that runtime location.
		BaseDashboardConfig baseConfig = null;
		try {
			Object dashboardConfig = dashboardConfigs
					.getObject(ctx, dashboardConfigLocation, false);

			if (dashboardConfig instanceof DashboardConfig) {
				DashboardConfig dc = (DashboardConfig) dashboardConfig;
				if (dc != null) {
					fixupDeserializedDashboardConfig(ctx, dc);
	
					if (runtimeDefinitionLocation == null) {
						runtimeDefinitionLocation = getDefaultRuntime(ctx)
								.getLocation();
					}
	
					baseConfig = findDashboardConfigForRuntime(ctx, dc,
							runtimeDefinitionLocation);
					// The chosen sub-config takes the parent's GUID, so callers get the parent's
					// identity from a runtime-specific view.
					if (baseConfig != null)
						baseConfig.setGuid(dc.getGuid());
				}
			} else if (dashboardConfig instanceof BaseDashboardConfig) {
				baseConfig = (BaseDashboardConfig)dashboardConfig;
			}
		} catch (LocalStoreException lse) {
			// suppress
		}
		return baseConfig;
	}

	/**
	 * Save a dashboard configuration, letting the store choose the location.
	 * 
	 * @param ctx
	 *            context for the operation
	 * @param config
	 *            the dashboard to be persisted
	 * @return config the dashboard with the location set
	 * 
	 * @throws DashboardSaveException
	 * @throws DuplicateNameException
	 */
	public DashboardConfig saveDashboardConfig(DashboardContext ctx,
			DashboardConfig config) throws DashboardSaveException,
			DuplicateNameException {
		return saveDashboardConfig(ctx, config, (ObjectLocation) null);
	}

	/**
	 * The order of steps matters. The GUID is assigned under a lock on the config, so two threads
	 * saving the same object cannot both create one. Indicator locations are rebuilt from the
	 * layout trees before persisting, so the stored lists match the layouts. After the store
	 * returns, runtime definitions and templates are resolved on the returned object, and its
	 * location is copied to the passed config and its runtime sub-configs.
	 */
	public DashboardConfig saveDashboardConfig(DashboardContext ctx,
			DashboardConfig config, ObjectLocation location)
			throws DashboardSaveException, DuplicateNameException {
		logger.debug("Saving DashboardConfig");

		if (config == null)
			throw new DashboardSaveException("Can't save null DashboardConfig");

		try {
			// Give the config a GUID if none exists
			synchronized (config) {
				String guid = config.getGuid();
				if (guid == null) {
					guid = GUID.newGUID();
					config.setGuid(guid);
				}
			}

			// The config's runtime sub-config list must be non-null here, because
			// updateAllIndicatorDefinitions adds its entries without checking.
			updateAllIndicatorDefinitions(config);

			DashboardConfig newConfig = (DashboardConfig) dashboardConfigs
					.saveObject(ctx, config, location);

			resolveAllContainedDefs(ctx, newConfig);
			updateAllDashboardConfigLocations(config, newConfig.getLocation());

			return newConfig;
		} catch (LocalStoreException e) {
			throw new DashboardSaveException("DashboardSaveException: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Reads from the bookmarks store and returns null if nothing is found or the store throws.
	 */
	public BaseDashboardConfig getBookmark(DashboardContext ctx,
			ObjectLocation location) {
		BaseDashboardConfig dc = null;
		try {
			dc = (BaseDashboardConfig) bookmarks.getObject(ctx, location);
		} catch (LocalStoreException lse) {
			// suppress
		}
		return dc;
	}

	/**
	 * Searches the dashboard configs store, not the bookmarks store, using the unrestricted
	 * context from the inherited service, for objects named exactly bookmarks.dcx. Any failure
	 * logs a warning without the exception and returns null.
	 */
	public List<BaseDashboardConfig> getAllBookmarks() {
		try {
			List<BaseDashboardConfig> unsortedList = (List<BaseDashboardConfig>) dashboardConfigs
					.searchObjects(dashboardSvc
							.getUnrestrictedDashboardContext(), "bookmarks.dcx",
							LocalStore.SEARCH_OPERATOR.EQ, LocalStore.SEARCH_CRITERIA.NAME);
			return unsortedList;
		} catch (Exception e) {
			logger.warn("Failed to search for all bookmarks.");
			return null;
		}
	}

	/**
	 * The store chooses the location. A store failure becomes a DashboardSaveException, with the
	 * original exception kept as the cause.
	 */
	public DashboardConfig saveBookmark(DashboardContext ctx,
			BaseDashboardConfig config) throws DashboardSaveException,
			DuplicateNameException {
		try {
			return (DashboardConfig) bookmarks.saveObject(ctx, config);
		} catch (LocalStoreException lse) {
			throw new DashboardSaveException("Failed to save bookmark.", lse);
		}
	}

	/**
	 * A null config is a silent no-op, but a null context is an error. Any delete failure is
	 * rewrapped with its message only, without the cause.
	 */
	public void deleteDashboardConfig(DashboardContext ctx,
			DashboardConfig config) throws DashboardSaveException {
		if (config == null)
			return;

		if (ctx == null) {
			throw new DashboardSaveException(
					"Can't delete DashboardConfig with null DashboardContext");
		}

		try {
			dashboardConfigs.deleteObject(ctx, config);
		} catch (Exception e) {
			throw new DashboardSaveException("Can't delete DashboardConfig: "
					+ e.getMessage());
		}
	}

	/**
	 * Denies creation for a null context or when the store cannot answer, so any failure counts as
	 * not authorized.
	 */
	public boolean isDashboardCreateAuthorized(DashboardContext ctx) {
		if (ctx == null) {
			return false;
		}
		try {
			return dashboardConfigs.isCreateAuthorized(ctx);
		} catch (LocalStoreException e) {
			logger.debug("Exception in isDashboardCreateAuthorized", e);
			return false;
		}
	}

	/**
	 * Returns an instance of a dashboard, initialized with the proper
	 * values and config set.
	 * 
	 * @param ctx
	 * @param displayConfig
	 * @param dboardConfig
	 * @return Dashboard, returns null if input arguments are null
	 */
	public Dashboard getDashboard(DashboardContext ctx,
			DashboardDisplayConfig displayConfig, DashboardConfig dboardConfig) {
		if (displayConfig == null) {
			logger.warn("No dashboard display for context: " + ctx);
			return null;
		}
		if (dboardConfig == null) {
			logger.warn("No dashboard for context: " + ctx);
			return null;
		}

		Dashboard dashboard = null;
		try {
			resolveContainedDefs(ctx, dboardConfig);
			if (!dboardConfig.isReadAuthorized(ctx)) {
				logger.warn("Dashboard not valid for user. Context:" + ctx
						+ ": dashboard:" + dboardConfig.getLocationPath());
				return null;
			}

			dashboard = new Dashboard();
			dashboard.init(displayConfig, dboardConfig, ctx, this,
					indicatorManager);
		} catch (DashboardInitException die) {
			logger.warn("Dashboard cannot be created. Context:" + ctx
					+ ": dashboard:" + dboardConfig.getLocationPath() + ":", die);
		} catch (Exception e) {
			logger.warn("Dashboard cannot be created. Context:" + ctx
					+ ": dashboard:" + dboardConfig.getLocationPath() + ":", e);
		}
		return dashboard;
	}
	
	/**
	 * Every template's embedded dashboard config and its runtime sub-configs are linked back to
	 * that template, and their runtime definitions are resolved, before the list is returned.
	 */
	public List<DashboardTemplate> getDashboardTemplates(DashboardContext ctx){
		if (ctx == null) {
			return null;
		}
		
		try {
			List<DashboardTemplate> list = (List<DashboardTemplate>)dashboardTemplates.getObjects(ctx, false);
			
			Iterator<DashboardTemplate> templates = list.iterator();
			while(templates.hasNext()) {
				DashboardTemplate template = templates.next();
				resolveAllContainedDefs(ctx, template.getDashboardConfig(), template);		
			}	
			return list;
		} catch (LocalStoreException e) {
			logger.error("Exception occurred in getDashboardTemplates.", e);
			return null;
		}
	}
	
	/**
	 * Returns null for a null context, a missing template or a store failure. A found template has
	 * its embedded config resolved against the template itself.
	 */
	public DashboardTemplate getDashboardTemplate (DashboardContext ctx, ObjectLocation location){
		if (ctx == null) {
			return null;
		}
		
		try {
			DashboardTemplate def = (DashboardTemplate)dashboardTemplates.getObject(ctx, location);
			if (def!=null)
				resolveAllContainedDefs(ctx, def.getDashboardConfig(), def);
			return def;
		} catch (LocalStoreException e) {
			logger.error("Exception occurred in getDashboardTemplate.", e);
			return null;
		}

	}

	public List<PersistedDashboardFrameworkEntity> getDashboardElements(
			DashboardContext ctx,
			List<ObjectLocation> locations) {
		return getDashboardElements(ctx, locations, null);
	}
	
	/**
	 * The result stays aligned by position with locations. For example, [dashboard, indicator,
	 * other] gives [a BaseDashboardConfig, an IndicatorConfig, null]. CommonManager decides the
	 * class, and dashboards are returned as the sub-config for the given runtime, or for the
	 * default runtime when it is null. Runtime exceptions and errors are logged and rethrown.
	 */
	public List<PersistedDashboardFrameworkEntity> getDashboardElements(
			DashboardContext ctx,
			List<ObjectLocation> locations,
			ObjectLocation runtimeDefinitionLocation) {
		if (locations == null) {
			return null;
		}
		List<PersistedDashboardFrameworkEntity> result = new ArrayList<PersistedDashboardFrameworkEntity>();
		try {
			for (ObjectLocation location: locations){
				Class<?> clazz = CommonManager.getInstance().getObjectClass(location);
				if (clazz == DashboardConfig.class) {

					BaseDashboardConfig dconfig = getDashboardConfig(ctx, location,runtimeDefinitionLocation);
					result.add(dconfig);
				} else if (clazz == IndicatorDefinition.class) {
					IndicatorConfig iconfig = indicatorManager.getUserIndicator(ctx, location);
					result.add(iconfig);
				} else {
					result.add(null);
				}
			}
			return result;
		} catch (RuntimeException e) {
			logger.error (e.getMessage(), e);
			throw e;
		} catch (Error e) {
			logger.error (e.getMessage(), e);
			throw  e;
		}
	}

	/**
	 * Method to get the dboardConfig for a particular template, with one
	 * layout element for each indicator that has active alerts.
	 * 
	 * @param template
	 *            template-name
	 * @return DashboardConfig, template used, may be null.
	 */
	public DashboardConfig buildAlertDashboardConfigFromTemplate(
			DashboardContext ctx, ObjectLocation runtime, String template) {
		DashboardConfig dboardConfig = null;
		try {

			DashboardTemplate alertTemplate = getDashboardTemplate(ctx,
					ObjectLocation.fromPath(template));

			dboardConfig = ((DashboardTemplate) alertTemplate.clone())
					.getDashboardConfig();

			// The first child of the template layout supplies the element size
			LayoutElement templateChild = null;
			List<LayoutElement> templateChildren = dboardConfig
					.getRootLayoutElement().getChildren();
			// Every alert child takes the size of the template's first child; if the template has
			// no children, each child keeps its own indicator's size.
			if (templateChildren != null && templateChildren.size() > 0) {
				templateChild = templateChildren.get(0);
			}
			List<ObjectLocation> indicatorLocs = 
					indicatorManager
					.getIndicatorsWithActiveAlerts(ctx);
			dboardConfig.setIndicatorDefinitionLocations(indicatorLocs);
			List<LayoutElement> children = new ArrayList<LayoutElement>();

			com.ralnoro.bi.dashboard.indicator.IndicatorConfig indConfig = null;
			com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition viewDef = null;
			for (Iterator<ObjectLocation> iter = indicatorLocs.iterator(); iter
					.hasNext();) {
				ObjectLocation indicatorLoc = iter.next();

				indConfig = indicatorManager.getUserIndicator(ctx, indicatorLoc);
				if (indConfig != null) {
					// create child-node for current indicator element
					LayoutElement child = new LayoutElement();
					child.setIndicatorDefinitionLocation(indicatorLoc);

					// apply size parameters from template
					if (templateChild != null) {
						child.setHeight(templateChild.getHeight());
						child.setWidth(templateChild.getWidth());
					} else {
						child.setHeight(indConfig.getHeight());
						child.setWidth(indConfig.getWidth());
					}

					// apply view from indicatorDefinition
					viewDef = indConfig.getIndicatorViewDefinition();
					if (viewDef == null
							&& indConfig.getIndicatorViewDefinitionLocation() != null) {
						viewDef = indicatorManager.getIndicatorViewDef(ctx, indConfig.getIndicatorViewDefinitionLocation());
					}

					if (viewDef != null) {
						child.setType(viewDef.getId());
						children.add(child);
					}
				}
			}
			dboardConfig.getRootLayoutElement().setChildren(children);
		} catch (Exception e) {
			logger.warn("Unable to create Alert Dashboard", e);
		}

		return dboardConfig;
	}

	/*
	 * Private Methods
	 */

	/**
	 * Method to try to retrieve BaseDashboard Config by its associated
	 * RunTimeDefinition from a DashboardConfig.
	 * 
	 * @param dc
	 * @param runtimeDefinitionLocation
	 * @return BaseDashboardConfig, null if no match could be found.
	 */
	private BaseDashboardConfig findDashboardConfigForRuntime(
			DashboardContext ctx, DashboardConfig dc,
			ObjectLocation runtimeDefinitionLocation) {
		// If the runtime sub-config list is null, one sub-config built from dc itself is added
		// first. The scan then returns the first sub-config whose runtime locations contain an
		// entry equal to runtimeDefinitionLocation, which must be non-null.
		List<RuntimeDashboardConfig> lstConfigs = dc
				.getRuntimeDashboardConfigs();
		if (lstConfigs == null) { // no runtimeConfigs, consider upgrading
			upgradeRuntimeDashboardConfigs(dc);
		}

		for (Iterator<RuntimeDashboardConfig> itrConfigs = dc
				.getRuntimeDashboardConfigs().iterator(); itrConfigs.hasNext();) {
			BaseDashboardConfig baseConfig = itrConfigs.next();
			if (baseConfig.getRuntimeDefinitionLocations() != null) {
				for (Iterator<ObjectLocation> itrRuntimeLocations = baseConfig
						.getRuntimeDefinitionLocations().iterator(); itrRuntimeLocations
						.hasNext();) {
					if (runtimeDefinitionLocation
							.equals(itrRuntimeLocations.next())) {
						return baseConfig;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A null location asks the runtime manager for its default runtime.
	 */
	private RuntimeDefinition getDefaultRuntime(DashboardContext ctx) {
		return runtimeManager.getRuntime(ctx, null);
	}

	private void fixupDeserializedDashboardConfig(DashboardContext ctx,
			List<DashboardConfig> dashboardConfigs) {
		// Applies the single-config fixup to each element in turn; the list itself must be
		// non-null.
		Iterator<DashboardConfig> configs = dashboardConfigs.iterator();
		while (configs.hasNext()) {
			fixupDeserializedDashboardConfig(ctx, configs.next());
		}
	}

	/**
	 * Currently handles two fix-up scenarios.
	 * 
	 * First, if the dashboard configurations were serialized by an older
	 * versions that does not have Runtime dashboard configurations, then create
	 * a runtime dashboard configuration for every incoming dashboard
	 * configuration.
	 * 
	 * Second, if there are actually runtime dashboard configurations, but they
	 * are of an older version, then fix-up those dashboard configurations.
	 * 
	 * @param ctx
	 * @param dc
	 *            (Dashboard configuration).
	 * 
	 * 
	 */
	private void fixupDeserializedDashboardConfig(DashboardContext ctx,
			DashboardConfig dc) {
		// Version 4.3 configs get a runtime sub-config list holding one sub-config built from the
		// config if the list is missing or empty, are marked 4.31 and saved; save failures are
		// ignored, so the in-memory object stays upgraded anyway. Versions starting with 4.31 get
		// their definitions resolved and their location copied to the sub-configs. Configs with a
		// null or other version are left unchanged.
		if (dc == null) {
			return;
		}
		String ver = dc.getVersion();

		if (ver != null && ver.equals("4.3")) {
			List<RuntimeDashboardConfig> rdcs = dc
					.getRuntimeDashboardConfigs();
			if (rdcs == null) {
				rdcs = new ArrayList<RuntimeDashboardConfig>();
				dc.setRuntimeDashboardConfigs(rdcs);
			}
			if (dc.getRuntimeDashboardConfigs().size() < 1) {
				dc
						.getRuntimeDashboardConfigs()
						.add(new RuntimeDashboardConfig(dc));
			}
			dc.setVersion("4.31");
			try {
				saveDashboardConfig(ctx, dc);
			} catch (DashboardSaveException dashboardSaveException) {
			} catch (DuplicateNameException duplicateNameException) {
			}
		} else if (ver != null && ver.startsWith("4.31")) {
			resolveAllContainedDefs(ctx, dc);
			updateAllDashboardConfigLocations(dc, dc.getLocation());
			// A 4.31-partial config sizes each kpi-type direct child of its first runtime layout
			// to that indicator's width and height, then is marked 4.31 and saved, again ignoring
			// save failures.
			if(ver.equals("4.31-partial")){
				List<RuntimeDashboardConfig> rdcs = dc
						.getRuntimeDashboardConfigs();
				if (rdcs != null && rdcs.size() > 0) {
					RuntimeDashboardConfig rdc = rdcs.get(0);
						LayoutElement root = rdc.getRootLayoutElement();
						List<LayoutElement> children = root.getChildren();
						for (LayoutElement child : children) {
							if ("sas.bid.indicators.kpi".equals(child.getType())) {
								IndicatorConfig indicatorConfig = IndicatorManager.getInstance().getIndicator(ctx, child.getIndicatorDefinitionLocation());
								if (indicatorConfig != null) {
									child.setWidth(indicatorConfig.getWidth());
									child.setHeight(indicatorConfig.getHeight());
								}
							}
						}
				} 
				dc.setVersion("4.31");
				try{
					saveDashboardConfig(ctx, dc);
				}catch (DashboardSaveException dashboardSaveException){	
				}catch (DuplicateNameException duplicateNameException){}	
			}			
		}
	}

	/**
	 * Builds a root layout element for a configuration that has none, from
	 * its indicator definition locations.
	 * 
	 * @param ctx
	 * @param config
	 */
	private void upgradeLayoutElements(DashboardContext ctx,
			DashboardConfig config) {
		// Only a config with no root layout gets one: a 1000 by 600 horizontal flow holding one
		// child per indicator config that can be found. For example, widths 400, 400 and 400 with
		// heights 300, 200 and 250 place the children at (0,0), (400,0) and (0,300). The third
		// wraps because 800 + 400 > 1000, and it drops down by the tallest height in the first
		// row, 300.
		if (config == null)
			return;
		LayoutElement rootLayout = config.getRootLayoutElement();
		if (rootLayout == null) {
			rootLayout = new LayoutElement();
			rootLayout.setType("sas.bid.containers.horizontalFlowContainer");
			rootLayout.setName(config.getName());
			rootLayout.setWidth(1000);
			rootLayout.setHeight(600);
			List<ObjectLocation> indicatorDefLocations = config
					.getIndicatorDefinitionLocations();
			List<LayoutElement> children = new ArrayList<LayoutElement>();
			// lay out children left to right, wrapping to a new row past width 1000
			int currentX = 0;
			int currentY = 0;
			int maxYInRow = 0;
			for (Iterator<ObjectLocation> iter = indicatorDefLocations
					.iterator(); iter.hasNext();) {
				ObjectLocation location = iter.next();
				IndicatorConfig indicatorConfig = indicatorManager.getIndicator(ctx,location);
				if (indicatorConfig != null) {
					IndicatorViewDefinition viewDef = indicatorConfig
							.getIndicatorViewDefinition();
					LayoutElement child = new LayoutElement();
					child.setName(indicatorConfig.getName());
					child.setIndicatorDefinitionLocation(location);
					child.setType(viewDef.getId());
					child.setWidth(indicatorConfig.getWidth());
					child.setHeight(indicatorConfig.getHeight());
					if ((currentX + child.getWidth()) > 1000) {
						currentX = 0;
						currentY = currentY + maxYInRow;
						maxYInRow = 0;
					}
					child.setX(currentX);
					child.setY(currentY);
					currentX = currentX + child.getWidth();
					maxYInRow = Math.max(maxYInRow, child.getHeight());
					children.add(child);
				}
			}
			rootLayout.setChildren(children);
			config.setRootLayoutElement(rootLayout);
		}
	}

	/**
	 * Recursively collects all the indicator definition locations into the
	 * provided list.
	 * 
	 * @param layoutElement
	 * @param indicatorDefLocations.
	 * 
	 *            This is a mutable list.
	 */
	private void collectIndicatorDefLocations(LayoutElement layoutElement,
			List<ObjectLocation> indicatorDefLocations) {
		// Only locations whose path ends in "(Indicator)" are collected. The walk is depth-first
		// with the parent before its children, and duplicates are kept.
		if (layoutElement == null) {
			return;
		}

		ObjectLocation location = layoutElement
				.getIndicatorDefinitionLocation();
		if (location != null && location.getPath() != null
				&& location.getPath().endsWith("(Indicator)")) {
			indicatorDefLocations.add(location);
		}

		List<LayoutElement> children = layoutElement.getChildren();
		if (children != null) {
			for (Iterator<LayoutElement> iter = children.iterator(); iter
					.hasNext();) {
				LayoutElement child = iter.next();
				collectIndicatorDefLocations(child, indicatorDefLocations);
			}
		}
	}

	/**
	 * Collects and updates all indicator definition locations in a dashboard
	 * configuration. This is done by looking through the tree of layout
	 * elements in the configuration for any that have indicator definition
	 * locations set.
	 * 
	 * @param config
	 */
	private void updateAllIndicatorDefinitions(DashboardConfig config) {
		// Each config's list is replaced by a fresh one built from its own layout tree, so
		// locations no longer in the layout are dropped.
		List<BaseDashboardConfig> configs = new ArrayList<BaseDashboardConfig>();
		configs.add(config);
		configs.addAll(config.getRuntimeDashboardConfigs());

		for (Iterator<BaseDashboardConfig> itrConfigs = configs.iterator(); itrConfigs
				.hasNext();) {
			BaseDashboardConfig baseConfig = itrConfigs.next();
			List<ObjectLocation> indicatorDefLocations = new ArrayList<ObjectLocation>();
			collectIndicatorDefLocations(baseConfig.getRootLayoutElement(),
					indicatorDefLocations);
			baseConfig.setIndicatorDefinitionLocations(indicatorDefLocations);
		}
	}

	/**
	 * Update the internal dashboard location for the base configuration.
	 * 
	 * @param config
	 * @param dashboardLocation
	 */
	private void updateAllDashboardConfigLocations(DashboardConfig config,
			ObjectLocation dashboardLocation) {

		// A null location falls back to the config's current one. Each config gets the result of
		// its own clone() call instead of one shared reference.
		if (dashboardLocation == null)
			dashboardLocation = config.getLocation();

		List<BaseDashboardConfig> configs = new ArrayList<BaseDashboardConfig>();
		configs.add(config);
		List<RuntimeDashboardConfig> runtimeConfigs = config.getRuntimeDashboardConfigs();
		if (runtimeConfigs != null)
			configs.addAll(runtimeConfigs);

		for (Iterator<BaseDashboardConfig> itrConfigs = configs.iterator(); itrConfigs
				.hasNext();) {
			BaseDashboardConfig baseConfig = itrConfigs.next();
			baseConfig.setLocation(dashboardLocation.clone());
		}
	}

	/**
	 * Returns true only when it added the single sub-config built from dc; an existing non-empty
	 * list is left as it is.
	 */
	private boolean upgradeRuntimeDashboardConfigs(DashboardConfig dc) {
		boolean isUpgraded = false;
		if (dc == null) {
			return isUpgraded;
		} else {
			if (dc.getRuntimeDashboardConfigs() == null) {
				dc.setRuntimeDashboardConfigs(new ArrayList<RuntimeDashboardConfig>());
			}
			if (dc.getRuntimeDashboardConfigs().size() < 1) {
				dc.getRuntimeDashboardConfigs().add(
						new RuntimeDashboardConfig(dc));
				isUpgraded = true;
			}
		}
		return isUpgraded;
	}
	
	/**
	 * The template is set on every config, even when it is null, before resolution. A non-null
	 * template therefore stops resolveContainedDefs from loading one by location, while a null one
	 * lets it do so.
	 */
	private void resolveAllContainedDefs(DashboardContext ctx, DashboardConfig dc, DashboardTemplate dt) {
		List<BaseDashboardConfig> configs = new ArrayList<BaseDashboardConfig>();
		if (dc == null)
			return;
		configs.add(dc);
		if (dc.getRuntimeDashboardConfigs() != null)
			configs.addAll(dc.getRuntimeDashboardConfigs());
		for (Iterator<BaseDashboardConfig> itrConfigs = configs.iterator(); itrConfigs.hasNext();) {
			BaseDashboardConfig baseConfig = itrConfigs.next();
			baseConfig.setDashboardTemplate(dt);
			resolveContainedDefs(ctx, baseConfig);
		}
	}

	/**
	 * Unlike the three-argument form, this leaves templates alone unless they are missing, and dc
	 * must be non-null.
	 */
	private void resolveAllContainedDefs(DashboardContext ctx, DashboardConfig dc) {

		resolveContainedDefs(ctx, dc);
		List<RuntimeDashboardConfig> runtimeConfigs = dc
				.getRuntimeDashboardConfigs();
		if (runtimeConfigs != null) {
			Iterator<RuntimeDashboardConfig> itor = runtimeConfigs.iterator();
			while (itor.hasNext()) {
				resolveContainedDefs(ctx, itor.next());
			}
		}
	}

	/**
	 * Runtime definitions are filled in only once, while the list is still null. With no
	 * locations, the default runtime is used; locations that cannot be resolved are skipped. A
	 * template is loaded by location only when none is set and a location exists, and that load
	 * resolves the template's own embedded config in turn.
	 */
	private void resolveContainedDefs(DashboardContext ctx, BaseDashboardConfig config) {
		if (config == null) {
			return;
		} else {
			// Resolve the runtime definitions if they have not been set yet;
			// without locations the default runtime is used
			if (config.getRuntimeDefinitions() == null) {
				List<ObjectLocation> runtimeDefLocations = config.getRuntimeDefinitionLocations();
				List<RuntimeDefinition> runtimeDefs = new ArrayList<RuntimeDefinition>();
				if (runtimeDefLocations == null || runtimeDefLocations.size() == 0) {
					RuntimeDefinition runtimeDef= runtimeManager.getRuntime(ctx, null);
					runtimeDefs.add(runtimeDef);
				} else {				
					Iterator<ObjectLocation> ite = runtimeDefLocations.iterator();
					while (ite.hasNext()) {
						ObjectLocation location = ite.next();
						RuntimeDefinition runtimeDef = runtimeManager.getRuntime(ctx, location);
						if (runtimeDef != null)
							runtimeDefs.add(runtimeDef);
					}
				}
				config.setRuntimeDefinitions(runtimeDefs);
			}
			
			if (config.getDashboardTemplate() == null) {
				ObjectLocation templateLocation = config
						.getDashboardTemplateLocation();
				if (templateLocation != null) {
					DashboardTemplate template = getDashboardTemplate(ctx, templateLocation);
					if (template != null) {
						config.setDashboardTemplate(template);
					}
				}
			}
		}
	}

}
