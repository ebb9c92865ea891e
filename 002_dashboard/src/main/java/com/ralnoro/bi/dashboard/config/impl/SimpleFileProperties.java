/*
 * Serves dashboard configuration settings from a java.util.Properties set handed in at
 * construction, through the getters that DashboardProperties declares. Apart from two component
 * methods that return null, each getter does one lookup: it names its key constant and calls the
 * inherited getProperty, getBooleanProperty, getIntProperty or getLongProperty helper, often with
 * a default argument. This class has no instance fields of its own, so it caches and changes
 * nothing, and the getters can be called in any order. A few mobile getters build their key at
 * call time by appending a dot and a device type to a prefix constant.
 */
package com.ralnoro.bi.dashboard.config.impl;

import com.ralnoro.bi.dashboard.config.DashboardProperties;

import java.util.Properties;

/**
 * This class implements the various properties of the Dashboard product with
 * the properties read from the standard Java properties file.
 */
public class SimpleFileProperties extends DashboardProperties {
    private static final long serialVersionUID = 1L;
    /**
     * Each key string below is used verbatim as a property name, and java.util.Properties keys are
     * case-sensitive, so editing any of these strings means existing configuration files no longer
     * supply that setting.
     */
    final private static String CONFIG_SYSTEM_FOLDER = "Config.System";
    final private static String CONFIG_PRODUCTS_FOLDER = "Config.Products";
    final private static String CONFIG_USERS_FOLDER = "Config.Users";
    final private static String CONFIG_EVENTGEN_FOLDER = "Config.EventGen.System";
    final private static String CONFIG_ROOT_URL_PORTAL = "Portal.root";
    final private static String CONFIG_RESOURCE_ROOT = "Resource.Root";
    final private static String CONFIG_DEFAULT_VIEW = "Default.View";
    final private static String CONFIG_XML_CHAR_ENCODING = "Xml.CharEncoding";
    final private static String CONFIG_DISPLAY_CHAR_ENCODING = "Display.CharEncoding";
    final private static String CONFIG_DEFAULT_FONT_FAMILY = "Default.Font.Family";
    final private static String CONFIG_DEFAULT_FONT_SIZE = "Default.Font.Size";
    final private static String CONFIG_DEFAULT_FONT_STYLE = "Default.Font.Style";
    final private static String CONFIG_DEFAULT_FONT_WEIGHT = "Default.Font.Weight";
    final private static String CONFIG_DEFAULT_THEME = "Default.Theme";
    final private static String CONFIG_REPOSITORY = "Repository";
    final private static String CONFIG_WEBDAV = "WebDav";
    /**
     * Keys in this group name configuration locations; their getters pass no default argument, so
     * what happens when a key is absent is left to the one-argument getProperty.
     */
    final private static String CONFIG_IDENTIFIERS_SYSTEM_LOCATION = "Identifiers.System.Location";
    final private static String CONFIG_MOBILE_SETTINGS_LOCATION = "Mobile.Settings.Location";
    final private static String CONFIG_MOBILE_PROPERTIES_LOCATION = "Mobile.Properties.Location";
    final private static String CONFIG_PROMPT_CONTENT_SYSTEM_LOCATION = "PromptContent.System.Location";
    final private static String CONFIG_DASHBOARD_DISPLAY_CONFIG_LOCATION = "Dashboard.Display.Config.Location";
    final private static String CONFIG_DASHBOARD_CONFIG_LOCATION = "Dashboard.Config.Location";
    final private static String CONFIG_DATA_SOURCE_DEFINITION_SYSTEM_LOCATION = "Data.Source.Definition.System.Location";
    final private static String CONFIG_EMAIL_TEMPLATE_CONFIG_SYSTEM_LOCATION = "Email.Template.Config.System.Location";
    final private static String CONFIG_INDICATOR_CONFIG_SYSTEM_LOCATION = "IndicatorConfig.System.Location";
    final private static String CONFIG_INDICATOR_DEFINITION_LOCATION = "Indicator.Definition.Location";
    final private static String CONFIG_INDICATOR_MODEL_CONFIG_LOCATION = "Indicator.Model.Config.Location";
    final private static String CONFIG_GTML_SYSTEM_LOCATION = "Gtml.System.Location";
    final private static String CONFIG_GTML_TEMPLATE_SYSTEM_LOCATION = "GtmlTemplate.System.Location";
    final private static String CONFIG_RANGE_DEFINITION_LOCATION = "Range.Definition.Location";
    final private static String CONFIG_GAUGE_DEFINITION_SYSTEM_LOCATION = "Gauge.Definition.System.Location";
    final private static String CONFIG_PDV_HANDLER_CONFIG_SYSTEM_LOCATION = "Pdv.Handler.Config.System.Location";
    final private static String CONFIG_VIEW_DEFINITION_SYSTEM_LOCATION = "Indicator.View.Definition.System.Location";
    final private static String CONFIG_RUNTIME_DEFINITION_SYSTEM_LOCATION = "Runtime.Definition.System.Location";
    final private static String CONFIG_DASHBOARD_TEMPLATE_SYSTEM_LOCATION = "Dashboard.Template.System.Location";
    final private static String CONFIG_CONTRIBUTOR_DEFINITION_SYSTEM_LOCATION = "Contributor.Definition.System.Location";
    final private static String CONFIG_EVENTGEN_WORK_SYSTEM_LOCATION = "EventGen.Work.System.Location";
    /**
     * The two trusted mid-tier keys are among the few location-style settings whose getters supply
     * a default argument.
     */
    final private static String CONFIG_MIDTIER_TRUSTED_URLS = "Midtier.Trusted.URLs";
    final private static String CONFIG_MIDTIER_TRUSTED_DOMAIN = "Midtier.Trusted.Domain";
    final private static String CONFIG_WORKSPACE_SERVER = "WorkspaceServer";
    final private static String CONFIG_WORKSPACE_SERVER_ID = "WorkspaceServerId";
    final private static String CONFIG_LOGICAL_WORKSPACE_SERVER = "Logical.WorkspaceServer";
    final private static String CONFIG_METADATA_ADMIN_GROUP = "Admin.Group";
    final private static String CONFIG_METADATA_ADMIN_ROLE = "Admin.Role";
    final private static String CONFIG_METADATA_USER_GROUP = "User.Group";
    final private static String CONFIG_METADATA_MOBILE_ADMIN_GROUP = "Mobile.Admin.Group";
    final private static String CONFIG_METADATA_LIMITED_USER_GROUP = "Limited.User.Group";
    /**
     * The keys from here on feed boolean, long and string tuning getters; the boolean and long
     * ones go through the typed helpers rather than plain getProperty.
     */
    final private static String CONFIG_OBJECT_SHADOW_TIME_TO_LIVE = "ObjectShadow.TimeToLive";
    final private static String CONFIG_BUILD_OBJECT_CACHE_ON_START = "Build.ObjectCache.OnStart";
    final private static String CONFIG_USE_SMART_CACHEUPDATER_FOR_MODELREQUEST = "Use.SmartCacheUpdater.For.ModelRequest";
    final private static String CONFIG_SECURITY_ENABLED = "Security.Enabled";
    final private static String CONFIG_ENFORCEPORTLETSECURITY = "Enforce.PortletSecurity";
    final private static String CONFIG_PORTLETSHOWMANAGELINK = "Portlet.Show.ManageLink";
    final private static String CONFIG_KEEPOBJECTQUERYRESULTSINSESSION = "Keep.ObjectQueryResults.In.Session";
    final private static String CONFIG_ALWAYSUSEFULLRECURSIVEOBJECTSEARCH = "Always.Use.FullRecursiveObjectSearch";
    final private static String CONFIG_LOCAL_SESSION_CACHE_SIZE = "LocalSessionContext.Cache.Size";
    final private static String CONFIG_APP_NAME_SAS_PORTAL = "Portal.Application.Name";
    final private static String CONFIG_APP_NAME_SAS_WRS = "WRS.Application.Name";
    final private static String CONFIG_APP_NAME_SAS_STORED_PROCESS = "Stp.Application.Name";
    /**
     * Unlike its neighbours, this key ends in a lowercase "name", and a properties file must match
     * that case exactly.
     */
    final private static String CONFIG_APP_NAME_SAS_LOGON = "Logon.Application.name";
    final private static String CONFIG_SELECTED_CACHEMANAGER = "Selected.CacheManager";
    final private static String CONFIG_SPM_QUERYLABELMISSINGVALUE = "SPM.Query.Label.MissingValue";
    final private static String CONFIG_MIGRATION_STATUS = "Migration.Status";
    final private static String CONFIG_DEFAULT_DASHBOARD = "Default.Dashboard";
    final private static String CONFIG_ALERT_EXPIRATION_INTERVAL = "Default.Alert.Expiration.Interval";

    /* SAS Mobile Configuration properties */
    final private static String CONFIG_MOB_BI_APP_UPDATE_URL = "MobileBiAppUpdateUrl";
    /**
     * Supported.Versions, Current.Version and Upgrade.Needed.blackberry are prefixes rather than
     * full keys: the device-type getters append "." and the device type before the lookup.
     */
    final private static String MCONFIG_SUPPORTED_VERSIONS = "Supported.Versions";
    final private static String MCONFIG_SUPPORTED_DEVICES = "Supported.Devices";
    final private static String MCONFIG_DISABLE_UIP = "Disable.UpgradeInPlace";
    final private static String MCONFIG_CURRENT_VERSIONS = "Current.Version";
    final private static String MCONFIG_UPGRADE_NEEDED = "Upgrade.Needed.blackberry";
    final private static String MCONFIG_AUDIT_RECORD_SAVE_INTERVAL_SECONDS = "AuditRecord.Save.Interval.Seconds";

    /**
     * Read only by getMigrationType; the "Migration.Status" key is read by getUpdateAlertsStatus
     * instead.
     */
    final private static String CONFIG_MIGRATION_TYPE = "Migration.Type";

    /**
     * These three keys are read as longs, with defaults taken from constants inherited from
     * DashboardProperties.
     */
    final private static String CONFIG_USERDATA_LATENCY = "UserData.LatencyTolerance";
    final private static String CONFIG_CONFIGDATA_LATENCY = "ConfigData.LatencyTolerance";
    final private static String CONFIG_DATACACHE_UPDATE_FREQUENCY = "DataCache.UpdateFrequency";

    /**
     * Create an instance of SimpleFileProperties from the input props.
     * @param props the properties to read the configuration from
     */
    public SimpleFileProperties( Properties props )
    {
        // All storage and parsing belong to the superclass; this constructor only forwards props,
        // and every getter reads through the inherited helpers.
        super( props );
    }

    @Override
    public String getMobileUpdateUrl()
    {
        // Unlike most keys here, "MobileBiAppUpdateUrl" has no dotted form, so the file entry must
        // use exactly that name.
        return getProperty(CONFIG_MOB_BI_APP_UPDATE_URL);
    }


    @Override
    public String getConfigSystemFolder()
    {
        // No default argument is passed, so an absent "Config.System" entry is handled however the
        // one-argument getProperty handles it.
        return getProperty(CONFIG_SYSTEM_FOLDER);
    }

    @Override
    public String getConfigProductsFolder()
    {
        return getProperty(CONFIG_PRODUCTS_FOLDER);
    }

    @Override
    public String getConfigUsersFolder()
    {
        return getProperty(CONFIG_USERS_FOLDER);
    }

    @Override
    public String getConfigEventGenSystemFolder()
    {
        return getProperty(CONFIG_EVENTGEN_FOLDER);
    }

    @Override
    public String getPortalRoot()
    {
        return getProperty(CONFIG_ROOT_URL_PORTAL);
    }

    @Override
    public String getResourceRoot()
    {
        return getProperty(CONFIG_RESOURCE_ROOT);
    }

    @Override
    public String getDefaultView()
    {
        // The default argument is the view name "SingleGaugeIndicatorView".
        return getProperty(CONFIG_DEFAULT_VIEW, "SingleGaugeIndicatorView");
    }

    @Override
    public String getXmlCharEncoding()
    {
        // The XML and display encodings each pass their own "UTF-8" default, so the two can be set
        // independently of each other.
        return getProperty(CONFIG_XML_CHAR_ENCODING, "UTF-8");
    }

    @Override
    public String getDisplayCharEncoding()
    {
        return getProperty(CONFIG_DISPLAY_CHAR_ENCODING, "UTF-8");
    }

    @Override
    public String getDefaultFontFamily()
    {
        // The four font getters pass no default argument, unlike getDefaultTheme, which passes
        // "default".
        return getProperty(CONFIG_DEFAULT_FONT_FAMILY);
    }

    @Override
    public String getDefaultFontSize()
    {
        return getProperty(CONFIG_DEFAULT_FONT_SIZE);
    }

    @Override
    public String getDefaultFontStyle()
    {
        return getProperty(CONFIG_DEFAULT_FONT_STYLE);
    }

    @Override
    public String getDefaultFontWeight()
    {
        return getProperty(CONFIG_DEFAULT_FONT_WEIGHT);
    }

    @Override
    public String getDefaultTheme()
    {
        return getProperty(CONFIG_DEFAULT_THEME, "default");
    }

    @Override
    public String getRepository()
    {
        // Passes "Foundation" as the default repository name; getWebDav likewise passes "WebDAV"
        // as its default.
        return getProperty(CONFIG_REPOSITORY, "Foundation");
    }

    @Override
    public String getWebDav()
    {
        return getProperty(CONFIG_WEBDAV, "WebDAV");
    }

    @Override
    public String getBIDIdentifiersLocation()
    {
        return getProperty(CONFIG_IDENTIFIERS_SYSTEM_LOCATION);
    }

    @Override
    public String getMobileSettingsLocation()
    {
        return getProperty(CONFIG_MOBILE_SETTINGS_LOCATION);
    }

    @Override
    public String getMobilePropertiesLocation()
    {
        return getProperty(CONFIG_MOBILE_PROPERTIES_LOCATION);
    }

    @Override
    public String getPromptContentSystemLocation()
    {
        return getProperty(CONFIG_PROMPT_CONTENT_SYSTEM_LOCATION);
    }

    @Override
    public String getDashboardDisplayConfigLocation()
    {
        return getProperty(CONFIG_DASHBOARD_DISPLAY_CONFIG_LOCATION);
    }

    @Override
    public String getDashboardConfigLocation()
    {
        return getProperty(CONFIG_DASHBOARD_CONFIG_LOCATION);
    }

    @Override
    public String getDataSourceDefinitionSystemLocation()
    {
        return getProperty(CONFIG_DATA_SOURCE_DEFINITION_SYSTEM_LOCATION);
    }

    @Override
    public String getEmailTemplateConfigSystemLocation()
    {
        return getProperty(CONFIG_EMAIL_TEMPLATE_CONFIG_SYSTEM_LOCATION);
    }

    @Override
    public String getIndicatorConfigSystemLocation()
    {
        return getProperty(CONFIG_INDICATOR_CONFIG_SYSTEM_LOCATION);
    }

    @Override
    public String getIndicatorDefinitionLocation()
    {
        return getProperty(CONFIG_INDICATOR_DEFINITION_LOCATION);
    }

    @Override
    public String getIndicatorModelConfigLocation()
    {
        return getProperty(CONFIG_INDICATOR_MODEL_CONFIG_LOCATION);
    }

    @Override
    public String getGtmlSystemLocation()
    {
        return getProperty(CONFIG_GTML_SYSTEM_LOCATION);
    }

    @Override
    public String getGtmlTemplateSystemLocation()
    {
        return getProperty(CONFIG_GTML_TEMPLATE_SYSTEM_LOCATION);
    }

    @Override
    public String getGaugeDefinitionSystemLocation()
    {
        return getProperty(CONFIG_GAUGE_DEFINITION_SYSTEM_LOCATION);
    }

    @Override
    public String getPdvHandlerConfigSystemLocation()
    {
        return getProperty(CONFIG_PDV_HANDLER_CONFIG_SYSTEM_LOCATION);
    }

    @Override
    public String getIndicatorViewDefinitionSystemLocation()
    {
        return getProperty(CONFIG_VIEW_DEFINITION_SYSTEM_LOCATION);
    }

    @Override
    public String getRangeDefinitionLocation()
    {
        return getProperty(CONFIG_RANGE_DEFINITION_LOCATION);
    }

    @Override
    public String getRuntimeDefinitionSystemLocation()
    {
        return getProperty(CONFIG_RUNTIME_DEFINITION_SYSTEM_LOCATION);
    }

    @Override
    public String getDashboardTemplateSystemLocation()
    {
        return getProperty(CONFIG_DASHBOARD_TEMPLATE_SYSTEM_LOCATION);
    }

    @Override
    public String getContributorDefinitionSystemLocation()
    {
        return getProperty(CONFIG_CONTRIBUTOR_DEFINITION_SYSTEM_LOCATION);
    }

    @Override
    public String getEventGenWorkSystemLocation()
    {
        return getProperty(CONFIG_EVENTGEN_WORK_SYSTEM_LOCATION);
    }

    @Override
    public String getMidTierTrustedURLs()
    {
        // The default is a single host:port string; any splitting into a list of URLs is left to
        // callers.
        return getProperty(CONFIG_MIDTIER_TRUSTED_URLS, "localhost:8080");
    }

    @Override
    public String getMidTierTrustedDomain()
    {
        return getProperty(CONFIG_MIDTIER_TRUSTED_DOMAIN, "MidtierInternal");
    }

    @Override
    public String getWorkspaceServerName()
    {
        return getProperty(CONFIG_WORKSPACE_SERVER);
    }

    @Override
    public String getWorkspaceServerId()
    {
        return getProperty(CONFIG_WORKSPACE_SERVER_ID);
    }

    @Override
    public String getLogicalWorkspaceServerName()
    {
        return getProperty(CONFIG_LOGICAL_WORKSPACE_SERVER);
    }

    @Override
    public String getMetadataAdminGroup()
    {
        return getProperty(CONFIG_METADATA_ADMIN_GROUP);
    }

    @Override
    public String getMetadataAdminRole()
    {
        return getProperty(CONFIG_METADATA_ADMIN_ROLE);
    }

    @Override
    public String getMetadataUserGroup()
    {
        return getProperty(CONFIG_METADATA_USER_GROUP);
    }

    @Override
    public String getMetadataMobileAdminGroup()
    {
        // Of the group and role getters, only this one passes a default argument; the admin, user
        // and limited-user lookups pass none.
        return getProperty(CONFIG_METADATA_MOBILE_ADMIN_GROUP, "SASAdministrators");
    }

    @Override
    public String getMetadataLimitedUserGroup()
    {
        return getProperty(CONFIG_METADATA_LIMITED_USER_GROUP);
    }

    @Override
    public long getObjectShadowTimeToLive()
    {
        // The default is a constant inherited from DashboardProperties; no unit conversion happens
        // here, so callers get the long exactly as the helper returns it.
        return getLongProperty(CONFIG_OBJECT_SHADOW_TIME_TO_LIVE, DEFAULT_OBJECT_SHADOW_TIME_TO_LIVE);
    }

    @Override
    public boolean getBuildObjectCacheOnStart()
    {
        // Passes true as the default, so building the object cache at startup is the fallback
        // setting.
        return getBooleanProperty(CONFIG_BUILD_OBJECT_CACHE_ON_START, true);
    }

    @Override
    public boolean useSmartCacheUpdaterForModelRequest()
    {
        return getBooleanProperty(CONFIG_USE_SMART_CACHEUPDATER_FOR_MODELREQUEST, false);
    }

    @Override
    public boolean isSecurityEnabled()
    {
        // Security passes true as its default argument, as does portlet security enforcement
        // below.
        return getBooleanProperty(CONFIG_SECURITY_ENABLED, true);
    }

    @Override
    public boolean isEnforcePortletSecurity()
    {
        return getBooleanProperty(CONFIG_ENFORCEPORTLETSECURITY, true);
    }

    @Override
    public boolean isPortletShowManageLink()
    {
        // The remaining portlet and session flags in this block pass false as their default
        // argument.
        return getBooleanProperty(CONFIG_PORTLETSHOWMANAGELINK, false);
    }

    @Override
    public boolean isKeepObjectQueryResultsInSession()
    {
        return getBooleanProperty(CONFIG_KEEPOBJECTQUERYRESULTSINSESSION, false);
    }

    @Override
    public boolean isAlwaysUseFullRecursiveObjectSearch()
    {
        return getBooleanProperty(CONFIG_ALWAYSUSEFULLRECURSIVEOBJECTSEARCH, false);
    }

    @Override
    public String getLocalSessionContextCacheSize()
    {
        // The cache size is returned as text, with the default "400" also given as a string, so
        // callers must convert it to a number themselves.
        return getProperty(CONFIG_LOCAL_SESSION_CACHE_SIZE, "400");
    }

    @Override
    public String getSASPortalApplicationName()
    {
        // Each of the four application-name getters passes its own fixed application name as the
        // default argument.
        return getProperty(CONFIG_APP_NAME_SAS_PORTAL, "Information Delivery Portal 4.3");
    }

    @Override
    public String getSASWRSApplicationName()
    {
        return getProperty(CONFIG_APP_NAME_SAS_WRS, "Web Report Studio 4.3");
    }

    @Override
    public String getSASStoredProcessApplicationName()
    {
        return getProperty(CONFIG_APP_NAME_SAS_STORED_PROCESS, "Stored Process Web App 9.3");
    }

    @Override
    public String getSASLogonApplicationName()
    {
        return getProperty(CONFIG_APP_NAME_SAS_LOGON, "Logon Manager 9.3");
    }

    @Override
    public String getSoftwareComponentRoot(String componentName)
    {
        // Returns null for every componentName, including null; the argument is never read, so
        // callers must handle a null root.
        return null;
    }

    @Override
    public String getSoftwareComponentContext(String componentName)
    {
        // Like getSoftwareComponentRoot, this ignores componentName and always returns null.
        return null;
    }

    @Override
    public String getSelectedCacheManager()
    {
        // The cache manager name falls back to a fixed default name through the default argument.
        return getProperty(CONFIG_SELECTED_CACHEMANAGER, "EHCache");
    }

    @Override
    public String getSPMQueryLabelMissingValue()
    {
        // The default argument here is an empty string rather than a label.
        return getProperty(CONFIG_SPM_QUERYLABELMISSINGVALUE, "");
    }

    @Override
    public String getUpdateAlertsStatus()
    {
        // Reads the "Migration.Status" key, not a key named after alerts.
        return getProperty(CONFIG_MIGRATION_STATUS);
    }

    @Override
    public String getDefaultDashboard()
    {
        return getProperty(CONFIG_DEFAULT_DASHBOARD);
    }

    @Override
    public long getAlertExpirationInterval()
    {
        // Uses the long helper with a default constant inherited from DashboardProperties.
        return getLongProperty(CONFIG_ALERT_EXPIRATION_INTERVAL, DEFAULT_ALERT_EXPIRATION_INTERVAL);
    }

    @Override
    public String getMobileSupportedVersions(String deviceType)
    {
        // The key is the prefix, a dot and the device type; for deviceType "tablet" it is
        // "Supported.Versions.tablet", and a null deviceType gives "Supported.Versions.null"
        // through Java string concatenation.
        String key = MCONFIG_SUPPORTED_VERSIONS +"." + deviceType;
        // Every device type shares the same default argument, "1.0".
        return getProperty(key,"1.0");
    }

    @Override
    public String getMobileSupportedDevices()
    {
        // The default is one semicolon-separated string of three device names; splitting it is up
        // to callers.
        return getProperty(MCONFIG_SUPPORTED_DEVICES, "blackberry;iPhone;iPad");
    }

    @Override
    public boolean isMobileDisableUpgradeInPlace()
    {
        // Passes false as the default for disabling upgrade in place.
        return getBooleanProperty(MCONFIG_DISABLE_UIP, false);
    }

    @Override
    public String getMobileCurrentVersion(String deviceType)
    {
        // For deviceType "tablet" the lookup key is "Current.Version.tablet", with "1.0" as the
        // default argument.
        String key = MCONFIG_CURRENT_VERSIONS +"."+deviceType;
        return getProperty(key, "1.0");
    }

    @Override
    public boolean isMobileUpgradeNeeded(String deviceType)
    {
        // The prefix already contains "blackberry", so for deviceType "tablet" the key becomes
        // "Upgrade.Needed.blackberry.tablet"; the default argument is false.
        String key = MCONFIG_UPGRADE_NEEDED +"."+deviceType;
        return getBooleanProperty(key, false);
    }

    @Override
    public int getMobileAuditRecordSaveIntervalSeconds()
    {
        // This is the only setting read through getIntProperty; its default is an inherited
        // constant.
        return getIntProperty(MCONFIG_AUDIT_RECORD_SAVE_INTERVAL_SECONDS, DEFAULT_AUDIT_RECORD_SAVE_INTERVAL_SECONDS);
    }

    @Override
    public String getMigrationType()
    {
        // Returns the raw string; any checking of the migration type value is left to callers.
        return getProperty(CONFIG_MIGRATION_TYPE);
    }

    @Override
    public long getUserDataLatencyTolerance()
    {
        // The user-data latency tolerance, config-data latency tolerance and data-cache update
        // frequency are each read as a long with their own inherited default constant; no unit is
        // applied here.
        return getLongProperty(CONFIG_USERDATA_LATENCY, DEFAULT_USERDATA_LATENCY);
    }

    @Override
    public long getConfigDataLatencyTolerance()
    {
        // Uses a key separate from the user-data one, so the two latency tolerances can be set
        // independently.
        return getLongProperty(CONFIG_CONFIGDATA_LATENCY, DEFAULT_CONFIGDATA_LATENCY);
    }

    @Override
    public long getDataCacheUpdateFrequency()
    {
        // Any interpretation of this frequency value as a time unit is left to callers.
        return getLongProperty(CONFIG_DATACACHE_UPDATE_FREQUENCY, DEFAULT_DATACACHE_UPDATE_FREQUENCY);
    }
}
