package com.ralnoro.bi.dashboard.config.impl;

import com.ralnoro.bi.dashboard.config.DashboardProperties;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.Properties;

/**
 * Extracts the properties from the configuration service
 */
public class OMIProperties extends DashboardProperties {

	private static final long serialVersionUID = 1L;
	
	private static final String NAMESPACE = "bid.";
	private static final String NAMESPACE2 = "mbid.";
	
	// Reference to the configuration server
	private ConfigurationServiceInterface configurationService = null;
	
	// Name of the property in OMI where the configuration system folder is stored
	private static final String CONFIG_SYSTEM_FOLDER = "DashboardRootSystemLocation";
	
	// Name of the property in OMI where the configuration system products folder is stored
	private static final String CONFIG_PRODUCTS_FOLDER = "DashboardRootProductsLocation";

	// Name of the property in OMI where the configuration system users folder is stored
	private static final String CONFIG_USERS_FOLDER = "DashboardRootUsersLocation";

	// Name of the property in OMI where the EventGen configuration system folder is stored
	private static final String CONFIG_EVENTGEN_FOLDER = "DashboardEventGenRootSystemLocation";
	
	// Name of the property in OMI where the URL to the portal root
	private static final String CONFIG_ROOT_URL_PORTAL = "Portal.root";
	
	// Name of the property in OMI where the URL to the resource root
	private static final String CONFIG_RESOURCE_ROOT = "Resource.root";

	private static final String CONFIG_DEFAULT_VIEW = "defaultView";

	private static final String CONFIG_XML_CHAR_ENCODING = "xmlCharEncoding";

	private static final String CONFIG_DISPLAY_CHAR_ENCODING = "displayCharEncoding";
	
	private static final String CONFIG_DEFAULT_FONT_FAMILY = "defaultFontFamily";
	private static final String CONFIG_DEFAULT_FONT_SIZE = "defaultFontSize";
	private static final String CONFIG_DEFAULT_FONT_STYLE = "defaultFontStyle";
	private static final String CONFIG_DEFAULT_FONT_WEIGHT = "defaultFontWeight";

	private static final String CONFIG_DEFAULT_THEME = "Default.Theme";
	
	private static final String CONFIG_REPOSITORY = "Repository";

	private static final String CONFIG_WEBDAV = "WebDav";

	private static final String CONFIG_IDENTIFIERS_SYSTEM_LOCATION = "IdentifiersSystemLocation";
	
	private static final String CONFIG_MOBILE_SETTINGS_LOCATION = "MobileSettingsLocation";
	
	private static final String CONFIG_MOBILE_PROPERTIES_LOCATION = "MobilePropertiesLocation";

	private static final String CONFIG_PROMPT_CONTENT_SYSTEM_LOCATION = "PromptContentSystemLocation";
	
	private static final String CONFIG_DASHBOARD_DISPLAY_CONFIG_LOCATION = "DashboardDisplayConfigLocation";
	
	private static final String CONFIG_DASHBOARD_CONFIG_LOCATION = "DashboardConfigLocation";
	
	private static final String CONFIG_DATA_SOURCE_DEFINITION_SYSTEM_LOCATION = "DataSourceDefinitionSystemLocation";
	
	private static final String CONFIG_EMAIL_TEMPLATE_CONFIG_SYSTEM_LOCATION = "EmailTemplateConfigSystemLocation";
	
	private static final String CONFIG_INDICATOR_CONFIG_SYSTEM_LOCATION = "IndicatorConfigSystemLocation";

	private static final String CONFIG_INDICATOR_DEFINITION_LOCATION = "IndicatorDefinitionLocation";

	private static final String CONFIG_INDICATOR_MODEL_CONFIG_LOCATION = "IndicatorModelConfigLocation";

	private static final String CONFIG_GTML_SYSTEM_LOCATION = "GtmlSystemLocation";
	
	private static final String CONFIG_GTML_TEMPLATE_SYSTEM_LOCATION = "GtmlTemplateSystemLocation";

	private static final String CONFIG_RANGE_DEFINITION_LOCATION = "RangeDefinitionLocation";
	
	private static final String CONFIG_GAUGE_DEFINITION_SYSTEM_LOCATION = "GaugeDefinitionSystemLocation";
	
	private static final String CONFIG_PDV_HANDLER_CONFIG_SYSTEM_LOCATION = "PdvHandlerConfigSystemLocation";
	
	private static final String CONFIG_VIEW_DEFINITION_SYSTEM_LOCATION = "IndicatorViewDefinitionSystemLocation";
	
	private static final String CONFIG_RUNTIME_DEFINITION_SYSTEM_LOCATION = "RuntimeDefinitionSystemLocation";
	
	private static final String CONFIG_DASHBOARD_TEMPLATE_SYSTEM_LOCATION = "DashboardTemplateSystemLocation";
	
	private static final String CONFIG_CONTRIBUTOR_DEFINITION_SYSTEM_LOCATION = "ContributorDefinitionSystemLocation";
	
	private static final String CONFIG_EVENTGEN_WORK_SYSTEM_LOCATION = "EventGenWorkSystemLocation";

	private static final String CONFIG_MIDTIER_TRUSTED_URLS = "Midtier.trusted.URLs";
	
	private static final String CONFIG_MIDTIER_TRUSTED_DOMAIN = "Midtier.trusted.domain";
	
	private static final String CONFIG_WORKSPACE_SERVER = "WorkspaceServer";
	
	private static final String CONFIG_WORKSPACE_SERVER_ID = "WorkspaceServerId";
	
	private static final String CONFIG_LOGICAL_WORKSPACE_SERVER = "Logical.WorkspaceServer";

	private static final String CONFIG_METADATA_ADMIN_GROUP = "adminGroup";

	private static final String CONFIG_METADATA_ADMIN_ROLE = "adminRole";
	
	private static final String CONFIG_METADATA_USER_GROUP = "userGroup";
	
	/**
	 * This constant already carries the "mbid." prefix, so getProperty first asks for
	 * "bid.mbid.adminGroup", then "mbid.mbid.adminGroup", then "mbid.adminGroup". The plain
	 * "adminGroup" key used by getMetadataAdminGroup is never reached from here.
	 */
	private static final String CONFIG_METADATA_MOBILE_ADMIN_GROUP = NAMESPACE2 + "adminGroup";

	private static final String CONFIG_METADATA_LIMITED_USER_GROUP = "limitedUserGroup";

	private static final String CONFIG_OBJECT_SHADOW_TIME_TO_LIVE = "objectShadowTimeToLive";
	
	private static final String CONFIG_BUILD_OBJECT_CACHE_ON_START = "buildObjectCacheOnStart";
	
	private static final String CONFIG_USE_SMART_CACHEUPDATER_FOR_MODELREQUEST = "useSmartCacheUpdaterForModelRequest";
	
	private static final String CONFIG_SECURITY_ENABLED = "SecurityEnabled";
	
	private static final String CONFIG_ENFORCEPORTLETSECURITY = "enforcePortletSecurity";
	
	private static final String CONFIG_PORTLETSHOWMANAGELINK = "portletShowManageLink";
	
	private static final String CONFIG_KEEPOBJECTQUERYRESULTSINSESSION = "keepObjectQueryResultsInSession";
	
	private static final String CONFIG_ALWAYSUSEFULLRECURSIVEOBJECTSEARCH = "alwaysUseFullRecursiveObjectSearch";
	
	private static final String CONFIG_LOCAL_SESSION_CACHE_SIZE = "localSessionContextCacheSize";
	
	// the various Software component names
	private static final String CONFIG_APP_NAME_SAS_PORTAL = "PortalSoftwareComponentName";
	private static final String CONFIG_APP_NAME_SAS_WRS = "WrsSoftwareComponentName";
	/**
	 * This name already carries the "bid." prefix, so the lookup tries
	 * "bid.bid.StoredProcessWebApp.name" and "mbid.bid.StoredProcessWebApp.name" before
	 * "bid.StoredProcessWebApp.name".
	 */
	private static final String CONFIG_APP_NAME_SAS_STORED_PROCESS = "bid.StoredProcessWebApp.name";
	private static final String CONFIG_APP_NAME_SAS_LOGON = "LogonSoftwareComponentName";
  
	// Name of the selected cache manager
	private static final String CONFIG_SELECTED_CACHEMANAGER = "Selected.CacheManager";

	// Missing value for labels selected from SPM queries
	private static final String CONFIG_SPM_QUERYLABELMISSINGVALUE = "SPMQueryLabelMissingValue";
	
    // Update alerts status
    protected final static String CONFIG_UPDATE_ALERTS_STATUS = "UpdateAlertsStatus";
    private static final String CONFIG_DEFAULT_DASHBOARD = "DefaultDashboard";
    private static final String CONFIG_ALERT_EXPIRATION_INTERVAL = "DefaultAlertExpirationInterval";
    
    // Mobile stuff
    private static final String CONFIG_MOB_BI_APP_UPDATE_URL = "MobileBiAppUpdateUrl";
    private static final String MCONFIG_SUPPORTED_VERSIONS = "SupportedVersions";
    private static final String MCONFIG_SUPPORTED_DEVICES = "SupportedDevices";
    private static final String MCONFIG_DISABLE_UIP = "DisableUpgradeInPlace";
    private static final String MCONFIG_CURRENT_VERSIONS = "CurrentVersion";
    private static final String MCONFIG_UPGRADE_NEEDED = "UpgradeNeeded.blackberry";
    private static final String MCONFIG_AUDIT_RECORD_SAVE_INTERVAL_SECONDS = "AuditRecordSaveIntervalSeconds";
    
    private static final String CONFIG_MIGRATION_TYPE = "MigrationType";
    
    // Latency tolerances for user and configuration data, and the data cache update frequency
    private static final String CONFIG_USERDATA_LATENCY = "UserDataLatencyTolerance";
    private static final String CONFIG_CONFIGDATA_LATENCY = "ConfigDataLatencyTolerance";
    private static final String CONFIG_DATACACHE_UPDATE_FREQUENCY = "DataCacheUpdateFrequency";


    /**
     * Constructor
     * 
     * @param props DashboardRegistry global OMI properties
     * @param configurationSvc OMI configuration service interface (used for retrieving other registered software component roots)
     */
    public OMIProperties(final Properties props, ConfigurationServiceInterface configurationSvc) {
        // The Properties passed in become the backing data for every lookup in this class.
        super(props);
        // The configuration service is used only by the software-component root and context
        // lookups; a null service makes them return null.
        configurationService = configurationSvc;
    }

    
    /**
     * We check for OMI properties in the following order: 
     * 1. First look for "bid.propertyName"
     * 2. If that fails look for "mbid.propertyName"
     * 3. If that fails look for "propertyName"
     * 
     * @param prop the property name
     */    
    @Override
    public String getProperty(final String prop) {
        String retVal = null;
        // Keys are tried as "bid." + prop, then "mbid." + prop, then the bare prop, so a "bid."
        // entry shadows the other two. A blank value still counts as found; only a missing key
        // (null) falls through to the next form.
        retVal = super.getProperty(NAMESPACE + prop);
        if (retVal == null) {
            retVal = super.getProperty(NAMESPACE2 + prop);
            if (retVal == null) {
                retVal = super.getProperty(prop);
            }
        }        
        return retVal;
    }

    /**
     * Goes through the three-prefix lookup above, so the default applies only when none of
     * "bid.x", "mbid.x" or "x" exists. An empty value is returned as is and does not trigger the
     * default.
     */
    @Override
    public String getProperty(final String prop, String defaultValue) {
        // See whether the property can be retrieved using the regular method
        // of the Properties object.
        String retVal = getProperty(prop);

        // If retVal is null, then the property was not found and we should
        // take the default value.
        return (retVal != null) ? retVal : defaultValue;
    }
    

    @Override
    public String getMobileUpdateUrl() {
        return getProperty(CONFIG_MOB_BI_APP_UPDATE_URL);
    }


    /**
     * Returns the value of the CONFIG_SYSTEM_FOLDER property
     */
    @Override
	public String getConfigSystemFolder() {
		return getProperty(CONFIG_SYSTEM_FOLDER);
	}

 
    /**
     * Returns the value of the CONFIG_PRODUCTS_FOLDER property
     */
    @Override
	public String getConfigProductsFolder() {
		return getProperty(CONFIG_PRODUCTS_FOLDER);
	}

    
    /**
     * Returns the value of the CONFIG_USERS_FOLDER property
     */
    @Override
	public String getConfigUsersFolder() {
		return getProperty(CONFIG_USERS_FOLDER);
	}
	

	@Override
	public String getConfigEventGenSystemFolder() {
		return getProperty(CONFIG_EVENTGEN_FOLDER);
	}

	
    /**
     * Returns the value of the CONFIG_ROOT_URL_PORTAL property
     */
    @Override
	public String getPortalRoot() {
		return getProperty(CONFIG_ROOT_URL_PORTAL); 
	}


	@Override
	public String getResourceRoot() {
		return getProperty(CONFIG_RESOURCE_ROOT); 
	}


	@Override
	public String getDefaultView() {
		return getProperty(CONFIG_DEFAULT_VIEW, "SingleGaugeIndicatorView");
	}
    
    
	@Override
	public String getXmlCharEncoding() {
		return getProperty(CONFIG_XML_CHAR_ENCODING, "UTF-8");
	}
    
	
	@Override
	public String getDisplayCharEncoding() {
		return getProperty(CONFIG_DISPLAY_CHAR_ENCODING, "UTF-8");
	}
	

	@Override
	public String getDefaultFontFamily() {
		return getProperty(CONFIG_DEFAULT_FONT_FAMILY);
	}
	
	
	@Override
	public String getDefaultFontSize() {
		return getProperty(CONFIG_DEFAULT_FONT_SIZE);
	}

	
	@Override
	public String getDefaultFontStyle() {
		return getProperty(CONFIG_DEFAULT_FONT_STYLE);
	}
	
	
	@Override
	public String getDefaultFontWeight() {
		return getProperty(CONFIG_DEFAULT_FONT_WEIGHT);
	}

	
	@Override
	public String getDefaultTheme() {
		return getProperty(CONFIG_DEFAULT_THEME, "default");
	}

	
	@Override
	public String getRepository() {
		return getProperty(CONFIG_REPOSITORY, "Foundation" );
    }

    
	@Override
	public String getWebDav() {
		return getProperty(CONFIG_WEBDAV, "WebDAV" );
    }

    
	@Override
	public String getBIDIdentifiersLocation() {
		return getProperty(CONFIG_IDENTIFIERS_SYSTEM_LOCATION);
    }


	@Override
	public String getMobileSettingsLocation() {
		return getProperty(CONFIG_MOBILE_SETTINGS_LOCATION);
	}
	

	@Override
	public String getMobilePropertiesLocation() {
		return getProperty(CONFIG_MOBILE_PROPERTIES_LOCATION);
    }

	@Override
	public String getPromptContentSystemLocation() {
		return getProperty(CONFIG_PROMPT_CONTENT_SYSTEM_LOCATION);
    }


	@Override
	public String getDashboardDisplayConfigLocation() {
		return getProperty(CONFIG_DASHBOARD_DISPLAY_CONFIG_LOCATION);
	}

	
	@Override
	public String getDashboardConfigLocation() {
		return getProperty(CONFIG_DASHBOARD_CONFIG_LOCATION);
	}

	
	@Override
	public String getDataSourceDefinitionSystemLocation() {
		return getProperty(CONFIG_DATA_SOURCE_DEFINITION_SYSTEM_LOCATION);
	}

	
	@Override
	public String getEmailTemplateConfigSystemLocation() {
		return getProperty(CONFIG_EMAIL_TEMPLATE_CONFIG_SYSTEM_LOCATION);
	}

	
	@Override
	public String getIndicatorConfigSystemLocation() {
		return getProperty(CONFIG_INDICATOR_CONFIG_SYSTEM_LOCATION);
	}

	
	@Override
	public String getIndicatorDefinitionLocation() {
		return getProperty(CONFIG_INDICATOR_DEFINITION_LOCATION);
	}
	
	@Override
	public String getIndicatorModelConfigLocation() {
		return getProperty(CONFIG_INDICATOR_MODEL_CONFIG_LOCATION);
	}

	@Override
	public String getGtmlSystemLocation() {
		return getProperty(CONFIG_GTML_SYSTEM_LOCATION);
	}
	
	
	@Override
	public String getGtmlTemplateSystemLocation() {
		return getProperty(CONFIG_GTML_TEMPLATE_SYSTEM_LOCATION);
	}
	
	
	@Override
	public String getRangeDefinitionLocation() {
		return getProperty(CONFIG_RANGE_DEFINITION_LOCATION);
	}
	
	
	@Override
	public String getGaugeDefinitionSystemLocation() {
		return getProperty(CONFIG_GAUGE_DEFINITION_SYSTEM_LOCATION);
	}

	
	@Override
	public String getPdvHandlerConfigSystemLocation() {
		return getProperty(CONFIG_PDV_HANDLER_CONFIG_SYSTEM_LOCATION);
	}

	
	@Override
	public String getIndicatorViewDefinitionSystemLocation() {
		return getProperty(CONFIG_VIEW_DEFINITION_SYSTEM_LOCATION);
	}
	
	
	@Override
	public String getRuntimeDefinitionSystemLocation() {
		return getProperty(CONFIG_RUNTIME_DEFINITION_SYSTEM_LOCATION);
	}

	@Override
	public String getDashboardTemplateSystemLocation() {
		return getProperty(CONFIG_DASHBOARD_TEMPLATE_SYSTEM_LOCATION);
	}
	
	@Override
	public String getContributorDefinitionSystemLocation() {
		return getProperty(CONFIG_CONTRIBUTOR_DEFINITION_SYSTEM_LOCATION);
	}
	
	@Override
	public String getEventGenWorkSystemLocation() {
		return getProperty(CONFIG_EVENTGEN_WORK_SYSTEM_LOCATION);
	}


	@Override
	public String getMidTierTrustedURLs() {
		return getProperty(CONFIG_MIDTIER_TRUSTED_URLS, "localhost:8080");
	}


	@Override
	public String getMidTierTrustedDomain() {
		return getProperty(CONFIG_MIDTIER_TRUSTED_DOMAIN, "MidtierInternal");
	}
	

	@Override
	public String getWorkspaceServerName() {
		return getProperty(CONFIG_WORKSPACE_SERVER);
	}


	@Override
	public String getWorkspaceServerId() {
		return getProperty(CONFIG_WORKSPACE_SERVER_ID);
	}

	
	@Override
	public String getLogicalWorkspaceServerName() {
		return getProperty(CONFIG_LOGICAL_WORKSPACE_SERVER);
	}


	@Override
	public String getMetadataAdminGroup() {
		return getProperty(CONFIG_METADATA_ADMIN_GROUP);
	}

	
	@Override
	public String getMetadataAdminRole() {
		return getProperty(CONFIG_METADATA_ADMIN_ROLE);
	}

	
	@Override
	public String getMetadataUserGroup() {
		return getProperty(CONFIG_METADATA_USER_GROUP);
	}

	
    @Override
    public String getMetadataMobileAdminGroup() {
        return getProperty(CONFIG_METADATA_MOBILE_ADMIN_GROUP, "SASAdministrators");
    }
    
	
    @Override
    public String getMetadataLimitedUserGroup() {
        return getProperty(CONFIG_METADATA_LIMITED_USER_GROUP);
    }
  
    
    /**
     * Returns the length of time (in milliseconds) that the OMI object cache is allowed to live in between hard refreshes.
     */
	@Override
    public long getObjectShadowTimeToLive() {
        // The default of 120000 ms is 2 minutes between hard refreshes of the object cache.
        return getLongProperty(CONFIG_OBJECT_SHADOW_TIME_TO_LIVE,
        		DEFAULT_OBJECT_SHADOW_TIME_TO_LIVE);
    }
	

	/**
     * Checks whether an OMI object cache should be built (synchronized from repository) during startup
     */
	@Override
    public boolean getBuildObjectCacheOnStart() {
        return getBooleanProperty(CONFIG_BUILD_OBJECT_CACHE_ON_START,
        		true);
    }
	
	
    /**
     * Returns the value of the useSmartCacheUpdaterForModelRequest property
     * 
     * @return The value of the useSmartCacheUpdaterForModelRequest property
     */
    @Override
    public boolean useSmartCacheUpdaterForModelRequest() {
        return getBooleanProperty(
            CONFIG_USE_SMART_CACHEUPDATER_FOR_MODELREQUEST,
            false);
    }


	/**
     * Returns the value of the CONFIG_SECURITY_ENABLED property.
     */
	@Override
    public boolean isSecurityEnabled() {
        return getBooleanProperty(CONFIG_SECURITY_ENABLED,
            true);
    }

	
    /**
     * Returns the value of the CONFIG_ENFORCEPORTLETSECURITY property.
     */
	@Override
    public boolean isEnforcePortletSecurity() {
        return getBooleanProperty(CONFIG_ENFORCEPORTLETSECURITY,
            true);
    }
	
	
    /**
     * Returns the value of the CONFIG_PORTLETSHOWMANAGELINK property.
     */
	@Override
    public boolean isPortletShowManageLink() {
        return getBooleanProperty(CONFIG_PORTLETSHOWMANAGELINK,
        		false);
    }
	
	
	/**
     * Obtain property that determines whether queryObject query results should be stored in a session
     * variable
     */
	@Override
    public boolean isKeepObjectQueryResultsInSession() {
		return getBooleanProperty(CONFIG_KEEPOBJECTQUERYRESULTSINSESSION,
        		false);
    }
	
	
	/**
     * Obtain property that determines whether object searches should always use full recursion.
     *
     * @return true, if full recursion should always occur (false by default)
     */
	@Override
    public boolean isAlwaysUseFullRecursiveObjectSearch() {
		return getBooleanProperty(CONFIG_ALWAYSUSEFULLRECURSIVEOBJECTSEARCH,
        		false);
    }

 
	/**
	 * The number of session contexts to keep in the local session
	 * context cache.  
	 */
    @Override
	public String getLocalSessionContextCacheSize() {
    	// The size is returned as a String, so callers must parse it themselves. The default is
    	// "400".
    	return getProperty(CONFIG_LOCAL_SESSION_CACHE_SIZE, "400");
	}


	/**
	 * The name of the SAS Information Delivery Portal application.
	 */
	@Override
	public String getSASPortalApplicationName() {
		return getProperty(CONFIG_APP_NAME_SAS_PORTAL, "Information Delivery Portal 4.3");
	}

	
	/**
	 * The name of the SAS Web Report Studio application.
	 */
	@Override
	public String getSASWRSApplicationName() {
		return getProperty(CONFIG_APP_NAME_SAS_WRS, "Web Report Studio 4.3");
	}

	
	/**
	 * The name of the SAS Stored Process Web application.
	 */
	@Override
	public String getSASStoredProcessApplicationName() {
		return getProperty(CONFIG_APP_NAME_SAS_STORED_PROCESS, "Stored Process Web App 9.3");
	}

	
	/**
	 * The name of the SAS Logon Manager application.
	 */
	@Override
	public String getSASLogonApplicationName() {
		return getProperty(CONFIG_APP_NAME_SAS_LOGON, "Logon Manager 9.3");
	}


	/**
	 * Obtain the root location of a SAS web application that has been registered
	 * with the configuration service.
	 * 
	 * @param componentName The name of the registered web application to retrieve 
	 * the URL for
	 * @return The URL of the application, or null if it cannot be retrieved
	 */
	@Override
	public String getSoftwareComponentRoot(final String componentName) {
		String root = null;
		try {
			// Any failure, including a null configurationService, a lookup error or a null
			// registration, is swallowed and null is returned. Callers must therefore treat null
			// as "not registered or not reachable".
			ApplicationRegistration registration = configurationService.getRegistration(componentName);
			root = registration.getUrl();
		} catch (Exception ex) {
			// Ignore; the root stays null.
		}
		return root;
	}


	/**
	 * Obtain the context of a SAS web application that has been registered
	 * with the configuration service, or null if it cannot be retrieved.
	 */
	@Override
	public String getSoftwareComponentContext(String componentName) {
		String context = null;
		try {
			// This follows the same rule as getSoftwareComponentRoot: every exception leaves the
			// result null.
			ApplicationRegistration registration = configurationService.getRegistration(componentName);
			context = registration.getContext();
		} catch (Exception ex) {
			// Ignore; the context stays null.
		}
		return context;
	}
    

	@Override
    public String getSelectedCacheManager() {
        return getProperty(CONFIG_SELECTED_CACHEMANAGER, "EHCache");
    }
	
	
	@Override
    public String getSPMQueryLabelMissingValue() {
        // The default is an empty string rather than null, so a missing key is returned as "".
        return getProperty(CONFIG_SPM_QUERYLABELMISSINGVALUE, "");
    }
	
    @Override
    public String getUpdateAlertsStatus() {
        return getProperty(CONFIG_UPDATE_ALERTS_STATUS);
    }

    @Override
    public String getDefaultDashboard() {
        return getProperty(CONFIG_DEFAULT_DASHBOARD);
    }

    @Override
    public String getMobileSupportedVersions(String deviceType) {
        // A per-device key is built here; for deviceType "iPad" this gives
        // "SupportedVersions.iPad", which is then looked up with the bid./mbid./bare order. A null
        // deviceType gives "SupportedVersions.null".
        String key = MCONFIG_SUPPORTED_VERSIONS + "." + deviceType;
        return getProperty(key, "1.0");
    }

    @Override
    public String getMobileSupportedDevices() {
        // The devices are a single semicolon-separated list; callers split it on ';'.
        return getProperty(MCONFIG_SUPPORTED_DEVICES, "blackberry;iPhone;iPad");
    }

    @Override
    public boolean isMobileDisableUpgradeInPlace() {
        // The key is passed with the "mbid." prefix already added, and it goes to
        // getBooleanProperty rather than the getProperty override in this class. Whether the other
        // prefixes are also tried depends on how the base class resolves keys.
        return getBooleanProperty(NAMESPACE2 + MCONFIG_DISABLE_UIP, false);
    }

    @Override
    public String getMobileCurrentVersion(String deviceType) {
        // The per-device key follows the same pattern, for example "CurrentVersion.iPhone".
        String key = MCONFIG_CURRENT_VERSIONS + "." + deviceType;
        return getProperty(key, "1.0");
    }

    @Override
    public boolean isMobileUpgradeNeeded(String deviceType) {
        // The base name already ends in ".blackberry", so the device type is appended after it.
        // For deviceType "iPad" this gives "UpgradeNeeded.blackberry.iPad".
        String key = MCONFIG_UPGRADE_NEEDED + "." + deviceType;
        return getBooleanProperty(key, false);
    }

    @Override
    public long getAlertExpirationInterval() {
        // The default of 86400000 ms is 24 hours, assuming the interval is in milliseconds like
        // the other long values here.
        return getLongProperty(CONFIG_ALERT_EXPIRATION_INTERVAL, DEFAULT_ALERT_EXPIRATION_INTERVAL);
    }

    @Override
    public int getMobileAuditRecordSaveIntervalSeconds() {
        return getIntProperty( MCONFIG_AUDIT_RECORD_SAVE_INTERVAL_SECONDS, DEFAULT_AUDIT_RECORD_SAVE_INTERVAL_SECONDS);
    }
    
    
	@Override
    public String getMigrationType() {
        return getProperty(CONFIG_MIGRATION_TYPE);
    }


	@Override
	public long getUserDataLatencyTolerance() {
		// The default is 300000, which is 5 minutes if read as milliseconds.
		return getLongProperty(CONFIG_USERDATA_LATENCY,
				DEFAULT_USERDATA_LATENCY);
	}


	@Override
	public long getConfigDataLatencyTolerance() {
		// The default is 1800000, which is 30 minutes if read as milliseconds.
		return getLongProperty(CONFIG_CONFIGDATA_LATENCY,
				DEFAULT_CONFIGDATA_LATENCY);
	}


	@Override
	public long getDataCacheUpdateFrequency() {
		// The default is 10000, which is 10 seconds if read as milliseconds.
		return getLongProperty(CONFIG_DATACACHE_UPDATE_FREQUENCY, DEFAULT_DATACACHE_UPDATE_FREQUENCY);
	}


}
