package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.alert.AlertCandidate;
import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.AlertConfigInfo;
import com.ralnoro.bi.dashboard.alert.AlertsManager;
import com.ralnoro.bi.dashboard.alert.EmailTemplate;
import com.ralnoro.bi.dashboard.alert.EmailTemplatesUtil;
import com.ralnoro.bi.dashboard.alert.GaugeAlertConditionInfo;
import com.ralnoro.bi.dashboard.alert.Subscriber;
import com.ralnoro.bi.dashboard.alert.SubscriberExt;
import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.BaseDashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
import com.ralnoro.bi.dashboard.common.FormatDescriptor;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;
import com.ralnoro.bi.dashboard.common.LayoutElement;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.Lookup;
import com.ralnoro.bi.dashboard.common.LookupList;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig.STORE;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.i18n.RB;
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
import com.ralnoro.bi.dashboard.model.ModelNotReadyException;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;
import com.ralnoro.bi.dashboard.param.MapParamResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStore.SEARCH_CRITERIA;
import com.ralnoro.bi.dashboard.persistence.LocalStore.SEARCH_OPERATOR;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;
import com.ralnoro.bi.dashboard.portal.services.client.PortalServiceClient;
import com.ralnoro.bi.dashboard.prompt.PromptContent;
import com.ralnoro.bi.dashboard.prompt.PromptManager;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.GaugeDTO;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.entities.GUID;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.OMRIdentityGroup;
import com.ralnoro.services.information.metadata.OMRPerson;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.form.PromptModelCache;
import com.ralnoro.util.xmlpersist.XmlUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class provides access to persisted indicators and their definitions.
 */
public class IndicatorManager extends AbstractDashboardFrameworkManager implements LinkResolver {

	private static Logger logger = Logger.getLogger(IndicatorManager.class);
	private static IndicatorManager singleton = null;
	
	private AlertsManager alertsManager;
	private PromptManager promptManager;
	private IndicatorModelManager indicatorModelManager;
	private RangeManager rangeManager;
	private LocalStore indicatorConfigs;
	private LocalStore userIndicatorConfigs;
	private LocalStore indicatorDefs;
	private LocalStore indicatorViewDefs;
	private LocalStore linkHandlerDefs;
	private LocalStore gtmlStore;
	private LocalStore eventgenWorkStore;
	private boolean alertsReconciled = false;
	private Map<ObjectLocation, AlertCandidate> alertCandidates = new HashMap<ObjectLocation, AlertCandidate>();
	private Map<String, LinkHandler> linkHandlerTable = new HashMap<String, LinkHandler>();
    private List<LinkHandler> linkHandlersList = new ArrayList<LinkHandler>();
    private List<FormatDescriptor> formatDescriptorsList = new ArrayList<FormatDescriptor>();
    private Map<String, String> legacyIdMap = new HashMap<String, String>();
	private LocalStore formatDescriptors;
	private LocalStore emailTemplates;
    private Hashtable workingIndDefs = new Hashtable();
    private boolean initSpecial = false;
    private boolean isMigrationOrUIP = true;
	
	public void setAlertsManager(AlertsManager manager) {
		this.alertsManager = manager;
	}

	public AlertsManager getAlertsManager() {
		return alertsManager;
	}

	public void setPromptManager(PromptManager manager) {
		this.promptManager = manager;
	}

	public void setIndicatorModelManager(IndicatorModelManager modelManager) {
		this.indicatorModelManager = modelManager;
	}

	public void setRangeManager(RangeManager rangeManager) {
		this.rangeManager = rangeManager;
	}

	public void setIndicatorConfigsStore(LocalStore store) {
		this.indicatorConfigs = store;
	}

	public void setUserIndicatorConfigsStore(LocalStore store) {
		this.userIndicatorConfigs = store;
	}

	public void setIndicatorDefinitionsStore(LocalStore store) {
		this.indicatorDefs = store;
	}

	public void setIndicatorViewDefinitionsStore(LocalStore store) {
		this.indicatorViewDefs = store;
	}

	public void setGtmlStore(LocalStore store) {
		this.gtmlStore = store;
	}

	public void setLinkHandlerDefsStore(LocalStore store) {
		this.linkHandlerDefs = store;
	}

    public void setFormatDescriptorsStore(LocalStore store) {
        formatDescriptors = store;
    }

    public void setEmailTemplatesStore(LocalStore store) {
        emailTemplates = store;
    }

    public void setEventgenWorkStore(LocalStore store) {
        eventgenWorkStore = store;
    }

	
	public void init() throws Exception {
		logger.info("Initializing indicator manager.");
		
		// always need the global stuff
		indicatorConfigs.setObjectClass(IndicatorConfig.class);
		indicatorConfigs.init();
		
		// for user indicators, configs go under USERS
		userIndicatorConfigs.setObjectClass(IndicatorConfig.class);
		// User configs are stored under the USERS root folder whatever class is being saved.
		userIndicatorConfigs.init(new ClassesMap() {

            @Override
            public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> clazz) {
                return Persistor.ROOT_FOLDER.USERS;
            }});
		
		indicatorDefs.setObjectClass(IndicatorDefinition.class);
		indicatorDefs.init();
		
		indicatorViewDefs.setObjectClass(IndicatorViewDefinition.class);
		indicatorViewDefs.init();
		
		gtmlStore.setObjectClass(Gtml.class);
		gtmlStore.init();

        initLegacyIdMap();
        
        emailTemplates.setObjectClass(EmailTemplate.class);
        emailTemplates.init();
        
        eventgenWorkStore.setObjectClass(EventGenWork.class);
        eventgenWorkStore.init();
		
		// set some initial values:
		defaultFontSize = appConfig.getDefaultFontSize();
		defaultFontWeight = appConfig.getDefaultFontWeight();
		defaultFontFamily = appConfig.getDefaultFontFamily();
		defaultFontStyle = appConfig.getDefaultFontStyle();
		
		initComplete = true;
		logger.info("Indicator manager has been initialized.");
	}

    public EventGenWork getEventGenWork() {
        try {
            return (EventGenWork) eventgenWorkStore.getObject(dashboardSvc
                .getAdminDashboardContext(), ObjectLocation
                .fromPath("previousEvents"), true);
        } catch (Exception ex) {
            logger.error("Failed to read the default EventGen work object.",
                ex);
            return null;
        }
    }
    public EventGenWork getEventGenWork(ObjectLocation objLoc) {
        try {
            return (EventGenWork) eventgenWorkStore.getObject(dashboardSvc
                .getAdminDashboardContext(), objLoc, true);
        } catch (Exception ex) {
            logger.error("Failed to read EventGen work object: " + objLoc.getPath(),
                ex);
            return null;
        }
    }
    
	private void doInitSpecial() {
		initSpecial = true;
		initLinkHandlers();
		initFormatDescriptors();
        try {
            emailTemplates.getObjects(dashboardSvc.getAdminDashboardContext());
        } catch (Exception ex) {
            logger.debug("Exception occurred in doInitSpecial.", ex);
        }
	}
	
    public void cast(EmailTemplate emailTemplate) {
        EmailTemplatesUtil.addEmailTemplate(emailTemplate);
    }
    public void decast(EmailTemplate emailTemplate) {
        EmailTemplatesUtil.removeEmailTemplate(emailTemplate);
    }


	/**
	 * Has the manager been initialized?
	 * @return true if the manager has been initialized, false otherwise.
	 */
	public boolean isInitComplete() {
		return initComplete;
	}
	
	/**
	 * This method returns the IndicatorManager instance
	 * 
	 * @return IndicatorManager
	 */
	public static synchronized IndicatorManager getInstance() {
		if (singleton == null) {
			// The bean is fetched from the Spring context once and then cached.
			singleton = (IndicatorManager) SpringApplicationContext.getBean("indicatorManager");
		}
		return singleton;
	}


	/**
	 * Return the object timestamp for a given indicator configuration.
	 * @param ctx 	 A security context, perhaps with admin permissions.
	 * @param objLoc The location of an indicator configuration.
	 * @return The object timestamp value.
	 */
	public long getIndicatorConfigTimestamp(DashboardContext ctx, ObjectLocation objLoc) {
		return indicatorConfigs.getCurrentTimestamp(ctx, objLoc);
	}

	/**
	 * Return the object timestamp for a given (this user's) indicator configuration.
	 * @param ctx 	 A security context, perhaps with admin permissions.
	 * @param objLoc The location of an indicator configuration.
	 * @return The object timestamp value.
	 */
	public long getUserIndicatorConfigTimestamp(DashboardContext ctx, ObjectLocation objLoc) {
		return userIndicatorConfigs.getCurrentTimestamp(ctx, objLoc);
	}

	/**
	 * Return the object timestamp for a given indicator definition.
	 * @param ctx 	 A security context, perhaps with admin permissions.
	 * @param objLoc The location of an indicator definition.
	 * @return The object timestamp value.
	 */
	public long getIndicatorDefinitionTimestamp(DashboardContext ctx, ObjectLocation objLoc) {
		return indicatorDefs.getCurrentTimestamp(ctx, objLoc);
	}

	/**
	 * Return the object timestamp for a given indicator view definition.
	 * @param ctx 	 A security context, perhaps with admin permissions.
	 * @param objLoc The location of an indicator view definition.
	 * @return The object timestamp value.
	 */
	public long getIndicatorViewDefinitionTimestamp(DashboardContext ctx, ObjectLocation objLoc) {
		return indicatorViewDefs.getCurrentTimestamp(ctx, objLoc);
	}
	
	/**
	 * Reads the linkHandlerDefs object.
	 */
	private void initLinkHandlers() {
		try {
			linkHandlerDefs.setObjectClass(LinkHandlerDefs.class);
			linkHandlerDefs.init();
		} catch (Exception ex) {
			logger.debug("Exception occurred in initializing LinkHandlerDefs.", ex);
			return;
		}
		
		// force all of them to load and get cast
		try {
			// Reading all the definitions makes the store hand each one to initLinkHandler, which
			// registers its handlers.
			linkHandlerDefs.getObjects(dashboardSvc.getAdminDashboardContext());
		} catch (Exception ex) {
			logger.debug("Exception occurred in initLinkHandlers.", ex);
			return;
		}
	}

	/**
	 * Init an array of LinkHandler objects into the LinkHandler table.
	 * Uses reflection to instantiate the class and init it with the definition object.
	 * @param linkHandlerDefs An array of LinkHandlerDefinition objects to be added.
	 */
	public void initLinkHandler(LinkHandlerDefs linkHandlerDefs) {
		for (LinkHandlerDefinition linkHandlerDef : linkHandlerDefs.getLinkHandlers()) {
			String classname = linkHandlerDef.getLinkHandlerClass();
			LinkHandler linkHandler = null;
			try {
				// A handler class that cannot be created or initialized is skipped, so one bad
				// definition does not block the others.
				linkHandler = (LinkHandler) Class.forName(classname).newInstance();
				linkHandler.setLinkHandlerDefinition(linkHandlerDef);
				linkHandler.init();
			} catch (Exception ex) {
				logger.debug("Exception occurred in initializing LinkHandler " + classname, ex);
				continue;
			}
			
			// A later definition with the same id replaces the earlier one in the table, but both
			// stay in the list.
			linkHandlerTable.put(linkHandlerDef.getId(), linkHandler);
			linkHandlersList.add(linkHandler);
		}
	}
	
	/**
	 * Remove an array of LinkHandler objects from the LinkHandler table.
	 * 
	 * @param linkHandlerDefs An array of LinkHandlerDefinition objects to be removed.
	 */
	public void deinitLinkHandler(LinkHandlerDefs linkHandlerDefs) {
		for (LinkHandlerDefinition linkHandlerDef : linkHandlerDefs.getLinkHandlers()) {
			try {
				LinkHandler linkHandler = linkHandlerTable.remove(linkHandlerDef.getId());
				linkHandlersList.remove(linkHandler);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads a formatDescriptors object.
	 */
    private void initFormatDescriptors() {
        try {
            formatDescriptors.setObjectClass(FormatDescriptors.class);
            formatDescriptors.init();
        } catch (Exception ex) {
            logger.debug("Exception occurred in initializing FormatDescriptors.", ex);
            return;
        }
        
        // force all of them to load and get cast
        try {
            formatDescriptors.getObjects(dashboardSvc.getAdminDashboardContext());
        } catch (Exception ex) {
            logger.debug("Exception occurred in initFormatDescriptors.", ex);
            return;
        }
    }
    
    /**
     * Cast an array of FormatDescriptor objects.
     * 
     * @param fDescriptors The FormatDescriptors object to be cast.
     */
    public void cast(FormatDescriptors fDescriptors) {
        List<FormatDescriptor> formatDescriptorList = fDescriptors.getFormatDescriptorList();
        if (formatDescriptorList!= null && formatDescriptorList.size() > 0) {
            formatDescriptorsList.addAll(formatDescriptorList);
            // for each of them, update the format mapping table
            fDescriptors.populateFormatMappingTable(formatDescriptorList);
        }
    }

    /**
     * Decast an array of FormatDescriptor objects removed from the store.
     * 
     * @param fDescriptors The FormatDescriptors object to remove.
     */
    public void decast(FormatDescriptors fDescriptors) {
        List<FormatDescriptor> formatDescriptorList = fDescriptors.getFormatDescriptorList();
        if (formatDescriptorList!= null && formatDescriptorList.size() > 0) {
            formatDescriptorsList.removeAll(formatDescriptorList);
        }
    }
    
    private void initLegacyIdMap() {
        legacyIdMap.put("MultiGaugeIndicator", "sas.bid.indicators.kpi");
        legacyIdMap.put("SingleGaugeIndicator", "sas.bid.indicators.kpi");
        legacyIdMap.put("KPITable", "sas.bid.indicators.dataTable");
    }

	public LookupList getIndicatorList(DashboardContext ctx, String path) {	
		try {
			List<IndicatorDefinition> unsortedList = getIndicatorDefs(ctx, path);
			if (unsortedList == null) {
				return null;
			}
			unsortedList = (List<IndicatorDefinition>) DashboardUtil.sortByLocalizedName(unsortedList, ctx.getLocale());
			
			LookupList list = new LookupList();
			Locale locale = ctx.getLocale();
			for (IndicatorDefinition iDef : unsortedList) {
				list.add(new Lookup(iDef.getLocation(), iDef.getName(locale)));
			}
			return list;
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorList.", ex);
			return null;
		}
	}
	
	public LookupList getIndicatorList(DashboardContext ctx) {	
		return getIndicatorList(ctx, null);
	}
	
    private void doIndicatorMigrationOrUIP() {
        if (appConfig.isMigrationCase() || appConfig.isUIPCase()) {
            String updateAlertsStatus = appConfig.getUpdateAlertsStatus();
            // The stored status makes the repair run only once across restarts; any status other
            // than Completed, including null, repeats it.
            if (updateAlertsStatus == null || !"Completed".equalsIgnoreCase(updateAlertsStatus)) {
                try {
                    DashboardContext ctx = dashboardSvc.getUnrestrictedDashboardContext();
                    // go through all indicator configs and update their alerts
                    List<IndicatorConfig> ics = (List<IndicatorConfig>) indicatorConfigs.searchObjects(ctx, null, null, null);
                    if (ics != null) {
                        for (IndicatorConfig ic : ics) {
                            IndicatorDefinition idef = null;
                            ObjectLocation loc = ic.getIndicatorDefinitionLocation();
                            if(loc == null) {
                                continue;
                            } else {
                                try {
                                    idef = getIndicatorDef(ctx, loc);
                                    if (idef != null) {
                                        ic.setIndicatorDefinition(idef);
                                        alertsManager.updateAlerts(ctx, ic);
                                    }
                                }
                                catch (Exception e) {}
                            }
                        }
                    }
                    // Completed is recorded even if some indicators were skipped above; only a
                    // failure of the whole search leaves the status unset.
                    appConfig.setUpdateAlertsStatus("Completed");
                }
                catch (Exception e) {
                    logger.warn("Failed to do migration or UIP to update indicator alerts.");
                }
            }
        }
    }
	
	public List<IndicatorConfig> getIndicators(DashboardContext ctx) {
		return getIndicators(ctx, null);
	}

	public List<IndicatorConfig> getIndicators(DashboardContext ctx, String path) {
	    // Migration or upgrade alert repair runs once, on the first read through any of the
	    // guarded entry points. The flag is not synchronized, so concurrent first calls may each
	    // run it.
	    if (this.isMigrationOrUIP) {
	        doIndicatorMigrationOrUIP();
	        this.isMigrationOrUIP = false;
	    }
	    
		try {
			List<IndicatorDefinition> list;
			List<IndicatorConfig> result = new ArrayList<IndicatorConfig>();
			
			list = getIndicatorDefs(ctx, path);
			
			if (list != null) {
				for (IndicatorDefinition indicatorDef : list) {
					// locate config object
					ObjectLocation configLookup = indicatorDef.getIndicatorConfigLocation();
					if (configLookup == null || configLookup.isNull()) {
						// With no explicit config location, the config name is derived from the
						// definition key with dots replaced by underscores, e.g. key a.b becomes
						// a_b.
						configLookup = ObjectLocation.fromCustom(indicatorDef.getLocationKey().replace('.', '_'));
					}
					IndicatorConfig globalConfig = getIndicatorConfig(ctx, STORE.GLOBAL, configLookup.getCustom(), false);
					if (globalConfig == null) {
						globalConfig = new IndicatorConfig();
						try {
							// The bundle is cloned so names edited on the new config do not change
							// the shared definition's bundle; if cloning fails, only the default
							// and current-locale names are copied.
							globalConfig.setLocalizedTextBundle((LocalizedTextBundle) indicatorDef.getLocalizedTextBundle().clone());
						} catch (Exception ex) {
							globalConfig.setName(indicatorDef.getName());
							globalConfig.setName(ctx.getLocale(), indicatorDef.getName(ctx.getLocale()));
						}
						globalConfig.setStore(STORE.GLOBAL);
					}
					
					globalConfig.setIndicatorDefinition(indicatorDef);
					resolveIndicatorDef(ctx, indicatorDef);
					// resolve the ranges.
					List<Range> ranges = globalConfig.getRanges();
					for (int i = 0; i < ranges.size(); i++) {
						ranges.get(i).resolveRange(ctx);
					}
					// Convert the Indicator if necessary
					convertIndicatorFrom42(ctx, globalConfig);
					
					result.add(globalConfig);
				}
			}

			return result;
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicators.", ex);
			return null;
		}
	}
	
	public IndicatorConfig getIndicator(DashboardContext ctx, ObjectLocation location) {
		try {
			return getIndicator(ctx, location, true);
		} catch (IndicatorConfigMissingException icme) {
			return null;
		}
	}
	
	public IndicatorConfig getIndicator(DashboardContext ctx, ObjectLocation location, boolean forDisplay) throws IndicatorConfigMissingException {
		if (ctx == null) {
			logger.warn("Request context is null.  No indicator is returned.");
			return null;
		}
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
	    
		IndicatorDefinition indicatorDef = getIndicatorDef(ctx, location);
		if (indicatorDef == null) {
			return null;
		}

		// First, find the global indicator configs.
		// locate config object
		ObjectLocation configLookup = indicatorDef.getIndicatorConfigLocation();
		if (configLookup == null || configLookup.isNull()) {
			configLookup = ObjectLocation.fromCustom(indicatorDef.getLocationKey().replace('.', '_'));
		}
		IndicatorConfig globalConfig = getIndicatorConfig(ctx, STORE.GLOBAL, configLookup.getCustom(), false);

		if (globalConfig == null) {
			// A display request needs a real stored config and fails with an exception; other
			// callers get a fresh unsaved global config to edit.
			if (forDisplay) {
				// TODO: Use the resource strings 
				throw new IndicatorConfigMissingException("IndicatorConfig is missing.");
			}
			else {
				globalConfig = new IndicatorConfig();
				try {
					globalConfig.setLocalizedTextBundle((LocalizedTextBundle) indicatorDef.getLocalizedTextBundle().clone());
				} catch (Exception ex) {
					globalConfig.setName(indicatorDef.getName());
					globalConfig.setName(ctx.getLocale(), indicatorDef.getName(ctx.getLocale()));
				}
				globalConfig.setLocation(configLookup);
				globalConfig.setStore(STORE.GLOBAL);
			}
		}
		
		globalConfig.setIndicatorDefinitionLocation(indicatorDef.getLocation().clone());
		globalConfig.setIndicatorDefinition(indicatorDef);
		resolveIndicatorDef(ctx, indicatorDef);
        // resolve the ranges.
        List<Range> ranges = globalConfig.getRanges();
        for (Range range : ranges) {
            range.resolveRange(ctx);
        }
        // Convert the Indicator if necessary
        convertIndicatorFrom42(ctx, globalConfig);
		
		return globalConfig;
	}
	
	private void convertIndicatorFrom42(DashboardContext ctx, IndicatorConfig indicatorConfig) {  
	    IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
        IndicatorViewDefinition viewDef = indicatorConfig.getIndicatorViewDefinition();
        String viewDefId = viewDef.getId();
        
        // Only KPI view indicators whose definition is not yet marked 4.31 are converted;
        // afterwards the version marker stops this running again.
        if ((indicatorDef.getVersion() == null || !indicatorDef.getVersion().equals("4.31")) && viewDefId.equals("sas.bid.indicators.kpi")) {
            InfoGraphConfig infoGraph = indicatorDef.getInfoGraphConfigs().get(0);
            // 4.31 Convert the Indicator
            if(infoGraph.getExtendedAttributes() != null) {
                return;
            }
            // Resize the KPI, set the Title Lines for the KPI
            upgrade42KPIs(indicatorConfig, indicatorDef, ctx);
            indicatorDef.setVersion("4.31");
            // The converted form is persisted only for an administrator; other users see the
            // conversion in memory on each load.
            if (ctx.isBIDAdmin()) {
                try {
                    // save it
                    saveIndicatorDef(ctx, indicatorDef);
                    // The config save passes true, so the indicator's alerts are also updated.
                    saveIndicator(ctx, indicatorConfig, true);
                } catch (IndicatorSaveException e) {
                    logger.warn("Cound not Save Indicator.");
                } catch (DuplicateNameException e) {
                    logger.warn("Could not save Indicator: Duplicate Name");
                }
            }
        } 

	}
		
	private void upgrade42KPIs(IndicatorConfig indicatorConfig, IndicatorDefinition indicatorDef, DashboardContext ctx) {
	    /*
	      What we need to do with existing indicators:
	    
	      1. resize indicator canvas to fit new KPIs
	      2. modify existing KPIs to one-line title, force truncation of those title lines
	    */   
	    // We'll do this by adding an extended attribute called TITLE_LINES, and setting value to 1
	    
	    // Create indicator
	    BasicImageIndicator indicator = new BasicImageIndicator();
	    
	    // Create an empty parameter map
	    Map<String, String> parameters = new Hashtable<String, String>();
	    
	    // Create param resolver
		ParamResolver resolver = new MapParamResolver(parameters);
		
		// Create Title Lines attribute
		InfoGraphConfig infoGraph = indicatorDef.getInfoGraphConfigs().get(0);
		ExtendedAttribute attr = new ExtendedAttribute();
		attr.setId("TITLE_LINES");
		attr.setValue("1");
		List<ExtendedAttribute> attrs = new ArrayList<ExtendedAttribute>();
		attrs.add(attr);
		infoGraph.setExtendedAttributes(attrs);
		
		int numDataRows = 0;
		// Indicator init
		try {
			// A failed init leaves the row count at zero, which later forces one column and keeps
			// the existing height.
			indicator.init(AppConfig.getInstance().getResourceRoot(), indicatorConfig, resolver, ctx, this);
			numDataRows = indicator.getNumDataPoints();
		} catch (IndicatorInitException e1) {
			logger.warn("Indicator could not be initialized; Cannot calculate correct indicator size.");
		} catch (ModelCreationException mce) {
		    logger.warn("Cannot create Model; Cannot calculate correct indicator size.");
		} catch (ModelNotReadyException mce) {
		    logger.warn("Model Not Ready; Cannot calculate correct indicator size.");
		}
		
		DynamicGaugePreferences gaugePrefs = null;
		
		// Get the range, either dynamic range object or skinny range object
		Range range = indicatorConfig.getRange(0, ctx);
		GaugeAppearanceDef gaugeDef = null;
		int indicatorWidth = indicatorConfig.getWidth();
		// 80 is the gauge width used when the range gives no gauge definition.
		int gaugeWidth = 80; // default
		
		// If the range is not null, this means we will get the columns preference from it
		if(range != null) {
			gaugePrefs = range.getDynamicGaugePreferences();
			// get the gauge def
			gaugeDef = range.getGaugeDefinition();
			
			if (gaugeDef != null) {
				// if the range is dynamic, the gauge width is stored in dynamic preferences
				// if the range is skinny, the gauge width is stored in the gauge definition object
				if ("dynamic".equals(gaugeDef.getTypeCode())) {
					gaugeWidth = gaugePrefs.getWidth();
				} else {
					gaugeWidth = gaugeDef.getWidth();
				}
			}
		}
		
		// Each gauge is given its width plus 20 of spacing, e.g. a 400 wide indicator with 80 wide
		// gauges fits 400 / 100 = 4 columns.
		int numColumns = indicatorWidth / (gaugeWidth + 20);
	
		// There are never more columns than data rows, and at least one, so the row division below
		// cannot divide by zero.
		if (numColumns > numDataRows) {
			numColumns = numDataRows;
		}
		
		// reset to 1 if the value is still zero
		if (numColumns == 0) {
			numColumns = 1;
		}
		
		if (gaugePrefs != null) {
			gaugePrefs.setColumns(numColumns);
			gaugePrefs.setDynamicallyScaleGauges(true);
		}
		
		// The height is only recomputed when the number of rows is known.
		if(numDataRows > 0 ) {
			// Adjust the heights of the gauges to reflect the greatest scale
			int totalGaugeHeight = (int) (gaugeWidth * .8857) + 50;
			
			// Rows round up so a partial last row still gets space, e.g. 5 data rows in 4 columns
			// need 2 rows.
			int numRows = (int) Math.ceil((double)numDataRows / numColumns);
			
			// With the numbers above, 120 * 2 + 25 gives a height of 265, the extra 25 being a
			// fixed margin.
			int newIndicatorHeight = totalGaugeHeight * numRows + 25;
			indicatorConfig.setHeight(newIndicatorHeight);
		}
	}
	
	/**
	 * Subscribers not yet in extended form are replaced by every metadata identity whose name,
	 * description or display name matches theirs, so one old entry can become several or none.
	 * Extended subscribers are kept as they are.
	 */
	private void convertAlertSubscribersFrom42(IndicatorConfig config, DashboardContext ctx) throws RemoteException, ServiceException {
	    // Upgrade the format of the Subscribers
        UserContextInterface user = ctx.getUserContext();
        
        Filter filter = null;
            
        if (config.getAlertConfigs() != null) {
            for (AlertConfig alert : config.getAlertConfigs()) {
                List<Subscriber> subscribers = alert.getSubscribers();
                List<Subscriber> newSubscribers = new ArrayList<Subscriber>();
                if (subscribers != null) {
                    for (Subscriber subscriber : subscribers) {
                        
                        // Relation 0 is passed straight into the name, description and display
                        // name filters.
                        filter = getSubscriberFilter(0, subscriber.getName());
                        if (!(subscriber instanceof SubscriberExt)) {
                            // old subs
                            if (subscriber.isGroup()) {
                                filter.setType("IdentityGroup");

                                List groups = MetadataUtil.find(user, filter);
                                for (int j = 0; j < groups.size(); j++) {
                                    OMRIdentityGroup group = (OMRIdentityGroup) groups.get(j);
                                    subscriber = createSubscriber(group, true);
                                    newSubscribers.add(subscriber);
                                }
                           }
                            else {
                                filter.setType("Person");
    
                                List users = MetadataUtil.find(user, filter);
                                for (int j = 0; j < users.size(); j++) {
                                    OMRPerson person = (OMRPerson) users.get(j);
                                    subscriber = createSubscriber(person, false);
                                    newSubscribers.add(subscriber);
                                }
                            }
                        } else {
                            newSubscribers.add(subscriber);
                        }
                    }
                    alert.setSubscribers(newSubscribers);
                }
            }
        }
	}
	
	public Filter getSubscriberFilter(int relation, String search) {
		FilterComponent nameComp = new FilterComponent();
		nameComp.setFilter("Name",relation, search);

		FilterComponent descComp = new FilterComponent();
		descComp.setFilter("Desc",relation, search);

		FilterComponent displayNameComp = new FilterComponent();
		displayNameComp.setFilter("DisplayName",relation, search);

		// Create a FilterComponent object to OR the Name, Desc and
		// DisplayName search components.
		FilterComponent nameDescFilter = new FilterComponent();
		nameDescFilter.addComponent(nameComp);
		nameDescFilter.addComponent(descComp);
		nameDescFilter.addComponent(displayNameComp);
		// Aggregation 1 joins the three name matches so any one of them may match.
		nameDescFilter.setAggregation(1);

		// Create a FilterComponent object to exclude Roles
		FilterComponent excludeRoles = new FilterComponent();
		// Identities whose public type is Role are excluded so only people and groups match.
		excludeRoles.setFilter("PublicType", 11,"Role");

		// Create a FilterComponent object to AND the Name/Desc and Role
		// search components.
		FilterComponent compoundFilter = new FilterComponent();
		compoundFilter.addComponent(nameDescFilter);
		compoundFilter.addComponent(excludeRoles);
		// Aggregation 0 requires both the name match and the role exclusion to hold.
		compoundFilter.setAggregation(0);

		// Create the Filter object.
		Filter filter = new Filter();
		filter.setFilterComponent(compoundFilter);
		return filter;
	}
	
	public SubscriberExt createSubscriber(Metadata metadata, Boolean group) throws RemoteException, ServiceException {
		 SubscriberExt subscriber = new SubscriberExt();
	        
		 subscriber.setName(metadata.getName());
	        
	        if (metadata instanceof IdentityInterface) {
				IdentityInterface person = (IdentityInterface) metadata;
	            // An empty display name falls back to the identity's name so the subscriber always
	            // shows something.
	            if (person.getDisplayName() != null && person.getDisplayName().length() > 0) {
	                subscriber.setDisplayName(person.getDisplayName());
	            }
	            else {
	            	subscriber.setDisplayName(person.getName());
	            }
	        }
	        subscriber.setGroup(group);
	        subscriber.setDescription(metadata.getDescription());
	        return subscriber;
	}

	public List<IndicatorConfig> getUserIndicators(DashboardContext ctx, String lookupName) {
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
		try {
			return (List<IndicatorConfig>) userIndicatorConfigs.getObjects(ctx, lookupName);
		} catch (Exception ex) {
			logger.debug("Exception occurred in getUserIndicators.", ex);
			return null;
		}
	}
	
	public IndicatorConfig getUserIndicator(DashboardContext ctx, ObjectLocation location) {
		if (ctx == null) {
			logger.warn("Request context is null.  No indicator is returned.");
			return null;
		}
		
		// The global config is always loaded first; a user config is layered over it and links
		// back to it as its parent.
		IndicatorConfig globalConfig = getIndicator(ctx, location);
		
		if (globalConfig == null) return null;
		IndicatorDefinition indicatorDef = globalConfig.getIndicatorDefinition();
		
		if (indicatorDef == null) return null;
		
		// Second, attempt to find the user indicator configs.
		// locate config object
		ObjectLocation configLookup = indicatorDef.getIndicatorConfigLocation();
		if (configLookup == null || configLookup.isNull()) {
			configLookup = ObjectLocation.fromCustom(indicatorDef.getLocationKey().replace('.', '_'));
		}
                // TODO: userId normalization should go into a common util class that replaces calls to "fixUserId..."
		String userId = DashboardUtil.fixUserIdForGeneratedPasswordDomain(ctx.getUserId());
		IndicatorConfig userConfig = getIndicatorConfig(ctx, STORE.USER, configLookup.getCustom(), false);
		
		// If the user config is null, we clone the global config, but store it as a user config.
		//
		if (userConfig == null) {
			try {
				// A user copy of the global config starts without alerts, so global alerts are not
				// duplicated as user alerts.
				userConfig = (IndicatorConfig) globalConfig.clone();
				userConfig.setAlertConfigs(new ArrayList<AlertConfig>());
			} catch (Exception ex) {
				userConfig = new IndicatorConfig();
				userConfig.setName(globalConfig.getName());
				userConfig.setName(ctx.getLocale(), globalConfig.getName(ctx.getLocale()));
				userConfig.setLocation(globalConfig.getLocation());
				userConfig.setTimestamp(globalConfig.getTimestamp());
				userConfig.setRanges(globalConfig.getRanges());
				if (indicatorDef.getLocation() != null) {
					userConfig.setIndicatorDefinitionLocation(indicatorDef.getLocation().clone());
				}
			}
			userConfig.setStore(STORE.USER);
			// The normalized user id, not the raw one, marks who owns the user config.
			userConfig.setStorePrincipal(userId);
		}

		userConfig.setIndicatorDefinition(indicatorDef);
		userConfig.setParentIndicatorConfig(globalConfig);

		// resolve the ranges.
		List<Range> ranges = userConfig.getRanges();
		for (Range range : ranges) {
			range.resolveRange(ctx);
		}
		
		return userConfig;
	}
	
	/**
	 * Return all indicator definition objects modified after the specified date.
	 * 
	 * @param ctx 	The dashboard context.
	 * @param date  Returns only objects modified after this date.  If null, all objects are returned.
	 */
	public List<IndicatorDefinition> searchIndicatorDefsFilteredByDate(DashboardContext ctx, Date date) {
		if (ctx == null) {
			return null;
		}
		try {
		  List<IndicatorDefinition> unsortedList;
		  if (date == null) {
			  unsortedList = (List<IndicatorDefinition>)indicatorDefs.searchObjects(ctx, null, null, null);	
		  } else {
			  String dateStr = DashboardUtil.formatDateForMetadataSearch(date);
			  unsortedList = (List<IndicatorDefinition>)indicatorDefs.searchObjects(
					  ctx, 
					  "@MetadataUpdated>=" + dateStr, SEARCH_OPERATOR.GE, SEARCH_CRITERIA.PROPERTY);
		  }
		  return unsortedList;
		} catch (Exception ex) {
			logger.debug("Exception occurred in searchIndicatorDefsFilteredByDate", ex);
			return null;
		}
	}
	
	/**
	 * Return all indicator configuration objects modified after the specified date.
	 * 
	 * @param ctx 	The dashboard context.
	 * @param date  Returns only objects modified after this date.  If null, all objects are returned.
	 */
	public List<IndicatorConfig> searchIndicatorConfigsFilteredByDate(DashboardContext ctx, Date date) {
		if (ctx == null) {
			return null;
		}
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
		try {
		  List<IndicatorConfig> unsortedList;
		  if (date == null) {
			  unsortedList = (List<IndicatorConfig>) indicatorConfigs.searchObjects(ctx, null, null, null);	
		  } else {
			  String dateStr = DashboardUtil.formatDateForMetadataSearch(date);
			  unsortedList = (List<IndicatorConfig>)indicatorConfigs.searchObjects(
					  ctx, "@MetadataUpdated>=" + dateStr, SEARCH_OPERATOR.GE, SEARCH_CRITERIA.PROPERTY);
		  }
		  return unsortedList;
		} catch (Exception ex) {
			logger.debug("Exception occurred in searchIndicatorConfigsFilteredByDate", ex);
			return null;
		}
	}	
	
	/**
	 * Return the indicator configuration objects matching the name.
	 * These can be from the Global tree only.
	 * 
	 * @param ctx 	The dashboard context.
	 * @param name  A name to match; required.
	 */
	public List<IndicatorConfig> getIndicatorConfigsByName(DashboardContext ctx, String name) {
		if ((ctx == null) || (name == null)) {
			return null;
		}
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
		try {
		  List<IndicatorConfig> unsortedList = 
			  (List<IndicatorConfig>)indicatorConfigs.searchObjects(
					  ctx, name, SEARCH_OPERATOR.EQ, SEARCH_CRITERIA.NAME);					
		  return unsortedList;
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorConfigsByName", ex);
			return null;
		}
	}
	
	/**
	 * Gets an indicator configuration by location from the store.
	 * Locations without a path are looked up as custom names, first in the user
	 * store and then in the global store.
	 * @return an indicator configuration object
	 */
	public IndicatorConfig getIndicatorConfigByLocation(DashboardContext ctx, ObjectLocation objLoc) {
		if ((ctx == null) || (objLoc == null)) {
			return null;
		}
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
		IndicatorConfig config = null;
		try {
			if (objLoc.getPath() != null) {
				config = (IndicatorConfig) indicatorConfigs.getObject(ctx, objLoc);
			}
			else {
				config = getIndicatorConfig(ctx, STORE.USER, objLoc.getCustom(), false);
				if (config == null) {
					config = getIndicatorConfig(ctx, STORE.GLOBAL, objLoc.getCustom(), false);
				}
			}
		}
		catch (LocalStoreException e) {
			logger.debug(e.getMessage(), e);
		}
		return config;
	}

	/**
	 * Returns a list of all Indicator Configs that have alerts defined
	 */
	public List<IndicatorConfig> getIndicatorConfigsWithAlerts(DashboardContext ctx) {		
		if (ctx == null) {
			return null;
		}
		
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
    
		try {
		  List<IndicatorConfig> unsortedList = 
			  (List<IndicatorConfig>)indicatorConfigs.searchObjects(
					  ctx, "hasAlerts=true" , SEARCH_OPERATOR.EQ, SEARCH_CRITERIA.PROPERTY);
		  return unsortedList;
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorConfigsWithAlerts", ex);
			return null;
		}
	}
	
	private IndicatorConfig getIndicatorConfig(DashboardContext ctx, STORE store, String name, boolean toEdit) {
	    try {
            if (store == STORE.GLOBAL) {
                return (IndicatorConfig) indicatorConfigs.getObject(ctx, name, toEdit);
            }
            // a little extra work for user store
            IndicatorConfig ic = null;
            ic = (IndicatorConfig) userIndicatorConfigs.getObject(ctx, name, toEdit);
            // A config read from the user store but marked global is relabelled as user so it
            // cannot be saved back as global.
            if (ic != null && ic.getStore() == STORE.GLOBAL) {
                ic.setStore(STORE.USER);
            }
            return ic;        
	    } catch (Exception ex) {
            logger.debug("Exception occurred in getIndicatorConfig.", ex);
            return null;
        }
	}
	
    public void saveIndicator(DashboardContext ctx, IndicatorConfig config, boolean updateAlerts) throws IndicatorSaveException, DuplicateNameException {
        saveIndicator(ctx, config, null, updateAlerts);
    }
    
	public void saveIndicator(DashboardContext ctx, IndicatorConfig config, String path, boolean updateAlerts) throws IndicatorSaveException, DuplicateNameException {
		if (config == null) {
			throw new IndicatorSaveException("Can't save null IndicatorConfig");
		}
		if (ctx == null) {
			throw new IndicatorSaveException("Can't save IndicatorConfig with null DashboardContext");
		}
		
		IndicatorDefinition indicatorDef = config.getIndicatorDefinition();
		if (indicatorDef == null) {
			throw new IndicatorSaveException("Can't save IndicatorConfig with null IndicatorDefinition");
		}
		
		// Don't ever save an indicator that isn't global 
		STORE store = config.getStore();
		// User configs are refused here; saveUserIndicator is the path for them.
		if (store != null && store == STORE.USER) {
			throw new IndicatorSaveException("Can't save user IndicatorConfig as global.");
		}
		
		// adjust dependent gauges to their parent's range definition
		IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();
		if (viewDef != null) {
			List<GaugeView> gaugeViews = viewDef.getGaugeViews();
			if (gaugeViews != null) {
				for (GaugeView gaugeView : gaugeViews) {
					// only deal with dependent ones:
					if (gaugeView.getIsDependentGauge()) {
						Range range = config.getRange(gaugeView.getId(), ctx);
						Range parentRange = config.getRange(gaugeView.getParentGaugeView(), ctx);
						if (range != null && parentRange != null) {
							range.setRangeDefinitionLocation(parentRange.getRangeDefinitionLocation());
						}
					}
				}
			}
		}
				
		try {
		    translatePortalLinks(ctx, config);
		    
			// save indicator definition first.
			indicatorDef.setIndicatorConfig(config);
			if(path == null || path.length() == 0) {
			    saveIndicatorDef(ctx, indicatorDef);
			} else {
			    saveIndicatorDef(ctx, indicatorDef, path);
			}
			
			if (store == null) {
				config.setStore(STORE.GLOBAL);
			}
			config.setIndicatorDefinitionLocation(indicatorDef.getLocation());
			
			// locate config object
			ObjectLocation configLookupNameLocation = indicatorDef.getIndicatorConfigLocation();
			String configLookup = null;
			boolean saveIndicatorDef = false;
			// A definition without a config location gets a derived name, and is saved again below
			// so the new location is persisted.
			if (configLookupNameLocation == null || configLookupNameLocation.isNull()) {
				configLookup = getIndicatorChildObjectName(indicatorDef);
				indicatorDef.setIndicatorConfigLocation(ObjectLocation.fromCustom(configLookup));
				saveIndicatorDef = true;
			} else {
			    // An existing config location saves by the config's own path.
			    configLookup = config.getLocation().getPath();
			}
			
			indicatorDef.setIndicatorConfig(null);
			Object savedObject = indicatorConfigs.saveObject(ctx, config, ObjectLocation.fromPath(configLookup));
			if (savedObject == null) {
				throw new IndicatorSaveException("Failed to save IndicatorConfig");
			}
			
			if (saveIndicatorDef) {
			    indicatorDefs.saveObject(ctx, indicatorDef);
			}
			
			// update alerts, only when indicator is saved as global
			if(updateAlerts) {
			    alertsManager.updateAlerts(ctx, config);
			}
		} catch (LocalStoreException soe) {
			throw new IndicatorSaveException("Fail to save IndicatorConfig: " + soe.getMessage(), soe);
		}
	}
	
	public void saveUserIndicator(DashboardContext ctx, IndicatorConfig config, ObjectLocation lookupName, boolean updateAlerts) throws IndicatorSaveException, DuplicateNameException {
		if (config == null) {
			throw new IndicatorSaveException("Can't save null IndicatorConfig");
		}
		if (ctx == null) {
			throw new IndicatorSaveException("Can't save IndicatorConfig with null DashboardContext");
		}
		STORE curStore = config.getStore();
		// Check to see if we are trying to save a global indicator in the user store.
		if (curStore != null && curStore == STORE.GLOBAL) {
			throw new IndicatorSaveException("Can't save global IndicatorConfig as user.");
		}		
		
		IndicatorDefinition indicatorDef = config.getIndicatorDefinition();
		// If either is null, we don't have what we need to save
		if (config.isLocationNull() && (indicatorDef == null || indicatorDef.isLocationNull() || indicatorDef.getIndicatorConfigLocation().isNull())) {
			throw new IndicatorSaveException("Can't save IndicatorConfig with missing Id or IndicatorDefintion.");
		}

		try {
			translatePortalLinks(ctx, config);
			
			String user = ctx.getUser();
			// When the context has no user name, the name from the user context is tried; a
			// missing name stops the save.
			if (user == null || user.length() == 0) {
				try {
					user = ctx.getUserContext().getName();
				} catch (Exception ex) {
					// ignore
				}
			}
			if (user == null) {
				throw new IndicatorSaveException("Fail to save IndicatorConfig: cannot discover the username.");
			}
			if (curStore == null) {
				config.setStore(STORE.USER);
			}
			config.setUserName(user);
			// lookupName must not be null; its custom name is the key in the user store.
			userIndicatorConfigs.saveObject(ctx, config, lookupName.getCustom());
			
            // update alerts, only when indicator is saved as user
            if(updateAlerts) {
                alertsManager.updateAlerts(ctx, config);
            }
			
		} catch (LocalStoreException soe) {
			throw new IndicatorSaveException("Fail to save IndicatorConfig: " + soe.getMessage(), soe);
		}
	}
	
    private void translatePortalLinks(DashboardContext ctx, IndicatorConfig config) {
        HyperlinkTemplate template = config.getHyperlinkTemplate();
        if (template == null) {
            return;
        }
        String entityKey = template.getTargetEntityKey();
        if (entityKey == null) {
            return;
        }
        HyperlinkTemplate defaultTemplate = config.getDefaultHyperlinkTemplate();
        // The portal entity key is cleared before any check, so it is never persisted whether or
        // not the link is translated.
        template.setTargetEntityKey(null);
        if (defaultTemplate != null) {
            defaultTemplate.setTargetEntityKey(null);
        }
        LinkHandlerDefinition linkHandlerDef = getLinkHandlerDef(ctx, template.getLinkType());
        if (linkHandlerDef == null || !linkHandlerDef.getHasPortalUrl()) {
            return;
        }
        PortalServiceClient portalClient = DashboardServices.getInstance().getPortalServiceClient(ctx.getHttpServletRequest());
        if (portalClient == null) {
            return;
        }
        String portalUrl = null;
        try {
            portalUrl = portalClient.sbipUrlRequest(ctx.getHttpServletRequest(), entityKey);
        } catch (Exception ex) {
            logger.warn("Unable to resolve hyperlink with the portal", ex);
        }
        if (portalUrl == null) {
            return;
        }
        String navigatorUrl = null;
        // Handlers using the full object location take the portal URL as the target location;
        // others take it as the URL template. Either way the previous value is kept as the
        // navigator URL.
        if (linkHandlerDef.getUseFullObjectLocation()) {
            if (template.getTargetObjectLocation() != null) {
                navigatorUrl = template.getTargetObjectLocation().getPath();
            }
            ObjectLocation location = ObjectLocation.fromPath(portalUrl);
            template.setTargetObjectLocation(location);
            if (defaultTemplate != null) {
                defaultTemplate.setTargetObjectLocation(location);
            }
        } else {
            navigatorUrl = template.getUrlTemplate();
            template.setUrlTemplate(portalUrl);
            if (defaultTemplate != null) {
                defaultTemplate.setUrlTemplate(portalUrl);
            }
        }
        template.setNavigatorUrl(navigatorUrl);
    }

	/**
	 * Return indicator def objects from all the folders in the Indicator Definitions tree.
	 * @param ctx 	The dashboard context.
	 */
	public List<IndicatorDefinition> getIndicatorDefsFromAllFolders(DashboardContext ctx) {
		if (ctx == null) {
			return null;
		}
		try {
		  List<IndicatorDefinition> unsortedList = 
			  (List<IndicatorDefinition>)indicatorDefs.searchObjects(ctx, null, null, null);
		  return unsortedList;
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorDefsFromAllFolders.", ex);
			return null;
		}
	}

	
	/**
	 * Return indicator def objects from the default folder.
	 * @param ctx 	The dashboard context.
	 */
	public List<IndicatorDefinition>  getIndicatorDefs(DashboardContext ctx) {
		return getIndicatorDefs(ctx, null); 
	}
	
	
	public List<IndicatorDefinition> getIndicatorDefs(DashboardContext ctx, String folder) {
		try {
			List<IndicatorDefinition> unsortedList = (folder == null ?
                    (List<IndicatorDefinition>) indicatorDefs.getObjects(ctx) :
					(List<IndicatorDefinition>) indicatorDefs.getObjects(ctx, folder));
			return (List<IndicatorDefinition>) DashboardUtil.sortByLocalizedName(unsortedList, ctx.getLocale());
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorDefs.", ex);
			return null;
		}
	}
	
	public IndicatorDefinition getIndicatorDef(DashboardContext ctx, ObjectLocation objLoc) {
		return getIndicatorDef(ctx, objLoc, false);
	}
	
	public IndicatorDefinition getIndicatorDef(DashboardContext ctx, String path) {
		return getIndicatorDef(ctx, path, false);
	}
	
	public IndicatorDefinition getIndicatorDef(DashboardContext ctx, ObjectLocation objLoc, boolean toEdit) {
		IndicatorDefinition indicatorDef = null;
		try {
			indicatorDef = (IndicatorDefinition) indicatorDefs.getObject(ctx, objLoc, toEdit);
		} catch (LocalStoreException soe) {
			// Not found is not considered an error. We return null.
			indicatorDef = null;
		}
		return indicatorDef;
	}
	
	public IndicatorDefinition getIndicatorDef(DashboardContext ctx, String path, boolean toEdit) {
		IndicatorDefinition indicatorDef = null;
		try {
			indicatorDef = (IndicatorDefinition) indicatorDefs.getObject(ctx, path, toEdit);
		} catch (LocalStoreException soe) {
			// Not found is not considered an error. We return null.
			indicatorDef = null;
		}
		return indicatorDef;
	}
	
	private void resolveIndicatorDef(DashboardContext ctx, IndicatorDefinition iDef) {
		if (iDef == null) return;
		
		// resolve the model config
		ObjectLocation modelLoc = iDef.getIndicatorModelConfigLocation();
		// A missing model location, or NONE in either its custom or path part, ignoring case,
		// means the indicator has no model.
		if (modelLoc== null || 
				(modelLoc.getCustom()!=null && modelLoc.getCustom().equalsIgnoreCase("NONE")) ||
				(modelLoc.getPath()!=null && modelLoc.getPath().equalsIgnoreCase("NONE"))) {
			iDef.setModelConfig(null);
		} else {
			IndicatorModelConfig modelConfig = indicatorModelManager.getIndicatorModelConfig(ctx, iDef.getIndicatorModelConfigLocation());
			if (modelConfig != null) {
			    iDef.setIndicatorModelConfigLocation(modelConfig.getLocation().clone());
			}
			iDef.setModelConfig(modelConfig);
		}
		
		// resolve the view config
		IndicatorViewDefinition viewDef = getIndicatorViewDef(ctx, iDef.getIndicatorViewDefinitionLocation()); 
		if (viewDef != null) {
		    iDef.setIndicatorViewDefinitionLocation(viewDef.getLocation().clone());
		}
		iDef.setIndicatorViewDefinition(viewDef);
	}
	
	public IndicatorDefinition saveIndicatorDef(DashboardContext ctx, IndicatorDefinition indDef) throws IndicatorSaveException {
	    return saveIndicatorDef(ctx, indDef, null);
	}
	
	/**
	 * Saves an indicator definition, assigning a GUID and storing its prompt content as needed.
	 */
	public IndicatorDefinition saveIndicatorDef(DashboardContext ctx, IndicatorDefinition indDef, String path) throws IndicatorSaveException {
		if (indDef == null) {
			throw new IndicatorSaveException("Can't save null IndicatorDefinition");
		}
		if (ctx == null) {
			throw new IndicatorSaveException("Can't save IndicatorDefinition: " + indDef.getName() + " with null DashboardContext");
		}
		try {
			if(path == null || path.length() == 0) { 
			    indDef = (IndicatorDefinition)indicatorDefs.saveObject(ctx, indDef);
			} else {
			    indDef = (IndicatorDefinition)indicatorDefs.saveObject(ctx, indDef, path);
			}
		} catch (Exception e) {
			throw new IndicatorSaveException("Can't save IndicatorDefinition: " + e.getMessage(), e);
		}
		if (indDef == null) {
			throw new IndicatorSaveException("Can't save IndicatorDefinition");
		}
		
		try {
			boolean isIndefModified = false;
            // Locking the definition keeps two concurrent saves of the same object from assigning
            // two different GUIDs.
            synchronized (indDef) {
                // ensure it has a guid
                String guid = indDef.getGuid();
                if (guid == null) {
                    guid = GUID.newGUID();
                    indDef.setGuid(guid);
                    isIndefModified = true;
                }
            }
			// locate the prompt object, or save it
			ObjectLocation promptContentLocation = indDef.getPromptContentLocation();
			if (promptContentLocation == null) {
				// attach new content, write out
				String promptModelId = indDef.getPromptModelId();
				if (promptModelId != null) {
					PromptGroupInterface pgi = PromptModelCache.getPromptStorage(promptModelId).promptValues.getPromptGroup();
					PromptContent pc = new PromptContent();
					pc.setName(getIndicatorChildObjectName(indDef));
					pc.setContent(XmlUtil.promptModelToPrettyString(pgi));
					pc = promptManager.savePromptContent(pc, null);
					indDef.setPromptContentLocation(pc.getLocation());
					// The prompt group is cleared and fetched again so it is reloaded from the
					// content just saved.
					indDef.setPromptGroup(null);
					indDef.getPromptGroup();	// ensures is gets the group loaded/cloned
					isIndefModified = true;
				}
			} else {
				// If the model is attached, read it out, update the values from here, save it.
				String promptModelId = indDef.getPromptModelId();
				if (promptModelId != null) {
					PromptGroupInterface pgi = PromptModelCache.getPromptStorage(promptModelId).promptValues.getPromptGroup();
					PromptContent pc = promptManager.getPromptContent(promptContentLocation);
					pc.setContent(XmlUtil.promptModelToPrettyString(pgi));
					pc = promptManager.savePromptContent(pc, promptContentLocation);
				}
			}
			// A second save runs only when a GUID or prompt content location was added, keeping
			// the store in step with the object.
			if (isIndefModified) {
				if(path == null || path.length() == 0) {
			    	indDef = (IndicatorDefinition)indicatorDefs.saveObject(ctx, indDef);
				} else {
			    	indDef = (IndicatorDefinition)indicatorDefs.saveObject(ctx, indDef, path);
				}
			}
		} catch (Exception ex) {
		    throw new IndicatorSaveException("IndicatorSaveException: " + ex.getMessage(),  ex);
		}
		return indDef;	
	}
	
	public List<IndicatorViewDefinition> getIndicatorViewDefs(DashboardContext ctx) {
		try {
			List<IndicatorViewDefinition> unsortedList = (List<IndicatorViewDefinition>) indicatorViewDefs.getObjects(ctx);
			return (List<IndicatorViewDefinition>) DashboardUtil.sortByLocalizedName(unsortedList, ctx.getLocale());
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorViewDefs.", ex);
			return null;
		}
	}
	
	
	public IndicatorViewDefinition getIndicatorViewDef(DashboardContext ctx, ObjectLocation objLoc) {
		IndicatorViewDefinition indicatorViewDef = null;
		try {
			indicatorViewDef = (IndicatorViewDefinition) indicatorViewDefs.getObject(ctx, objLoc);
		} catch (LocalStoreException soe) {
			// Not found is not considered an error. We return null.
			indicatorViewDef = null;
		}
		return indicatorViewDef;
	}
	
	public List<LinkHandler> getLinkHandlers() {
		// Link handlers, format descriptors and email templates are loaded lazily on first use;
		// the flag is set first so a failure is not retried.
		if (!initSpecial) {
			doInitSpecial();
		}
		return linkHandlersList;
	}
	
	public LinkHandler getLinkHandler(String linkType) {
		if (!initSpecial) {
			doInitSpecial();
		}
		return (linkType == null ? null : linkHandlerTable.get(linkType));
	}
	
	public List<LinkHandlerDefinition> getLinkHandlerDefs(DashboardContext ctx) {
		try {
			List<LinkHandlerDefs> linkHandlerDefsList = null;
			// linkHandlerDefs are always from admin store
			linkHandlerDefsList = (List<LinkHandlerDefs>)
				linkHandlerDefs.getObjects(dashboardSvc.getAdminDashboardContext());
			
			if (linkHandlerDefsList == null) return null;
			List<LinkHandlerDefinition> result = new ArrayList<LinkHandlerDefinition>();
			for (LinkHandlerDefs defs : linkHandlerDefsList) {
				result.addAll(defs.getLinkHandlers());
			}
			return result;
		} catch (LocalStoreException soe) {
			logger.debug("Exception occurred in getLinkHandlerDefs.", soe);
			return null;
		} catch (ContextCreationException soe) {
			logger.debug("Exception occurred in getLinkHandlerDefs.", soe);
			return null;
		}
	}
	
	public LinkHandlerDefinition getLinkHandlerDef(DashboardContext ctx, String id) {
		if (id == null) return null;
		List<LinkHandlerDefinition> defs = getLinkHandlerDefs(ctx);
		// getLinkHandlerDefs may return null on a store failure.
		for (LinkHandlerDefinition def : defs) {
			if (id.equals(def.getId())) {
				return def;
			}
		}
		return null;
	}
	
	public List<FormatDescriptor> getFormatDescriptors() {
        if (!initSpecial) {
            doInitSpecial();
        }
        return formatDescriptorsList;
    }
	
	/**
	 * Return Indicator objects based on a list of ObjectLocations.
	 * If any of them can't be resolved properly, they are skipped.
	 * 
	 * @param indicators	A list of ObjectLocations pointing to Indicator objects.
	 * @param ctx 			The dashboard request context.
	 * @return A list of Indicator objects; entries that can't be resolved are omitted.
	 */
	public List<Indicator> getIndicatorsForDisplay(List<ObjectLocation> indicators, DashboardContext ctx) {	
		if (indicators == null) {
			return null;
		}
		List<Indicator> indicatorList = new ArrayList<Indicator>();
		for (ObjectLocation indicatorLocation : indicators) {	
			try {
				Indicator indicator = getIndicator(indicatorLocation, ctx);
				// An indicator the user has no permission for is left out and logged rather than
				// failing the whole list.
				if (indicator.isValidForUser(ctx)) {
					indicatorList.add(indicator);
				} else {
					logger.warn("User " + ctx.getUserId() + " has no permission for indicator " + indicatorLocation);
				}
			} catch (IndicatorInitException iie) {
				// don't stop processing if an individual indicator fails to load.
				logger.warn("Indicator " + indicatorLocation + " is not found, perhaps deleted.  Action: indicator not displayed.");
			} catch (ModelCreationException mce) {
				logger.warn("Error in creating model for indicator " + indicatorLocation + " (" + mce.getClass().toString() + ": " + mce.getMessage() + ").  Action: indicator not displayed.");
			} catch (Exception ex) {
				logger.warn("Error in processing indicator " + indicatorLocation + " (" + ex.getClass().toString() + ": " + ex.getMessage() + ").  Action: indicator not displayed.");
			}
		}	
		return indicatorList;
	}
	
	public Indicator getIndicator(ObjectLocation location, DashboardContext ctx) throws IndicatorInitException, ModelCreationException {
		// Create a new indicator
		IndicatorConfig indicatorConfig = getIndicator(ctx, location);
		if (indicatorConfig == null) {
			throw new IndicatorInitException("indicatorConfig not found: " + location.getPath());
		}
		return getIndicator(indicatorConfig, ctx);
	}
	
	public Indicator getIndicator(ObjectLocation location, DashboardContext ctx, ParamResolver paramResolver) throws IndicatorInitException, ModelCreationException {
		// Create a new indicator
		IndicatorConfig indicatorConfig = getIndicator(ctx, location);
		if (indicatorConfig == null) {
			throw new IndicatorInitException("indicatorConfig not found: " + location.getPath());
		}
		return getIndicator(indicatorConfig, ctx, paramResolver);
	}
	
	public Indicator getIndicator(IndicatorConfig indicatorConfig, DashboardContext ctx) throws IndicatorInitException, ModelCreationException {
		try {
			if(indicatorConfig == null) throw new IndicatorInitException("Cannot create indicator for null indicatorConfig");
			MutableIndicator indicator = new BasicImageIndicator();
			indicator.init(appConfig.getResourceRoot(), indicatorConfig, ctx, ctx, this); 
			return indicator;
		} catch (ModelInitException ine) {
			throw new IndicatorInitException(ine.getMessage());
		}
	}

	public Indicator getIndicator(IndicatorConfig indicatorConfig, DashboardContext ctx, ParamResolver paramResolver) throws IndicatorInitException, ModelCreationException {
		try {
			if(indicatorConfig == null) throw new IndicatorInitException("Cannot create indicator for null indicatorConfig");
			MutableIndicator indicator = new BasicImageIndicator();
			indicator.init(appConfig.getResourceRoot(), indicatorConfig, paramResolver, ctx, this); 
			return indicator;
		} catch (ModelInitException ine) {
			throw new IndicatorInitException(ine.getMessage());
		}
	}

	public Indicator getUserIndicator(ObjectLocation location, DashboardContext ctx) throws IndicatorInitException, ModelCreationException {
		// Create a new indicator
		IndicatorConfig indicatorConfig = getUserIndicator(ctx, location);
		if (indicatorConfig == null) {
			throw new IndicatorInitException("indicatorConfig not found: " + location.getPath());
		}
		return getIndicator(indicatorConfig, ctx);
	}
	
	/**
	 * If you are looking to send alerts, you will need to keep track of the date
	 * you grabbed the list to pass into this method.
	 * 
	 * @param ctx The context in which to search for changes.
	 * @param sinceTimestamp The time to look back from.
	 * 
	 * @return A list of IndicatorConfig objects that have been updated since a 
	 *         certain time, and have alerts configured. These alerts should be evaluated 
	 *         to determine whether an alert should be sent out.
	 * 
	 */
	public List<IndicatorConfig> getPossiblyChangedIndicatorConfigsWithAlerts(DashboardContext ctx, long sinceTimestamp) {
		List<IndicatorConfig> returnList = new ArrayList<IndicatorConfig>();
		
		// generate a search timestamp from several seconds before the given timestamp.
		long compareTime = sinceTimestamp - (10 * 1000L);
		Date searchDate = new Date(compareTime);
		
		synchronized (alertCandidates) {
			// if we haven't loaded any configs yet, do that now
			if (alertCandidates.size() == 0) {
				return loadAlertCandidates(ctx);
			}
			
			// Search for changed objects:
			// 1. Are there indicator configs with alerts? (if none, just bail here).
			// 2. Have any of the indicator configs been changed since timestamp?
			// 3. Have any of the indicator definitions been changed since timestamp?
			// 4. Have any of the ranges been changed since timestamp?
			// Logic below checks each of these elements. If a changed object
			// that could affect alerts is detected, then that indicator is 
			// added to the list to return to the caller.
			
			// Now, find all updated objects that could possibly impact alerts:
            // search with searchDate is bounded by buffer of time.
			// Filter those, store for comparison purposes.
			List<IndicatorConfig> modifiedIndicatorConfigs = searchIndicatorConfigsFilteredByDate(ctx, searchDate);
			if(modifiedIndicatorConfigs != null) {
			    for (IndicatorConfig config : modifiedIndicatorConfigs) {
			        try {
    			        if (config != null) {
    			            if (config.getAlertConfigs()!=null && config.getAlertConfigs().size()>0) {
    			                if (config.getIndicatorDefinition()==null && config.getIndicatorDefinitionLocation()!=null) {
    			                    config.setIndicatorDefinition(getIndicatorDef(ctx, config.getIndicatorDefinitionLocation()));
    			                }
    			                alertCandidates.put(config.getLocation(), new AlertCandidate(config));
    			                logger.debug("Updating alertCandidate list - " + config.getLocationPath());
    			            }
    			            else {
    			                if (alertCandidates.containsKey(config.getLocation())) {
    			                    alertCandidates.remove(config.getLocation());
    			                    logger.debug("Removing from alertCandidate list - " + config.getLocationPath());
    			                }
    			            }
    			        }
			        }
			        catch (Exception e) {
			            logger.debug("Error loading alert candidate - " + config.getLocationPath() + " - " + e.getLocalizedMessage());
			        }
			    }
			}
			
			logger.debug("Alert candidates count=" + alertCandidates.size());
			
			// no candidate alerts found -- bail
			if (alertCandidates.size()==0) {
				return null;
			}
			
		    Set<ObjectLocation> modifiedIndicatorConfigLocs = copyLocationsIntoSet(modifiedIndicatorConfigs);
            Set<ObjectLocation> modifiedIndicatorDefLocs = copyLocationsIntoSet(searchIndicatorDefsFilteredByDate(ctx, searchDate));
		    Set<ObjectLocation> modifiedRangeDefLocs = copyLocationsIntoSet(rangeManager.searchRangeDefsFilteredByDate(ctx, searchDate));

		    StringBuffer changes = new StringBuffer(100);
		    changes.append("Changes since ").append(DashboardUtil.formatDateForMetadataSearch(searchDate)).append(" GMT: ");
		    changes.append("indicator configs=").append(modifiedIndicatorConfigLocs.size());
		    changes.append(", defs=").append(modifiedIndicatorDefLocs.size());
		    changes.append(", ranges=").append(modifiedRangeDefLocs.size());
		    logger.debug(changes.toString());

			// Compare attributes of modified objects with alert candidate attributes:
		    // if they match for any candidate alerts, add these to the return list.
		    AlertCandidate candidate = null;
		    // Checks run cheapest and most certain first: config, then definition, then ranges,
		    // then model data. Each match adds the candidate once and skips the rest, so a
		    // candidate is never added twice.
		    for (Iterator itor = alertCandidates.values().iterator(); itor.hasNext(); ) {
		    	candidate = (AlertCandidate)itor.next();
		    	
		    	// Has this candiate indicator config been modified?
		    	if (candidate.getIndicatorConfigLocation() != null &&
		            modifiedIndicatorConfigLocs.contains(candidate.getIndicatorConfigLocation())) {
		    		logger.debug(candidate.getIndicatorConfigLocation() + " -- indicator cfg changed");
		    		addCandidateToList(ctx, candidate, returnList, false);
		    		// don't bother checking other conditions
		    		continue;
		    	} 

				// Has this candidate indicator def been modified?
				if (candidate.getIndicatorDefLocation() != null &&
					modifiedIndicatorDefLocs.contains(candidate.getIndicatorDefLocation())) {
			   		logger.debug(candidate.getIndicatorConfigLocation() + " -- indicator def changed");
			   		// Only a changed definition refreshes the stored candidate, since the
			   		// candidate captures definition-derived locations such as the model and
			   		// ranges.
			   		addCandidateToList(ctx, candidate, returnList, true);
					// don't bother checking other conditions
			   		continue;
				}
				
				// Has any of the ranges referenced by this candidate indicator config been modified?
				ObjectLocation[] ranges = candidate.getRangeLocations();
				if (ranges != null) {
		            boolean rangeChanged = false;
		            for (int i=0; i<ranges.length; i++) {
		              ObjectLocation range = ranges[i];
		              if (range != null && modifiedRangeDefLocs.contains(range)) {
		            	  rangeChanged = true;
		              }
                    }
			  	    if (rangeChanged) {
			  	    	logger.debug(candidate.getIndicatorConfigLocation() + " -- range changed");
			  	    	addCandidateToList(ctx, candidate, returnList, false);
			  	    	// don't bother checking other conditions
			  	    	continue;
			  	    }
				} 
				// Has the data for the indicator model changed?
    		    Long lastKnownUpdate = indicatorModelManager.getLastKnownModelUpdateTime(candidate.getIndicatorModelConfigLocation(), new HashMap());
				// An unknown model update time counts as changed, so alerts are evaluated rather
				// than silently skipped.
				if (lastKnownUpdate == null || lastKnownUpdate > compareTime) {
					logger.debug(candidate.getIndicatorConfigLocation() + " -- model changed");
    		    	addCandidateToList(ctx, candidate, returnList, false);
    		    }
		    } // end iterating through alert candidates
		
			return returnList;
		} 
	}
	
	private List<IndicatorConfig> loadAlertCandidates(DashboardContext ctx) {
		// ensure hasAlerts property is correct for all indicators in the system
		reconcileHasAlertsMetadataProperty(ctx);
		
		List<IndicatorConfig> indicatorConfigs = getIndicatorConfigsWithAlerts(ctx);
		if (indicatorConfigs == null) {
			logger.debug("Getting Alert Candidates -- null returned from getIndicatorConfigsWithAlerts");
			return null;
		}
		// The map is cleared rather than replaced, so callers synchronized on it keep guarding
		// it; the caller holds the lock on this map while this runs.
		alertCandidates.clear();
		List<IndicatorConfig> returnList = new ArrayList<IndicatorConfig>();
		for(Iterator itor = indicatorConfigs.iterator(); itor.hasNext(); ) {
			IndicatorConfig config = null;
			try {
				config = (IndicatorConfig)itor.next();
				// A single unreadable or failing config is logged and skipped so one bad entry
				// cannot stop the rest of the candidates from loading; config may still be null
				// here if next() itself threw.
				if (config != null) {
					if (config.getAlertConfigs()!=null && config.getAlertConfigs().size()>0) {
						// make sure the indicator def is set before we do anything
						if (config.getIndicatorDefinition() == null && config.getIndicatorDefinitionLocation() != null) {
						    config.setIndicatorDefinition(getIndicatorDef(ctx, config.getIndicatorDefinitionLocation()));
						}
						if (config.getIndicatorDefinition() == null) {
							continue;
						}
						alertCandidates.put(config.getLocation(), new AlertCandidate(config));
						returnList.add(config);
					}
				}
			}
			catch (Exception e) {
			    logger.debug("Error loading alert candidate - " + config.getLocationPath() + " - " + e.getLocalizedMessage());
			}
		}
		logger.debug("Loaded alert candidates -- " + alertCandidates.size());
		return returnList;
	}
	
	private void addCandidateToList(DashboardContext ctx, AlertCandidate candidate, List<IndicatorConfig> list, boolean updateAlertCandidates) {
		IndicatorConfig config = getIndicatorConfigByLocation(ctx, candidate.getIndicatorConfigLocation());
		if (config != null) {
			if (config.getIndicatorDefinition()==null && config.getIndicatorDefinitionLocation()!=null) {
			    config.setIndicatorDefinition(getIndicatorDef(ctx, config.getIndicatorDefinitionLocation()));
			}
			if (config.getIndicatorDefinition() != null) {
				list.add(config);
			}
			else {
				logger.debug("Skipping candidate - no indicator definition found for config - " + candidate.getIndicatorConfigLocation());
			}
			if (updateAlertCandidates) {
				alertCandidates.put(config.getLocation(), new AlertCandidate(config));
			}
		}
		else {
			logger.debug("Skipping candidate - indicator config was not found - " + candidate.getIndicatorConfigLocation());
		}
	}
	
	private Set<ObjectLocation> copyLocationsIntoSet(List list) {
	    Set<ObjectLocation> set = new HashSet<ObjectLocation>();
	    if (list != null) {
	      Iterator itor = list.iterator();
	      while (itor.hasNext()) {
		    PersistedDashboardFrameworkEntity obj =
			  (PersistedDashboardFrameworkEntity)itor.next();
		    set.add(obj.getLocation());
	      }
	    }
	    return set;
	}
	
	public List getIndicatorConfigsForDef(DashboardContext ctx, IndicatorDefinition indDef) {
		if (indDef == null) { return null; }
		if (indDef.getIndicatorConfigLocation() == null) { 
			logger.warn("IndicatorDefinition is invalid - missing config location - " 
			        + indDef.getLocationPath());
			return null;
		 }
		return getIndicatorConfigsByName(ctx, indDef.getIndicatorConfigLocation().getCustom());
	}
	
    // given a list of indicator ids, return a list of Indicators to be displayed.
    // If no indicators are valid for this user/space, return an empty list
    public List getValidIndicators(List indicatorIds, DashboardContext ctx)
    {
        if (indicatorIds == null)
          return null;
	Iterator itor;
	ArrayList indicatorList = new ArrayList();
	Indicator indicator = null;
	ObjectLocation indicatorId = null;
	for (itor = indicatorIds.iterator(); itor.hasNext(); )
	{
    try {
      indicatorId = (ObjectLocation) itor.next();
      // if the indicator is not valid for this user/space, don't add it, CONTINUE
      if (!indicatorIsValidForUser(indicatorId, ctx)) {
        continue;
      } else {
        // if valid, create it.
        indicator = getIndicator(indicatorId, ctx);
        indicatorList.add(indicator);
      }
    }
    catch (IndicatorInitException iie)
    {
      Logger.warn(this, "Indicator " + indicatorId + " is not found, perhaps deleted.  Action: indicator not displayed.");
    }
    catch (ModelCreationException e)
    {
      Logger.warn(this, "Error in creating model for indicator " + indicatorId +
          " (" + e.getClass().toString() + ": " + e.getMessage() + ").  Action: indicator not displayed.");
    }
    catch (Exception e)
    {
      Logger.warn(this, "Error in processing indicator " + indicatorId +
          " (" + e.getClass().toString() + ": " + e.getMessage() + ").  Action: indicator not displayed.");
    }
	}
	return indicatorList;
    }

    private boolean indicatorIsValidForUser(ObjectLocation indicatorId, DashboardContext ctx)
    {
      // every indicator is currently treated as valid
      return true;
    }

    /**
     * Working definitions are cached until they are saved or removed, and they take precedence
     * over the stored definitions.
     */
    public IndicatorDefinition getWorkingIndicatorDef(DashboardContext ctx,
        String id)
    {
        if (id == null)
          return null;

	IndicatorDefinition indDef = (IndicatorDefinition) workingIndDefs
	    .get(id);
	if (indDef != null)
	    return indDef;

	indDef = getIndicatorDef(ctx, id, true);
	if (indDef != null)
	{
	    workingIndDefs.put(id, indDef);
	    return indDef;
	}
	return null;
    }

    public void saveWorkingIndicatorDef(DashboardContext ctx, String id,
        IndicatorDefinition indDef)
    {
      if (id == null || indDef == null)
        return;
      resolveIndicatorDef(ctx, indDef);
      workingIndDefs.put(id, indDef);
    }

  public List getEmailTemplates(DashboardContext ctx, String indicatorConfigId
      , String store)
  {
    // For the user store, the config id is looked up as a definition id. A missing definition
    // causes a NullPointerException.
    if (store != null && store.equals("user"))
    {
      // get the allowed email templates for this indicator def.
      IndicatorDefinition def = getIndicatorDef(ctx, indicatorConfigId);
      return def.getAllowedAlertTemplates();
    }
    // get all the known email templates from the store.
    try
    {
      return emailTemplates.getObjects(ctx);
    }
    catch (Exception e)
    {
      Logger.debug(this, "Problem loading emailTemplates", e);
      return null;
    }

  }

  /**
   * Makes sure a global config exists, creating and saving one when the first entry is not global.
   * It then resizes every config in the list and saves each one that changed to its own store.
   */
  public void transformIndicatorConfigsForDef(DashboardContext ctx,
      IndicatorDefinition indDef)
      throws IndicatorSaveException, DuplicateNameException {
    // look for a global space config
    List configs = getIndicatorConfigsForDef(ctx, indDef);
    IndicatorConfig globalConfig = null;
    IndicatorConfig maybeGlobalConfig = null;
    IndicatorConfig config = null;
    int configsPos = 0;
    // if there are configs on the list AND the first config is for the global space map it
    // to the globalConfig otherwise make and save an IndicatorConfig for the global space
    if (configs != null)
      if (configs.size() > 0) {
        maybeGlobalConfig = (IndicatorConfig)configs.get(configsPos);
        if (maybeGlobalConfig != null) {
          if (maybeGlobalConfig.getStore() == STORE.GLOBAL)
            globalConfig = maybeGlobalConfig;
        }
      }
    if (globalConfig == null) {
      globalConfig = makeNewGlobalIndicatorConfig(indDef, ctx);
      saveIndicator(ctx, globalConfig, false);
    }
    // cycle through all possible configs for this definition.
    if (configs != null)
      for(; configsPos < configs.size(); ++configsPos)
      {
        config = (IndicatorConfig)configs.get(configsPos);
        if (config != null)
        {
          boolean changed = transformIndicatorConfigForDef(indDef, config);
          if (changed)
            if (config.getStore() == STORE.GLOBAL)
              saveIndicator(ctx, config, false);
            else {
              saveUserIndicator(ctx, config, indDef.getIndicatorConfigLocation(), false);
            }
        }
      }
  }

  /**
   * Returns null when the config is valid, otherwise a list of localized messages. Only a null
   * config returns early; the other checks all run, so several errors are reported together.
   */
  public List validateIndicatorConfig(IndicatorConfig indConf, DashboardContext ctx)
  {
      ArrayList errMsgs = new ArrayList();
        Locale locale = ctx.getLocale();

      // check for null indConf
      if (indConf == null)
      {
        errMsgs.add(
            DashboardUtil.getLocalizedString(
            "INDICATOR_CONF_IS_NULL.txt", locale));
          return errMsgs;
      }
      IndicatorDefinition indDef = indConf.getIndicatorDefinition();
        PdvManager pdvMgr = PdvManager.getInstance();
        IndicatorViewDefinition viewDef = indDef.getIndicatorViewDefinition();
        boolean isUser
            = indConf.getStore() == STORE.USER;
      // skip width/height check for user configs whose size the user can't edit
        boolean testDim = true;
      if (isUser)
      {
          if (!indDef.getUserCanEditConfigSize())
            testDim = false;
      }
      if (testDim)
      {
        // verify width
          int w = indConf.getWidth();
        if (w <= 0)
        {
            errMsgs.add(
              DashboardUtil.getLocalizedString(
                "WIDTH_INVALID_MSG.txt", locale));
        }
          int h = indConf.getHeight();
        if (h <= 0)
        {
            errMsgs.add(
              DashboardUtil.getLocalizedString(
                  "HEIGHT_INVALID_MSG.txt", locale));
        }
      }
        // check name
      String name = indConf.getName(ctx.getLocale());
        if (name == null || name.length() == 0)
        {
          errMsgs.add(DashboardUtil.getLocalizedString(
              "SPECIFY_NAME.txt", locale));
        }

        // verify all InfoGraphs have needed GroupBys.

        List infoGraphs = viewDef.getInfoGraphConfigs();
        if (infoGraphs != null && infoGraphs.size() > 0)
        {
            InfoGraphConfig infoGraphConfig = null;
          Iterator itor = infoGraphs.iterator();
          while (itor.hasNext())
          {
                infoGraphConfig = (InfoGraphConfig) itor.next();
                // get identical infoGraphConfig from indDef
                InfoGraphConfig indDefIGC =
                        indDef.getInfoGraphConfig(infoGraphConfig.getId());
                PdvHandlerConfig pdvHandlerConfig =
                        pdvMgr.getPdvHandlerConfig(indDefIGC.getPdvHandlerConfigLocation());
                if (pdvHandlerConfig != null)
                {
                    List groupByConfigs =
                            pdvHandlerConfig.getGroupByConfigs();
                    if (groupByConfigs != null)
                    {
                        Iterator groupByItor = groupByConfigs.iterator();
                        GroupByConfig groupByConfig = null;
                        while (groupByItor.hasNext())
                        {

                            groupByConfig = (GroupByConfig) groupByItor.next();
                            if (groupByConfig == null)
                            {
                                continue;
                            }
                            if (!groupByConfig.getIsOptional())
                            {
                                String selectedGrpby = null;
                                String groupByName =
                                groupByConfig.getName(locale).replaceAll(":", "");
                                GroupByConfig curGroupByConfig =
                              indDefIGC.getGroupByConfig(groupByConfig.getId());
                                if (curGroupByConfig != null)
                                {
                                  selectedGrpby =
                                    curGroupByConfig.getGroupByProperty();
                                }

                                if (selectedGrpby == null ||
                                   selectedGrpby.length() <= 0)
                                {
                                    errMsgs
                                            .add(RB.formatString(
                                            "error.groupby.required.txt",
                                                locale, groupByName));
                                }
                            }
                        }
                    }
                }
          }
        }
        HyperlinkTemplate linkTemplate = indConf.getHyperlinkTemplate();
        if (linkTemplate != null)
        {
            List linkParams = linkTemplate.getParams();
            if (linkParams != null)
            {
                String source, target;
                boolean isDupTargets = false;
                DashboardParam linkParam = null;
                ArrayList targets = new ArrayList();
                for (int l = 0; l < linkParams.size(); l++)
                {
                    linkParam = (DashboardParam) linkParams.get(l);
                    source = linkParam.getSourceLookup();
                    target = linkParam.getTargetName();
                    // a blank target name is an error
                    if (target != null && target.trim().length() == 0)
                     {
                        errMsgs.add(RB.formatString(
                                                "MissingParameterNameError.txt",
                                                ctx.getLocale(), source));
                      }
                    if (!targets.contains(target))
                    {
                        targets.add(target);
                    }
                    else
                    {
                        isDupTargets = true;
                    }
                }
                if (isDupTargets)
                {
                    errMsgs.add(
                        DashboardUtil.getLocalizedString(
                          "DuplicateParameterNameError.txt", locale));
                }
            }
        }
        // Range checks are skipped for user configs and for views whose model is ignored, or not
        // required when no model or "NONE" is chosen.
        if (isUser 
            || indConf.getIndicatorViewDefinition().getModelRequired() ==
            IndicatorViewDefinition.MODEL.IGNORED)
        {

        }
        else if (indConf.getIndicatorViewDefinition().getModelRequired() ==
            IndicatorViewDefinition.MODEL.NOT_REQUIRED
                 && (indConf.getIndicatorModelConfigLocation() == null ||
                     "NONE".equals(indConf.getIndicatorModelConfigLocation().getPath())))
        {
          // user select NONE as model
        }
        else
        {
            //validate if ranges are mapped to all the gauges and expressions are valid
            List ranges = indConf.getRanges(ctx);
            Range range;
            RangeDefinition rangeDef;
            // All ranges should be valid
            Iterator rSItor = ranges.iterator();
            while (rSItor.hasNext())
            {
                range = (Range) rSItor.next();
                rangeDef = getRangeDef(range.getRangeDefinitionLocation(), ctx);
                if (range.isRangeValid(ctx))
                {
                  // report an empty datasource
                  if (range.getTarget() != null
                        &&
                        range.getTarget().trim().length() != 0)
                      {
                  }
                  else
                  {
                    errMsgs.add(RB.formatString("error.range.emptyDS.txt",
                        locale, rangeDef.getName(locale)));
                  }
                }
                else
                {
                  String msg = DashboardUtil.getLocalizedString(
                      "range.invalid.txt", locale);
                  // String.format with a String[] spreads the array as the varargs, so the range
                  // name fills the first placeholder.
                  msg = String.format(msg, new String[]{range.getRangeDefName(
                        ctx)
                    });
                  errMsgs.add(msg);
                }
            }
        }
        if (errMsgs.size() == 0)
            {
                return null;
            }
        return errMsgs;
  }

    /**
     * Gets an Indicator instance configured by the provided IndicatorConfig
     * instance.
     *
     * @param indicatorId Indicator Configuration Id to get Indicator instance for
     * @exception IndicatorInitException If there was a problem initializing the
     * Indicator
     * @return Indicator instance configured with the given indicatorId
     */
      private boolean transformIndicatorConfigForDef(IndicatorDefinition indDef, IndicatorConfig config)
    {
      Logger.debug(this, "Transforming indicatorConfig id: " + config.getId()
            + ", store: " + config.getStore() + ", principal: "
            + config.getStorePrincipal());
    return fixInfoGraphDimensions(config, indDef);
    }

  private IndicatorConfig makeNewGlobalIndicatorConfig(IndicatorDefinition indDef
      , DashboardContext ctx)
  {
    if (indDef == null || indDef.getId() == null)
      return null;
    Locale locale = ctx != null ? ctx.getLocale() : Locale.getDefault();
    IndicatorConfig config = new IndicatorConfig();
    config.setId(indDef.getId());
    config.setIndicatorDefinitionLocation(indDef.getLocation());
    // set the name from the indDef on the indConf
    config.setName(locale, indDef.getName(locale));
    config.setDescription(indDef.getDescription());
    // size the indConf to fit the info graphs of the indDef
    fixInfoGraphDimensions(config, indDef);
    config.setIndicatorDefinition(indDef);
    HyperlinkTemplate hyperlinkTemplate = new HyperlinkTemplate();
    config.setDefaultHyperlinkTemplate(hyperlinkTemplate);
    config.setStore(STORE.GLOBAL);
    return config;
  }

  /**
   * Only grows the config. For example, a config of 200x150 with info graphs up to 300x100 becomes
   * 300x150. Returns true whenever the definition has info graphs, even if the size did not
   * change.
   */
  private boolean fixInfoGraphDimensions(IndicatorConfig config, IndicatorDefinition indDef)
  {
    boolean changed = false;
    if (indDef.hasInfoGraphs())
    {
      int maxInfoGraphWidth = indDef.getMaxInfoGraphWidth();
      int maxInfoGraphHeight = indDef.getMaxInfoGraphHeight();
      int configHeight = config.getHeight();
      int configWidth = config.getWidth();
      configHeight = maxInfoGraphHeight > configHeight ? maxInfoGraphHeight : configHeight;
      configWidth = maxInfoGraphWidth > configWidth ? maxInfoGraphWidth : configWidth;
      config.setHeight(configHeight);
      config.setWidth(configWidth);
      changed = true;
    }
    return changed;
  }

  /**
   * Loops until the generated id is not already reserved as a working definition.
   */
  public synchronized IndicatorDefinition
      makeWorkingIndicatorDef(String name, Locale locale)
  {
    String id = null;
    name = name != null ? name : "";
    do
    {
      id = DashboardUtil.generateMangledName(name);
    }
    while (id != null && workingIndDefs.containsKey(id));

    IndicatorDefinition newIndDef = new IndicatorDefinition();
    newIndDef.setId(id);
    newIndDef.setName(locale, name);
    newIndDef.setIndicatorViewDefinitionLocation(ObjectLocation.fromPath(appConfig.getDefaultView()));
    // Reserving the id in workingIndDefs keeps a later call from handing out the same id before
    // the definition is saved.
    workingIndDefs.put(id, newIndDef);
    return newIndDef;
  }

  /**
   * Picks an id the same way as makeWorkingIndicatorDef but does not reserve it, so two calls can
   * return the same id.
   */
  public synchronized String getNewIdForIndicatorDef(String name)
  {
      String id = null;
      if (name == null)
        name = "";
    do
    {
      id = DashboardUtil.generateMangledName(name);
    }
    while (id != null && workingIndDefs.containsKey(id));

      return id;
  }

	public List<IndicatorConfig> getIndicatorConfigsFromAllFolders(DashboardContext ctx) {
		if (ctx == null) {
			return null;
		}
	    if (this.isMigrationOrUIP) {
            doIndicatorMigrationOrUIP();
            this.isMigrationOrUIP = false;
        }
		try {
		  List<IndicatorConfig> unsortedList = 
			  (List<IndicatorConfig>)indicatorConfigs.searchObjects(ctx, null, null, null);
		  return unsortedList;
		} catch (Exception ex) {
			logger.debug("Exception occurred in getIndicatorConfigsFromAllFolders.", ex);
			return null;
		}
	}
	
	/**
	 * Returns the locations of all indicators that have active alerts,
	 * based on the configured alert expiration interval.
	 */
	public List<ObjectLocation> getIndicatorsWithActiveAlerts(DashboardContext ctxt) {

		// Get all alerts that haven't expired
		List<ObjectLocation> locs = alertsManager.getIndicatorsWithActiveAlerts(ctxt,
				appConfig.getAlertExpirationInterval());

		return locs;
	}
	
	private AlertCandidate getAlertCandidateById(String indicatorId) {
		if (indicatorId == null) {
			return null;
		}

		for (Iterator itor = alertCandidates.values().iterator(); itor.hasNext(); ) {
			AlertCandidate alertCandidate = (AlertCandidate) itor.next();

			if (alertCandidate.getIndicatorId() != null && alertCandidate.getIndicatorId().equals(indicatorId)) {
				return alertCandidate;
			}
		}

		return null;
	}

	private String defaultFontSize = null;
	private String defaultFontFamily = null;
	private String defaultFontStyle = null;
	private String defaultFontWeight = null;
	private boolean initComplete = false;
	
	
	/**
	 * Check if an indicator has possibly been changed since a given timestamp.
	 * 
	 * The test is based on timestamps of the indicator configuration, the indicator
	 * definition, the range definitions, and the model.  The model check, however,
	 * is based on an estimate of the most recent update to the model data.
	 * 
	 * Note that the definition of uncertainty means that "false" is a reliable result
	 * but "true" is not; however this is usually adequate for cache-optismization.
	 * 
	 * This methods requests an estimate of the last update of the model data, and
	 * this call potentially requires a database request.
	 * 
	 * @param ctx			The request context; used to load the supporting objects.
	 * @param config		The indicator configuration object
	 * @param parameters	Parameters that are resolved by the param resolver
	 * @param timestamp		A timestamp guaranteeing that no changes occurred earlier than this date.
	 */
	public boolean isPossibleIndicatorChanged(DashboardContext ctx, IndicatorConfig config, Map<String, String> parameters, long timestamp) {
		// Every uncertain case answers true; only false is reliable, which is enough for cache
		// reuse.
		if (config == null) {
			return true;
		}
		if (config.getTimestamp() > timestamp) { 
			return true;
		}
		
		IndicatorDefinition def = config.getIndicatorDefinition();
		if (def == null) {
			return true;
		}
		if (def.getTimestamp() > timestamp) {
			return true;
		}
		
		List<Range> ranges = config.getRanges();
		if (ranges != null) {
			for (Range range : ranges) {
				RangeDefinition rangeDef = rangeManager.getRangeDef(ctx, range.getRangeDefinitionLocation());
				if (rangeDef != null) {
					long rangeTimestamp = rangeDef.getTimestamp();
					if (rangeTimestamp > timestamp) {
						return true;
					}
				}
			}
		}
		
		// This may query the database for the model's last update estimate, so it is checked last
		// after the cheap timestamp tests.
		Long lastKnownUpdate = indicatorModelManager.getLastKnownModelUpdateTime(
				def.getIndicatorModelConfigLocation(), parameters);
		if (lastKnownUpdate == null) {
			return true;
		}
		return (lastKnownUpdate > timestamp);
	}
	
	public IndicatorModel getModel(IndicatorConfig indicatorConfig,
			ParamResolver paramResolver, DashboardContext ctx) throws ModelCreationException,
			ModelInitException, ModelNotLoadedException {
		return getModel(indicatorConfig, paramResolver, ctx, false);
	}
	
	public IndicatorModel getModel(IndicatorConfig indicatorConfig, 
			ParamResolver paramResolver, DashboardContext ctx, boolean bypassCache) throws ModelCreationException, ModelInitException, ModelNotLoadedException {
		return indicatorModelManager.getModel(indicatorConfig.getModelConfig(), paramResolver, ctx, bypassCache);
	}
	
	public GaugeAppearanceDef getGaugeAppearanceDef(DashboardContext ctx, ObjectLocation objLoc) {
	    return rangeManager.getGaugeDef(ctx, objLoc);
	}
	
	public RangeDefinition getRangeDef(ObjectLocation objLoc, DashboardContext ctx) {
	    return rangeManager.getRangeDef(ctx, objLoc);
	}
	
	public List getRangeDefs(DashboardContext ctx) {
	    return rangeManager.getRangeDefs(ctx);
	}
	
	// private, supporting methods for DTO generation below this line
	
	private ClassifiedDataPointDTO[] makeClassifiedDataPointDTOs(Indicator indicator, 
			IndicatorConfig indicatorConfig) { 
		if (indicator == null) {
			return null;
		}
		
		List<ClassifiedDataPoint> dps = indicator.getDataPoints();
		
		if (dps == null) {
			return null;
		}

		ClassifiedDataPointDTO[] cdpDTOs = new ClassifiedDataPointDTO[dps.size()];
		for (int cdpIndx = 0; cdpIndx < cdpDTOs.length; cdpIndx++) {
			ClassifiedDataPoint cdp = dps.get(cdpIndx);
			cdpDTOs[cdpIndx] = new ClassifiedDataPointDTO();
			
			List ids = cdp.getPropertyIds();
			if (ids != null) {
				ArrayList<GaugeDTO> gaugeDTOs = new ArrayList<GaugeDTO>();
				String[] idArray = new String[ids.size()];
				DataValueDTO[] dvDTOs = new DataValueDTO[ids.size()];
                
                String defaultHyperlink = null;
                if (indicatorConfig.getHyperlinkTemplate() != null) {
                    defaultHyperlink = indicatorConfig.getHyperlinkTemplate().getUrlTemplate();
                }

				for (int dvIndx = 0; dvIndx < dvDTOs.length; dvIndx++) {
					String id = (String)ids.get(dvIndx);
					TypedValue tv = cdp.getProperty(id);

					idArray[dvIndx] = id;
					dvDTOs[dvIndx] = new DataValueDTO(tv);
                    String hyperlink = cdp.getHyperlinkUrl(id);
                    if (hyperlink == null) {
                        hyperlink = defaultHyperlink;
                    }
					dvDTOs[dvIndx].setHyperlinkUrl(hyperlink);
					// Get the gauge info here if its not null
					GaugeInfo gaugeInfo = cdp.getGaugeInfoByProperty(id);
					if (gaugeInfo != null){
						GaugeDTO gaugeDTO = new GaugeDTO();
						gaugeDTO.setClassCode(gaugeInfo.getCode());
						gaugeDTO.setImageUrl(gaugeInfo.getImage());
						gaugeDTO.setPropId(id);
						gaugeDTO.setGaugeDefId(gaugeInfo.getGaugeId());
						// Get the interval info here
						Interval interval = gaugeInfo.getInterval();
						if (interval != null) {
							gaugeDTO.setIntervalLabel(interval.getName());
						}
						gaugeDTOs.add(gaugeDTO);
					}					
					GaugeDTO[] gaugeDtoArray = new GaugeDTO[gaugeDTOs.size()];
					Iterator itor = gaugeDTOs.iterator();
					for (int gDtoIndx = 0; gDtoIndx < gaugeDtoArray.length; gDtoIndx++) {
						gaugeDtoArray[gDtoIndx] = (GaugeDTO) itor.next();
					}
					cdpDTOs[cdpIndx].setGaugeDTOs(gaugeDtoArray);
				}
				cdpDTOs[cdpIndx].setValues(dvDTOs);
				cdpDTOs[cdpIndx].setFields(idArray);
			}
		}
		
		return cdpDTOs;
	}
	
	
	// Create an IndicatorDTO without the data points and alert info
	private IndicatorDTO createBaseDTO(DashboardContext ctx,
			Indicator indicator, IndicatorConfig indicatorConfig, Map<String, String> parameters) {
		IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
		ObjectLocation indicatorModelLoc = indicatorDef.getIndicatorModelConfigLocation();
		
		IndicatorDTO dto = new IndicatorDTO();
		dto.setName(indicator.getName());
		dto.setDefaultHeight(indicatorConfig.getHeight());
		dto.setDefaultWidth(indicatorConfig.getWidth());	
		dto.setPromptGroup(indicatorDef.getPromptGroup());
		dto.setDataModelLocation(indicatorModelLoc);
		IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();
		if (viewDef != null) {
			dto.setDisplayType(viewDef.getId());
		}
		
		IndicatorModelConfig modelConfig = indicatorModelManager.getIndicatorModelConfig(ctx, indicatorModelLoc);
		if (modelConfig != null) {
			dto.setDataModelTimestamp(modelConfig.getTimestamp());
			dto.setIndicatorDefTimestamp(indicatorDef.getTimestamp());
		}
		
		// get last known update to data
		if (indicatorModelLoc != null) {
			Long updateTime = indicatorModelManager.getLastKnownModelUpdateTime(indicatorModelLoc, parameters);
			// An unknown data update time is reported as -1.
			dto.setIndicatorDataTimestamp(updateTime == null ? -1L : updateTime);
		}

        HyperlinkTemplate template = indicatorConfig.getHyperlinkTemplate();
        dto.setHyperlinkTemplate(template);
        
		// get Ranges
		List<Range> ranges = indicatorConfig.getRanges();
		for (int i = 0; i < ranges.size(); i++) {
			ranges.get(i).resolveRange(ctx);
		}
		dto.setRanges(indicatorConfig.getRanges());
		
		//set table config
		dto.setTableConfig(indicatorDef.getTableConfig());
		
		//set info graph config
		List<InfoGraphConfig> infoGraphConfigs = indicatorDef.getInfoGraphConfigs();		
		if (infoGraphConfigs != null && infoGraphConfigs.size() > 0) {
			InfoGraphConfig infoGraphConfig = infoGraphConfigs.get(0);
			if (infoGraphConfig != null) {
				dto.setInfoGraphConfig(infoGraphConfig);
			}	
		}
		
		return dto;	
	}
	
	public IndicatorDTO makeIndicatorDTO(Indicator indicator, String alertLevel,
			DashboardContext ctx, Map<String, String> parameters) {
		IndicatorConfig indicatorConfig = indicator.getIndicatorConfig();
		IndicatorDTO dto = createBaseDTO(ctx, indicator, indicatorConfig, parameters);
		
		ClassifiedDataPointDTO[] cdpDTOs = makeClassifiedDataPointDTOs(indicator, indicatorConfig);
		dto.setClassifiedDataPointDtos(cdpDTOs);
		
		// Add Alert Config Info
		List<AlertConfig> alertConfigs = indicatorConfig.getAlertConfigs();
		
		// If another alert level is requested, use the alert configs of the config stored at that level.
		if (alertLevel != null && !alertLevel.equals(indicatorConfig.getStore().getText())) {
			// A different alert level uses alerts from the config at that level: the parent config
			// if it matches, otherwise a fresh lookup by the same custom name.
			IndicatorConfig globalIndConfig = indicatorConfig.getParentIndicatorConfig();
		    if (globalIndConfig==null || !alertLevel.equals(globalIndConfig.getStore().getText())) {			
		    	globalIndConfig = getIndicatorConfig(ctx, 
					STORE.getEnum(alertLevel), indicatorConfig.getLocationCustom(), false);
           }
			if (globalIndConfig != null) {
				alertConfigs = globalIndConfig.getAlertConfigs();
			}
		}

		if (alertConfigs != null) {
			AlertConfigInfo[] alertInfos = new AlertConfigInfo[alertConfigs.size()];
			int indx1 = 0;
			for (Iterator<AlertConfig> i = alertConfigs.iterator(); i.hasNext(); ) {
				AlertConfig alertConfig = i.next();
				alertInfos[indx1] = alertConfig.getDTO();
				GaugeAlertConditionInfo[] gaugeAlertConditionInfos =
						alertInfos[indx1].getGaugeAlertConditionInfo();
				for(int indx2 = 0; gaugeAlertConditionInfos != null && indx2 < gaugeAlertConditionInfos.length; indx2++) {
					GaugeAlertConditionInfo gaugeInfo = gaugeAlertConditionInfos[indx2];
					float actualPercent = calculatePercentGaugesInInterval(indicator, gaugeInfo);
				    gaugeInfo.setPercentGaugesInInterval(actualPercent);
                }
				indx1++;
			}

			dto.setAlertConfigInfo(alertInfos);
		}
		
		return dto;
	}
	
	private float calculatePercentGaugesInInterval(Indicator indicator, GaugeAlertConditionInfo gaugeAlertCondition) {
	    String gaugeDefId = gaugeAlertCondition.getGaugeDefId();
	    int intervalIndx = gaugeAlertCondition.getIntervalIndex();
	    List<ClassifiedDataPoint> cdps = indicator.getDataPoints();
	    if(cdps == null || cdps.size() == 0) {
	        return 0.0f;
	    }
	    int numGaugesInInterval = 0;
	    for(ClassifiedDataPoint cdp : cdps) {
	    	GaugeInfo gaugeInfo = cdp.getGaugeInfoByGaugeId(gaugeDefId);
	        if(gaugeInfo != null && gaugeInfo.getIntervalIndex() == intervalIndx) {
	            numGaugesInInterval++;
	        }
	    }
	    // The share of data points whose gauge for this definition falls in the requested
	    // interval, as a percentage, e.g. 3 of 12 points gives 25.0.
	    float ret = ((float)numGaugesInInterval) / ((float)cdps.size());
	    return ret*100;
	}
	
    public List getDistinctGaugeCodes(DashboardContext ctx) {
        return rangeManager.getDistinctGaugeCodes(ctx);
    }
    
    public boolean isIndicatorDefinitionCreateAuthorized(DashboardContext ctx) {
    	if(ctx == null) {
    		return false;
    	}
    	
        return true;
    }
	
    /**
     * @return true, always.
     */
	public boolean isUniqueIndicatorDefinitionName() {
		return true;
	}

    public void init(Properties config) throws Exception {
        // do nothing here
    }
    
    public String getDefaultCssFontSize() {
    	return defaultFontSize;
    }

    public String getDefaultCssFontFamily() {
    	return defaultFontFamily;
    }

    public String getDefaultCssFontStyle() {
    	return defaultFontStyle;
    }
    
    public String getDefaultCssFontWeight() {
    	return defaultFontWeight;
    }
	
    /**
     * Resolve a hyperlink template using a LinkHandler appropriate to the type in the template.
     * @param template An unresolved HyperlinkTemplate
     * @param paramResolver The resolver for the runtime parameters
     * @param returnUrl An optional returnUrl to be appended; null if no returnUrl is to be included in the resolved Hyperlink.
     * @param returnUrlLabel An optional label for the returnUrl; null if no returnUrl is to be included in the resolved Hyperlink.
     * @param returnUrlTooltip An optional tooltip for the returnUrl.
     * @param ctx The request context
     * @return A resolved Hyperlink, or null if the type is unknown or missing.
     */
    public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, String returnUrl, String returnUrlLabel, String returnUrlTooltip, DashboardContext ctx) {
    	logger.debug("IndicatorManager resolveLink template: " + template);
        if (template == null) {
        	return null;
        }
        LinkHandler linkHandler = null;
        String linkType = template.getLinkType();

        linkHandler = getLinkHandler(linkType);
        return (linkHandler != null ? 
        		linkHandler.resolveLink(template, paramResolver, returnUrl, returnUrlLabel, returnUrlTooltip, ctx) : null);
    } 

    public void deleteIndicatorDef(DashboardContext ctx, IndicatorDefinition indDef) throws IndicatorSaveException {

        try {
            // Sanity check
            if(indDef == null) {
                throw new IndicatorSaveException("Can't delete null IndicatorDefinition");
            }
       
            // Sanity check
            if(ctx == null) {
                throw new IndicatorSaveException("Can't delete IndicatorDefinition with null DashboardContext");
            }
            
            // Store the indicator definition location
            ObjectLocation indicatorDefLoc = indDef.getLocation();
            String customLoc = null;
            // Store the indicator config location
            ObjectLocation indicatorConfigLoc = indDef.getIndicatorConfigLocation();
			if (indicatorConfigLoc != null) {
                customLoc = indicatorConfigLoc.getCustom();
            }
            // Delete the indicator definition
            indicatorDefs.deleteObject(ctx, indDef);
            
            // Delete the indicator configuration
            if(customLoc != null) {
                indicatorConfigs.deleteObjects(ctx, customLoc);
            }
            
            // Attempt to delete the prompt content
            ObjectLocation promptContentLocation = indDef.getPromptContentLocation();
            if (promptContentLocation != null && !promptContentLocation.isNull()) {
                PromptContent promptContent = promptManager.getPromptContent(promptContentLocation);
                if (promptContent != null) {
                    promptManager.deletePromptContent(promptContent);
                }
            }
            
            // Remove the deleted indicator definition from all bookmarks.
            if (indicatorDefLoc != null && !indicatorDefLoc.isNull()) {
                DashboardManager dashboardManager = DashboardManager.getInstance();
                List<BaseDashboardConfig> bookmarks = dashboardManager.getAllBookmarks();
                if(bookmarks != null) {
                    DashboardContext unrestrictedCtx = dashboardSvc.getUnrestrictedDashboardContext();
                    
                    for(BaseDashboardConfig bookmark : bookmarks) {
                        
                        // Check no. 1 - check if the bookmark has indicator def locations in root folder
                        List<ObjectLocation> indicatorDefLocs = bookmark.getIndicatorDefinitionLocations();
                        boolean isChanged = false;
                        if(indicatorDefLocs != null) {
                            for(ObjectLocation loc : indicatorDefLocs) {
                                // The first matching root location is removed and the loop stops
                                // at once, which avoids modifying the list while iterating
                                // further.
                                if(loc.equals(indicatorDefLoc)) {
                                    indicatorDefLocs.remove(loc);
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                        
                        
                        // Check no. 2 - check if the bookmark has child layouts - find an element whose indicator def loc matches the one deleted
                        LayoutElement rootLE = bookmark.getRootLayoutElement();
                        if(rootLE == null) {
                            continue;
                        }
                        
                        List<LayoutElement> childLayoutElements = rootLE.getChildren();
                        if(childLayoutElements == null || childLayoutElements.size() == 0) {
                            continue;
                        }
                       
                        for(LayoutElement childElement : childLayoutElements) {
                            // remove the child layout element matching the indicator def location
                            ObjectLocation childIndicatorDefLoc = childElement.getIndicatorDefinitionLocation();
                            if(childIndicatorDefLoc != null && childIndicatorDefLoc.equals(indicatorDefLoc)) {
                                // Only the first matching child element is removed, and only
                                // direct children of the root are searched.
                                childLayoutElements.remove(childElement);
                                isChanged = true;
                                break;	// out from the inner loop only
                            }
                        }
                        if(isChanged) {
                            try {
                                // Bookmarks are saved with an unrestricted context so every user's
                                // bookmark can be updated; a failed save leaves that bookmark
                                // unchanged and the rest continue.
                                dashboardManager.saveBookmark(unrestrictedCtx, bookmark);
                            } catch(Exception e) {
                                // even though we got an exception here, this is okay: just continue
                            }
                        }
                    }
                }            
            }
        }
        catch (Exception ex) { throw new IndicatorSaveException("Can't delete Indicatorefinition: " + ex.getMessage()); } 
    } 
    
    public Gtml getGtmlObject(ObjectLocation location) {
    	Gtml gtml = null;
    	try {
    		gtml = (Gtml) gtmlStore.getObject(dashboardSvc.getAdminDashboardContext(), location, false);
    	} catch (LocalStoreException soe) {
    		logger.warn("Failed to read GTML from local store at location: " + location.getPath(), soe);
    	} catch (Exception ex) {
    		logger.warn("Failed to read GTML at location: " + location.getPath(), ex);
    	}
    	return gtml;
    }
    
    public String getGtml(ObjectLocation location) {
    	String gtmlContent = null;
    	Gtml gtml = getGtmlObject(location);
    	if (gtml != null) {
    		gtmlContent = gtml.getContent();
    	}
    	return gtmlContent;
    }

	public void reconcileHasAlertsMetadataProperty(DashboardContext ctx) {
		// do this only once per lifetime
		if (alertsReconciled) return;
		logger.info("Reconciling metadata properties for Alerts ... ");

		List<IndicatorConfig> configs = getIndicatorConfigsFromAllFolders(ctx);
		if (configs != null) {
			int updateCnt = 0;
			for (IndicatorConfig config : configs) {
				if (config != null) {
					if (config.getAlertConfigs()!=null && config.getAlertConfigs().size()>0) {
						if (!config.hasAlerts()) {
							try {
								logger.info("Setting hasAlerts property true for IndicatorConfig " + config.getLocationPath());
								indicatorConfigs.saveObject(ctx, config, config.getLocation());
								updateCnt++;
							}
							catch (Exception e) {
								logger.warn("Failed to reconcile Indicator Config -- Alerts may not be detected properly for this Indicator - " + config.getLocationPath());
							}
						}
					}
					else {
						// in this case, clear the hasAlerts metadata property of the object if it is set
						if (config.hasAlerts()) {
							try {
								logger.info("Setting hasAlerts property false for IndicatorConfig " + config.getLocationPath());
								indicatorConfigs.saveObject(ctx, config, config.getLocation());
								updateCnt++;
							}
							catch (Exception e) {
								logger.warn("Failed to reconcile Indicator Config -- " + config.getLocationPath());
							}
						}
					}
				}
			}
			logger.info("Reconciliation complete - " + configs.size() + " configs found, " +
					         updateCnt + " changes applied.");
			alertsReconciled = true;
		}
		else {
			logger.info("Reconciliation complete - no IndicatorConfig files were found.");
		}

	}	
	
	private String getIndicatorChildObjectName(IndicatorDefinition indicatorDef) {
	    String indicatorDefName = indicatorDef.getName();
	    // The definition name is cut to 38 characters before the key is appended, so derived names
	    // stay bounded, e.g. a name of 50 characters keeps its first 38 followed by an underscore
	    // and the key.
	    if (indicatorDefName != null && indicatorDefName.length() > 38) {
	        indicatorDefName = indicatorDefName.substring(0, 38);
	    }
	    // A null definition name yields a name starting with "null".
	    return indicatorDefName + "_" + indicatorDef.getLocationKey().replace('.', '_');
	}
}
