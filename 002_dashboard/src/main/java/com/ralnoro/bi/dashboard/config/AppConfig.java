package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.common.CommonManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.MobileProperties;
import com.ralnoro.bi.dashboard.common.MobileSettings;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * This class reads, caches and provides SAS application configuration items for
 * this web application.
 */
public class AppConfig implements AppConfigInterface {

  private static Logger logger = Logger.getLogger(AppConfig.class);

  /**
   * Set by the constructor or lazily from the Spring bean "dashboardAppConfig" in getInstance().
   */
  private static AppConfig singleton = null;

  private static final String CONFIG_APPLICATION_NAME = "application-name";

  private AppConfigReader appConfigReader = null;

  // the servlet context
  private ServletContext servletContext;

  // the values Java properties file for the application
  private DashboardProperties props;

  // the fully qualified application name:
  //   {application}
  private String appName = null;

  // the deployed {application}/WEB-INF location
  private String pathWebInf = null;

  /**
   * indicates whether the application configuration properties have been read
   */
  private boolean hasReadACP = false;

  /**
   * indicates whether there are configuration properties errors
   */
  private boolean isErrorInProps = false;

  // the dumped properties for the application
  private String dumpedProperties = null;

  // the configuration content system file folder location
  private String configSystemFolder = null;

  // the configuration content products file folder location
  private String configProductsFolder = null;

  // the configuration content users file folder location
  private String configUsersFolder = null;

  // the configuration events generated file location
  private String configEventGenSystemFolder = null;

  /**
   * the default SAS portal context root
   */
  private String portalRoot = null;

  /**
   * the default resource context root
   */
  private String resourceRoot = null;

  // the default view
  private String defaultView = null;

  // the xml character encoding type
  private String xmlCharEncoding;

  // the display character encoding type
  private String displayCharEncoding;

  private String defaultFontFamily = null;

  private String defaultFontSize = null;

  private String defaultFontStyle = null;

  private String defaultFontWeight = null;

  private String defaultTheme = null;

  /**
   * the SAS metadata repository identifier
   */
  private String repository = null;

  /**
   * indicates whether the configured repository value has been checked against the metadata server
   */
  private boolean isRepositoryChecked = false;

  /**
   * the name used to identify the WebDav space
   */
  private String webdav = null;

  /**
   * the BID identifiers files folder
   */
  private String bidIdentifiersLocation = null;

  /**
   * the mobile application settings folder
   */
  private String mobileSettingsLocation = null;

  /**
   * the mobile application properties folder
   */
  private String mobilePropertiesLocation = null;

  /**
   * the prompt content file folder location
   */
  private String promptContentLocation = null;

  /**
   * the dashboard display config file folder location
   */
  private String dashboardDisplayConfigLocation = null;

  /**
   * the dashboard config file folder location
   */
  private String dashboardConfigLocation = null;

  /**
   * the data source definition file folder location
   */
  private String dataSourceDefinitionLocation = null;

  /**
   * the email template file folder location
   */
  private String emailTemplateConfigLocation = null;

  /**
   * the indicator config file folder location
   */
  private String indicatorConfigLocation = null;

  /**
   * the indicator definition file folder location
   */
  private String indicatorDefinitionLocation = null;

  /**
   * the indicator model config file folder location
   */
  private String indicatorModelConfigLocation = null;

  /**
   * the range definition file folder location
   */
  private String rangeDefinitionLocation = null;
  
  /**
   * the gauge definition file location
   */
  private String gaugeDefinitionLocation = null;
  
  /**
   * the pdv handler config location
   */
  private String pdvHandlerConfigLocation = null;

  /**
   * the indicator view definition location
   */
  private String viewDefinitionLocation = null;

  /**
   * the gtml file folder location
   */
  private String gtmlLocation = null;

  /**
   * the gtml template definition file folder location
   */
  private String gtmlTemplateLocation = null;

  /**
   * the runtime definition file folder location
   */
  private String runtimeDefinitionLocation = null;

  /**
   * the dashboard template definition file folder location
   */
  private String dashboardTemplateLocation = null;

  /**
   * the contributor definition file folder location
   */
  private String contributorDefinitionLocation = null;

  /**
   * the work system location for event generation
   */
  private String eventGenWorkSystemLocation = null;

  /**
   * Mid-tier trusted URLs
   */
  private String midTierTrustedURLs = null;

  /**
   * Mid-tier trusted domain
   */
  private String midTierTrustedDomain = null;

  /**
   * workspace server name
   */
  private String workspaceServerName = null;

  /**
   * workspace server id
   */
  private String workspaceServerId = null;

  /**
   * workspace server host
   */
  private String workspaceServerHost = null;

  /**
   * workspace server port
   */
  private int workspaceServerPort;

  /**
   * metadata admin group
   */
  private String metadataAdminGroup;

  /**
   * metadata mobile admin group
   */
  private String metadataMobileAdminGroup;

  /**
   * metadata admin role
   */
  private String metadataAdminRole;

  /**
   * metadata user group
   */
  private String metadataUserGroup;

  /**
   * metadata limited user group
   */
  private String metadataLimitedUserGroup;

  /**
   * the object cache shadow time to live
   */
  private long objectShadowTimeToLive;
  
  /**
   * build the object cache on start yes/no
   */
  private boolean buildObjectCacheOnStart;
  
  /**
   * use smart cache updater for model requests yes/no
   */
  private boolean useSmartCacheUpdaterForModelRequest;

  /**
   * security enabled
   */
  private boolean securityEnabled;

  /**
   * always enforce portlet permissions
   */
  private boolean enforcePortletSecurity;

  /**
   * show portlet manage link
   */
  private boolean portletShowManageLink;

  /**
   * keep object query results in session
   */
  private boolean keepObjectQueryResultsInSession;
  
  /**
   * Always use full recursive object search
   */
  private boolean alwaysUseFullRecursiveObjectSearch;
  
  /**
   * local session context cache size
   */
  private String localSessionContextCacheSize = null;

  /**
   * the SAS BI Dashboard application name
   */
  private String sasBIDashboardApplicationName;

  /**
   * the SAS BI Dashboard application root - context
   */
  private String sasBIDashboardRoot = null;

  /**
   * the SAS BI Dashboard application version
   */
  private String sasBIDashboardVersion = null;

  /**
   * the SAS Web Portal application name
   */
  private String sasPortalApplicationName;

  /**
   * the SAS Web Portal application root - context
   */
  private String sasPortalRoot = null;

  /**
   * the SAS Web Report Studio application name
   */
  private String sasWRSApplicationName;

  /**
   * the SAS Web Report Studio application root - context
   */
  private String sasWRSRoot = null;

  /**
   * the SAS Stored Process application name
   */
  private String sasStoredProcessApplicationName;

  /**
   * the SAS Stored Process application root - context
   */
  private String sasStoredProcessRoot = null;

  /**
   * the SAS Logon application name
   */
  private String sasLogonApplicationName;

  /**
   * the SAS Logon application root - context
   */
  private String sasLogonRoot = null;

  /**
   * selected cache manager
   */
  private String selectedCacheManager;

  /**
   * SPM query label missing value
   */
  private String spmQueryLabelMissingValue;

  /**
   * update alerts status
   */
  private String updateAlertsStatus;

  /**
   * default dashboard
   */
  private String defaultDashboard;

  /**
   * admin UserContext
   */
  private UserContextInterface adminUC;

  /**
   * metadata server
   */
  private String metaserver = "METASERVER";

  /**
   * These stay null until readAppConfigProperties reads non-empty properties. The device getters
   * throw NullPointerException before that.
   */
  private HashMap<String, String> deviceVersions;
  private HashMap<String, String> currentVersion;
  private HashMap<String, Boolean> upgradeNeeded;

  /**
   * Mobile application settings mapping
   */
  private Map<String, String> mobileAppSettings = new HashMap<String, String>();

  /**
   * Mobile application properties mapping
   */
  private Map<String, String> mobileAppProperties = new HashMap<String, String>();

  /**
   * This flag has package visibility and is read and written without synchronization.
   */
  boolean isMobileAppSettingsAndPropertiesInitialized = false;

  /**
   * the alert expiration interval
   */
  private long alertExpirationInterval;

  /**
   * Time interval for the Mobile auditing thread to persists the accumulated audit record into database
   */
  private int mobileAuditRecordSaveIntervalSeconds;

  /**
   * Mobile update URL property.
   */
  private String mobileUpdateUrl;

  /**
   * Disables mobile upgrade in place
   */
  private boolean mobileDisableUpgradeInPlace;

  /**
   * Global switch used to manage the migration/upgrade flow
   */
  private String migrationType;

  /**
   * Platform key for the default Mobile application settings and properties
   */
  private static final String MOBILE_DEFAULT_PLATFORM = "common";
  
  /**
   * User (role) data latency tolerance
   */
  private long userDataLatencyTolerance;
  
  /**
   * Configuration data latency tolerance
   */
  private long configDataLatencyTolerance;
  
  /**
   * Cache update frequency
   */
  private long dataCacheUpdateFrequency;


  /**
   * Constructor method that assigns this object as the singleton.
   */
  public AppConfig() {
    // Each construction replaces the static singleton. The last AppConfig built wins, even one
    // that getInstance() did not look up.
    singleton = this;
  }

  /**
   * setAppConfigReader ( appConfigReader ) - sets the application configuration reader utility
   *
   * @param appConfigReader the class loader reader instance
   */
  public void setAppConfigReader ( AppConfigReader appConfigReader ) {
    this.appConfigReader = appConfigReader;
  }

  /**
   * setAdminUC ( UserContext ) - sets the admin UserContext object
   *
   * @param auc the admin UserContext
   */
  public void setAdminUC ( UserContextInterface auc ) {
    this.adminUC = auc;

    // tell the context we are running in admin mode
    try {
      // Any failure to enter local admin mode is ignored. The context is still stored and used for
      // later server and repository lookups.
      adminUC.enableLocalAdminMode ( "DefaultAuth" );
    }
    catch ( Exception e ) {
      // ignore
    }
  }

  /**
   * getApplicationName () - returns the fully qualified application name.
   *
   * @return the application name
   */
  public String getApplicationName () {
    return appName;
  }

  /**
   * getPathToWEBINF () - returns the deployed path location to the /WEB-INF folder
   */
  public String getPathToWEBINF () {
    return pathWebInf;
  }

  /**
   * getRealPath (partialPath) - returns the fully qualified path, bases on the partialPath value and the deployed web
   * application root
   *
   * @param partialPath the path to append to the end of the deployed web application root location
   * @return the real path to the resource
   */
  public String getRealPath ( String partialPath ) {
    return servletContext.getRealPath ( partialPath );
  }

  /**
   * hasReadAppConfigProperties () - returns if or if not the application configuration properties have been read from
   * the properties file
   *
   * @return true when the application configuration properties have been read and false when not read
   */
  public boolean hasReadAppConfigProperties () {
    return hasReadACP;
  }

  /**
   * isErrorInProperties () - returns if or if not there are properties errors
   *
   * @return true when there are property errors and false for no property errors
   */
  public boolean isErrorInProperties () {
    return this.isErrorInProps;
  }

  /**
   * readAppConfigProperties (servletContext) - read the application configuration properties
   *
   * @param servletContext the servlet context for this application
   * @throws AppConfigException is thrown on failure
   */
  public void readAppConfigProperties ( ServletContext servletContext ) throws AppConfigException {
    this.servletContext = servletContext;

    // read in deployed web application properties specified
    this.appName = servletContext.getInitParameter ( CONFIG_APPLICATION_NAME );
    // This is null when the container cannot map the path to the file system, for example with an
    // unexpanded archive.
    this.pathWebInf = this.servletContext.getRealPath ( "/WEB-INF" );

    // The servlet context, application name and WEB-INF path are stored before this check, so they
    // remain set even when the reader is missing.
    if ( appConfigReader == null ) {
      throw new AppConfigException ( "FATAL ERROR - AppConfigReader is not properly configured." );
    }

    this.props = appConfigReader.readProperties ( this.appName );
    StringBuffer errors = new StringBuffer ();
    // This is set as soon as the reader returns, so it stays true even when the properties turn
    // out empty or invalid and an exception follows.
    this.hasReadACP = true;

    // An empty or missing properties set skips every assignment below. Only the metadata server
    // lookup still runs.
    if ( props == null || props.isEmpty () ) {
      errors.append ( "\nERROR AppConfig - no application properties found." );
      isErrorInProps = true;
    }
    else {
      this.dumpedProperties = props.dumpProperties ();
      this.configSystemFolder = props.getConfigSystemFolder ();
      this.configProductsFolder = props.getConfigProductsFolder ();
      this.configUsersFolder = props.getConfigUsersFolder ();
      this.configEventGenSystemFolder = props.getConfigEventGenSystemFolder ();
      this.portalRoot = props.getPortalRoot ();
      this.resourceRoot = props.getResourceRoot ();
      this.defaultView = props.getDefaultView ();
      this.xmlCharEncoding = props.getXmlCharEncoding ();
      this.displayCharEncoding = props.getDisplayCharEncoding ();
      this.defaultFontFamily = props.getDefaultFontFamily ();
      this.defaultFontSize = props.getDefaultFontSize ();
      this.defaultFontStyle = props.getDefaultFontStyle ();
      this.defaultFontWeight = props.getDefaultFontWeight ();
      this.defaultTheme = props.getDefaultTheme ();
      this.repository = props.getRepository ();
      this.webdav = props.getWebDav ();
      this.bidIdentifiersLocation = props.getBIDIdentifiersLocation ();
      this.mobileSettingsLocation = props.getMobileSettingsLocation ();
      this.mobilePropertiesLocation = props.getMobilePropertiesLocation ();
      this.promptContentLocation = props.getPromptContentSystemLocation ();
      this.dashboardDisplayConfigLocation = props.getDashboardDisplayConfigLocation ();
      this.dashboardConfigLocation = props.getDashboardConfigLocation ();
      this.dataSourceDefinitionLocation = props.getDataSourceDefinitionSystemLocation ();
      this.emailTemplateConfigLocation = props.getEmailTemplateConfigSystemLocation ();
      this.indicatorConfigLocation = props.getIndicatorConfigSystemLocation ();
      this.indicatorDefinitionLocation = props.getIndicatorDefinitionLocation ();
      this.indicatorModelConfigLocation = props.getIndicatorModelConfigLocation ();
      this.rangeDefinitionLocation = props.getRangeDefinitionLocation ();
      this.gaugeDefinitionLocation = props.getGaugeDefinitionSystemLocation ();
      this.pdvHandlerConfigLocation = props.getPdvHandlerConfigSystemLocation ();
      this.viewDefinitionLocation = props.getIndicatorViewDefinitionSystemLocation ();
      this.gtmlLocation = props.getGtmlSystemLocation ();
      this.gtmlTemplateLocation = props.getGtmlTemplateSystemLocation ();
      this.runtimeDefinitionLocation = props.getRuntimeDefinitionSystemLocation ();
      this.dashboardTemplateLocation = props.getDashboardTemplateSystemLocation ();
      this.contributorDefinitionLocation = props.getContributorDefinitionSystemLocation ();
      this.eventGenWorkSystemLocation = props.getEventGenWorkSystemLocation ();
      this.midTierTrustedURLs = props.getMidTierTrustedURLs ();
      this.midTierTrustedDomain = props.getMidTierTrustedDomain ();
      this.workspaceServerName = props.getWorkspaceServerName ();
      this.workspaceServerId = props.getWorkspaceServerId ();
      this.metadataAdminGroup = props.getMetadataAdminGroup ();
      this.metadataMobileAdminGroup = props.getMetadataMobileAdminGroup ();
      this.metadataAdminRole = props.getMetadataAdminRole ();
      this.metadataUserGroup = props.getMetadataUserGroup ();
      this.metadataLimitedUserGroup = props.getMetadataLimitedUserGroup ();
      this.objectShadowTimeToLive = props.getObjectShadowTimeToLive ();
      this.buildObjectCacheOnStart = props.getBuildObjectCacheOnStart ();
      this.useSmartCacheUpdaterForModelRequest = props.useSmartCacheUpdaterForModelRequest ();
      this.securityEnabled = props.isSecurityEnabled ();
      this.enforcePortletSecurity = props.isEnforcePortletSecurity ();
      this.portletShowManageLink = props.isPortletShowManageLink ();
      this.keepObjectQueryResultsInSession = props.isKeepObjectQueryResultsInSession ();
      this.alwaysUseFullRecursiveObjectSearch = props.isAlwaysUseFullRecursiveObjectSearch ();
      this.localSessionContextCacheSize = props.getLocalSessionContextCacheSize();
      // The dashboard's own name is the servlet init parameter, not a property. Its root loses a
      // trailing "/", as its users append "/pdv?", "/logoff?" and the like.
      this.sasBIDashboardApplicationName = this.appName;
      this.sasBIDashboardRoot = appConfigReader.getApplicationRoot ( this.sasBIDashboardApplicationName );
      if ( this.sasBIDashboardRoot != null && this.sasBIDashboardRoot.endsWith ( "/" ) ) {
        this.sasBIDashboardRoot = this.sasBIDashboardRoot.substring ( 0, this.sasBIDashboardRoot.length () - 1 );
      }
      this.sasBIDashboardVersion = appConfigReader.getApplicationVersion ( this.sasBIDashboardApplicationName );

      this.sasPortalApplicationName = props.getSASPortalApplicationName ();
      if ( this.sasPortalApplicationName != null ) {
        this.sasPortalRoot = appConfigReader.getApplicationRoot ( this.sasPortalApplicationName );
        // A trailing "/" is guaranteed so callers can append relative paths. For example,
        // "/SASPortal" becomes "/SASPortal/". A null name or null root leaves the root null.
        if ( this.sasPortalRoot != null && !this.sasPortalRoot.endsWith ( "/" ) ) {
          this.sasPortalRoot = this.sasPortalRoot + "/";
        }
      }

      this.sasWRSApplicationName = props.getSASWRSApplicationName ();
      if ( this.sasWRSApplicationName != null ) {
        this.sasWRSRoot = appConfigReader.getApplicationRoot ( this.sasWRSApplicationName );
        if ( this.sasWRSRoot != null && !this.sasWRSRoot.endsWith ( "/" ) ) {
          this.sasWRSRoot = this.sasWRSRoot + "/";
        }
      }

      this.sasStoredProcessApplicationName = props.getSASStoredProcessApplicationName ();
      if ( this.sasStoredProcessApplicationName != null ) {
        this.sasStoredProcessRoot = appConfigReader.getApplicationRoot ( this.sasStoredProcessApplicationName );
        if ( this.sasStoredProcessRoot != null && !this.sasStoredProcessRoot.endsWith ( "/" ) ) {
          this.sasStoredProcessRoot = this.sasStoredProcessRoot + "/";
        }
      }

      this.sasLogonApplicationName = props.getSASLogonApplicationName ();
      if ( this.sasLogonApplicationName != null ) {
        this.sasLogonRoot = appConfigReader.getApplicationRoot ( this.sasLogonApplicationName );
        if ( this.sasLogonRoot != null && !this.sasLogonRoot.endsWith ( "/" ) ) {
          this.sasLogonRoot = this.sasLogonRoot + "/";
        }
      }

      // get the logical workspace server name
      String logicalWSName = props.getLogicalWorkspaceServerName ();
      if ( logicalWSName == null || logicalWSName.length () == 0 ) {
        errors.append ( "\nERROR AppConfig - no Logical.WorkspaceServer property found." );
        this.isErrorInProps = true;
      }
      else {
        // get the workspace server properties (ie. host, port)
        Properties wsProps = appConfigReader.getWorkspaceServerProperties ( this.adminUC, this.repository, logicalWSName );

        // host
        if ( wsProps.containsKey ( "host" ) ) {
          this.workspaceServerHost = wsProps.getProperty ( "host" );
        }
        else {
          errors.append ( "\nERROR AppConfig - cannot find Logical.WorkspaceServer host value." );
          this.isErrorInProps = true;
        }

        // port
        if ( wsProps.containsKey ( "port" ) ) {
          // parseInt throws NumberFormatException on a non-numeric port. That escapes this method
          // without collecting the other errors.
          this.workspaceServerPort = Integer.parseInt ( wsProps.getProperty ( "port" ) );
        }
        else {
          errors.append ( "\nERROR AppConfig - cannot find Logical.WorkspaceServer port value." );
          this.isErrorInProps = true;
        }
      }

      this.selectedCacheManager = props.getSelectedCacheManager ();
      this.spmQueryLabelMissingValue = props.getSPMQueryLabelMissingValue ();
      this.updateAlertsStatus = props.getUpdateAlertsStatus ();
      this.defaultDashboard = props.getDefaultDashboard ();
      String supportedDevices = props.getMobileSupportedDevices();
      // getMobileSupportedDevices() must not return null, or split throws. Example: "ios;android"
      // gives the keys "ios" and "android". An empty string yields one key "", which is still
      // looked up in the three maps below.
      String[] devices = supportedDevices.split("[;]");
      deviceVersions = new HashMap<>();
      currentVersion = new HashMap<>();
      upgradeNeeded = new HashMap<>();      
      // The three per-device maps share one key set. A device not listed here gets null from the
      // version getters and false from isMobileUpgradeNeeded.
      for(String device: devices)
      {
      	String versions = props.getMobileSupportedVersions(device);
      	deviceVersions.put(device, versions);
      	currentVersion.put(device, props.getMobileCurrentVersion (device));
      	upgradeNeeded.put(device,  props.isMobileUpgradeNeeded (device)); 
      }
      this.alertExpirationInterval = props.getAlertExpirationInterval ();
      this.mobileAuditRecordSaveIntervalSeconds = props.getMobileAuditRecordSaveIntervalSeconds ();
      this.mobileUpdateUrl = props.getMobileUpdateUrl ();
      this.mobileDisableUpgradeInPlace = props.isMobileDisableUpgradeInPlace ();
      this.migrationType = props.getMigrationType ();
      this.userDataLatencyTolerance = props.getUserDataLatencyTolerance();
      this.configDataLatencyTolerance = props.getConfigDataLatencyTolerance();
      this.dataCacheUpdateFrequency = props.getDataCacheUpdateFrequency();     
    }




    // locate the metadata server
    try {
      // adminUC must be set before this method runs. Without it, the NullPointerException is
      // swallowed here and the default "METASERVER" name stays.
      List<?> servers = this.adminUC.getServers ();
      if ( servers != null ) {
        for ( Object server : servers ) {
          if ( server instanceof MetadataServerInterface ) {
            this.metaserver = ( ( MetadataServerInterface ) server ).getName ();
            break;
          }
        }
      }
    }
    catch ( Exception e ) {
      // use the default metaserver name
    }

    // All property problems are collected first and reported in one exception. The fields read
    // before the failure stay populated and hasReadACP is already true.
    if ( isErrorInProps ) {
      throw new AppConfigException ( errors.toString () );
    }
  }

  /**
   * initialize mobile application settings and properties
   */
  public void initializeMobileAppSettingsAndProperties () {
    DashboardContext ctx = null;
    List<String> platformIds = new ArrayList<String>();
    try
    {
      DashboardServices ds = ( DashboardServices ) SpringApplicationContext.getBean ( "dashboardServices" );
      ctx = ds.getUnrestrictedDashboardContext ();
      
      //get a list of runtime platform ids
      RuntimeManager runtimeManager = (RuntimeManager) SpringApplicationContext.getBean("runtimeManager");
      // This fetches the unrestricted context a second time instead of reusing ctx.
      List<RuntimeDefinition> rtds = runtimeManager.getRuntimes(ds.getUnrestrictedDashboardContext());
      for(RuntimeDefinition rtd: rtds)
      {
    	platformIds.add(rtd.getId());
      }
   }
    catch ( ContextCreationException e ) {
      logger.error ( "Error in processing mobile propeties and configs data.", e );
    }

    // When no runtimes exist, or context creation failed, nothing is loaded, not even the common
    // settings.
    if(platformIds.size() == 0){
      return;
    }
    
    CommonManager commonManager = ( CommonManager ) SpringApplicationContext.getBean ( "commonManager" );
    // The CommonManager loads are expected to fill the maps through the add callbacks. The common
    // entries load first, then one settings and one properties entry per platform id.
    commonManager.getMobileSetings ( ctx, ObjectLocation.fromPath ( "application_settings" ) );
    commonManager.getMobileProperties ( ctx, ObjectLocation.fromPath ( "application_system" ) );
    for(String platformId: platformIds){
      commonManager.getMobileSetings ( ctx, ObjectLocation.fromPath ( platformId + "_application_settings" ) );
      commonManager.getMobileProperties ( ctx, ObjectLocation.fromPath ( platformId + "_application_system" ) );
    }
    logger.info ( "Mobile configuration settings and properties have been initialized." );
  }

  public void addMobileSettings ( MobileSettings settings ) {
    // figure out the platform type
    String path = settings.getLocationPath ();
    // Example: a location path ".../ios_application_settings(...)" becomes
    // "ios_application_settings(...)" here, then "ios_application_settings", then the platform key
    // "ios". A path with no "_application_settings" marker, such as "application_settings(...)",
    // maps to the "common" key. A last path segment with no '(' makes indexOf return -1, and
    // substring throws.
    path = path.substring ( path.lastIndexOf ( '/' ) + 1 );
    path = path.substring ( 0, path.indexOf ( '(' ) );
    int pos = path.indexOf ( "_application_settings" );
    path = pos < 0 ? MOBILE_DEFAULT_PLATFORM : path.substring ( 0, pos );

    // add or update the mobile application settings
    mobileAppSettings.put ( path, settings.getContent () );
  }

  public void removeMobileSettings ( MobileSettings settings ) {
    // figure out the platform type
    String path = settings.getLocationPath ();
    // This uses the same platform-key derivation as addMobileSettings. Keep the two in step, or a
    // removal will miss the entry that was added.
    path = path.substring ( path.lastIndexOf ( '/' ) + 1 );
    path = path.substring ( 0, path.indexOf ( '(' ) );
    int pos = path.indexOf ( "_application_settings" );
    path = pos < 0 ? MOBILE_DEFAULT_PLATFORM : path.substring ( 0, pos );

    // remove the mobile application settings
    try {
      mobileAppSettings.remove ( path );
    }
    catch ( Exception e ) {
      // ignore exception
    }
  }

  public void addMobileProperties ( MobileProperties properties ) {
    // figure out the platform type
    String path = properties.getLocationPath ();
    // Properties are keyed by the "_application_system" marker, not "_application_settings".
    // "android_application_system(...)" gives "android", and anything without the marker gives
    // "common". A segment lacking '(' throws StringIndexOutOfBoundsException.
    path = path.substring ( path.lastIndexOf ( '/' ) + 1 );
    path = path.substring ( 0, path.indexOf ( '(' ) );
    int pos = path.indexOf ( "_application_system" );
    path = pos < 0 ? MOBILE_DEFAULT_PLATFORM : path.substring ( 0, pos );

    // add or update the mobile application properties
    mobileAppProperties.put ( path, properties.getContent () );
  }

  public void removeMobileProperties ( MobileProperties properties ) {
    // figure out the platform type
    String path = properties.getLocationPath ();
    // This must derive the key exactly as addMobileProperties does, so the entry it removes is the
    // one that was added.
    path = path.substring ( path.lastIndexOf ( '/' ) + 1 );
    path = path.substring ( 0, path.indexOf ( '(' ) );
    int pos = path.indexOf ( "_application_system" );
    path = pos < 0 ? MOBILE_DEFAULT_PLATFORM : path.substring ( 0, pos );

    // remove the mobile application properties
    try {
      mobileAppProperties.remove ( path );
    }
    catch ( Exception e ) {
      // ignore exception
    }
  }
  
  /**
   * dumpProperties () - returns the dumped application properties
   *
   * @return the application properties
   */
  public String dumpProperties () {
    return dumpedProperties;
  }

  /**
   * getConfigSystemFolder () - returns the configuration system content folder
   *
   * @return the configuration system content folder
   */
  public String getConfigSystemFolder () {
    return configSystemFolder;
  }
  
  /**
   *   getMobileUpdateURL () - returns the mobile application update URL
   *
   * @return the mobile update URL 
   */
  public String getMobileUpdateURL() {
    return mobileUpdateUrl;
  }
  
  /**
   * getConfigProductsFolder () - returns the configuration products content folder
   *
   * @return the configuration products content folder
   */
  public String getConfigProductsFolder () {
    return this.configProductsFolder;
  }

  /**
   * getConfigUsersFolder () - returns the configuration users content folder
   *
   * @return the configuration users content folder
   */
  public String getConfigUsersFolder () {
    return this.configUsersFolder;
  }

  /**
   * getConfigEventGenSystemFolder () - returns the root configuration events generated for the system folder
   *
   * @return the root configuration events generated for the system folder
   */
  public String getConfigEventGenSystemFolder () {
    return this.configEventGenSystemFolder;
  }

  /**
   * getPortalRoot () - returns the SAS Web Portal application root
   */
  public String getPortalRoot () {
    return portalRoot;
  }

  /**
   * getResourceRoot () - returns the SAS resources context root
   */
  public String getResourceRoot () {
    return resourceRoot;
  }

  /**
   * getDefaultView () - returns the default view
   */
  public String getDefaultView () {
    return defaultView;
  }

  /**
   * getXmlCharEncoding () - returns the XML character encoding type
   */
  public String getXmlCharEncoding () {
    return xmlCharEncoding;
  }

  /**
   * getDisplayCharEncoding () - returns the display character encoding type
   */
  public String getDisplayCharEncoding () {
    return displayCharEncoding;
  }

  /**
   * getDefaultFontFamily () - returns the default font family
   *
   * @return the default font family
   */
  public String getDefaultFontFamily () {
    return this.defaultFontFamily;
  }

  /**
   * getDefaultFontSize () - returns the default font size
   *
   * @return the default font size
   */
  public String getDefaultFontSize () {
    return this.defaultFontSize;
  }

  /**
   * getDefaultFontStyle () - returns the default font style
   *
   * @return the default font style
   */
  public String getDefaultFontStyle () {
    return this.defaultFontStyle;
  }

  /**
   * getDefaultFontWeight () - returns the default font weight
   *
   * @return the default font weight
   */
  public String getDefaultFontWeight () {
    return this.defaultFontWeight;
  }

  /**
   * getDefaultTheme () - returns the default display theme
   *
   * @return the default display theme
   */
  public String getDefaultTheme () {
    return this.defaultTheme;
  }

  /**
   * getRepository () - returns the metadata repository identifier; when the configured repository is not found,
   * the name of the first available repository is used instead
   */
  public String getRepository () {
    // The repository is resolved at most once. The flag is set before the lookup, so a failure or
    // a missing adminUC is not retried on later calls.
    if(!this.isRepositoryChecked)
    {
      // flag the configured repository name has been retrieved
      this.isRepositoryChecked = true;
      if(adminUC != null)
      {
        try {
          // If the configured repository is not found, the first RepositoryInterface from
          // getRepositories() is used instead. Any exception keeps the configured value.
          RepositoryInterface repo = adminUC.getRepository(this.repository);
          // the configured repository was not found, fall back to the first available repository
          if(repo == null)
          {
            List<?> repositories = this.adminUC.getRepositories ();
            if ( repositories != null ) {
              for ( Object repository : repositories ) {
                if ( repository instanceof RepositoryInterface ) {
                    repo = (RepositoryInterface) repository;
                    break;
                }
              }
            }
            
            // use the repository name that has been retrieved
            if(repo != null)
              this.repository = repo.getISName();
          }
        }
        catch(Exception e)
        { 
          // keep the configured repository value
        }
      }
    }
   
    return this.repository;
  }

  /**
   * getWebDav () - returns the WebDav name
   */
  public String getWebDav () {
    return webdav;
  }

  /**
   * getBIDIdentifiersLocation () - returns the BID Identifier property files folder
   */
  public String getBIDIdentifiersLocation () {
    return this.bidIdentifiersLocation;
  }

  /**
   * getMobileSettingsLocation () - returns the mobile application settings folder
   */
  public String getMobileSettingsLocation () {
    return this.mobileSettingsLocation;
  }

  /**
   * getMobilePropertiesLocation () - returns the mobile application properties folder
   */
  public String getMobilePropertiesLocation () {
    return this.mobilePropertiesLocation;
  }

  /**
   * getPromptContentLocation () - returns the prompt files folder
   */
  public String getPromptContentLocation () {
    return this.promptContentLocation;
  }

  /**
   * getDashboardDisplayConfigLocation () - returns the JsonDashboardDisplayConfig file folder
   */
  public String getDashboardDisplayConfigLocation () {
    return this.dashboardDisplayConfigLocation;
  }

  /**
   * getDashboardConfigLocation () - returns the JsonDashboardConfig file folder
   */
  public String getDashboardConfigLocation () {
    return this.dashboardConfigLocation;
  }

  /**
   * getDataSourceDefinitionLocation () - returns the JsonDataSourceDefinition file folder
   */
  public String getDataSourceDefinitionLocation () {
    return this.dataSourceDefinitionLocation;
  }

  /**
   * getEmailTemplateConfigLocation () - returns the JsonEmailTemplateConfig file folder
   */
  public String getEmailTemplateConfigLocation () {
    return this.emailTemplateConfigLocation;
  }

  /**
   * getIndicatorConfigLocation () - returns the JsonIndicatorConfig file folder
   */
  public String getIndicatorConfigLocation () {
    return this.indicatorConfigLocation;
  }

  /**
   * getIndicatorDefinitionLocation () - returns the JsonIndicatorDefinition file folder
   */
  public String getIndicatorDefinitionLocation () {
    return this.indicatorDefinitionLocation;
  }

  /**
   * getIndicatorModelConfigLocation () - returns the JsonIndicatorModelConfig file folder
   */
  public String getIndicatorModelConfigLocation () {
    return this.indicatorModelConfigLocation;
  }

  /**
   * getRangeDefinitionLocation () - returns the JsonRangeDefinition file folder
   */
  public String getRangeDefinitionLocation () {
    return this.rangeDefinitionLocation;
  }

  /**
   * getRuntimeDefinitionLocation () - returns the JsonRuntimeDefinition file folder
   */
  public String getRuntimeDefinitionLocation () {
    return this.runtimeDefinitionLocation;
  }

  /**
   * getDashboardTemplateLocation () - returns the JsonDashboardTemplate file folder
   */
  public String getDashboardTemplateLocation () {
    return this.dashboardTemplateLocation;
  }

  /**
   * getContributorDefinitionLocation () - returns the JsonContributorDefinition file folder
   */
  public String getContributorDefinitionLocation () {
    return this.contributorDefinitionLocation;
  }

  /**
   * getEventGenWorkSystemLocation () - returns the root location for the event generation process
   */
  public String getEventGenWorkSystemLocation () {
    return this.eventGenWorkSystemLocation;
  }

  /**
   * getGaugeDefinitionLocation () - returns the JsonGaugeDefinition file location
   */
  public String getGaugeDefinitionLocation () {
    return this.gaugeDefinitionLocation;
  }

  /**
   * getPdvHandlerConfigLocation () - returns the PdvHandlerConfig file folder
   */
  public String getPdvHandlerConfigLocation () {
    return this.pdvHandlerConfigLocation;
  }

  /**
   * getIndicatorViewDefinitionLocation () - returns the JsonIndicatorViewDefinition file folder
   */
  public String getIndicatorViewDefinitionLocation () {
    return this.viewDefinitionLocation;
  }

  /**
   * getGtmlLocation () - returns the JsonGTML file folder
   */
  public String getGtmlLocation () {
    return this.gtmlLocation;
  }

  /**
   * getGtmlTemplateLocation () - returns the JsonGTMLTemplate file folder
   */
  public String getGtmlTemplateLocation () {
    return this.gtmlTemplateLocation;
  }

  /**
   * getMidTierTrustedURLs () - returns the mid-tier trusted URLs
   */
  public String getMidTierTrustedURLs () {
    return this.midTierTrustedURLs;
  }

  /**
   * getMidTierTrustedDomain () - returns the mid-tier trusted domain
   */
  public String getMidTierTrustedDomain () {
    return this.midTierTrustedDomain;
  }

  /**
   * getWorkspaceServerName () - returns the workspace server name
   */
  public String getWorkspaceServerName () {
    return this.workspaceServerName;
  }

  /**
   * getWorkspaceServerId () - returns the workspace server id
   */
  public String getWorkspaceServerId () {
    return this.workspaceServerId;
  }

  /**
   * getWorkspaceServerHost () - returns the workspace server host
   */
  public String getWorkspaceServerHost () {
    return this.workspaceServerHost;
  }

  /**
   * getWorkspaceServerPort () - returns the workspace server port
   */
  public int getWorkspaceServerPort () {
    return this.workspaceServerPort;
  }

  /**
   * getMetadataAdminGroup () - returns the metadata admin group
   */
  public String getMetadataAdminGroup () {
    return this.metadataAdminGroup;
  }

  /**
   * getMetadataAdminRole () - returns the metadata admin role
   */
  public String getMetadataAdminRole () {
    return this.metadataAdminRole;
  }

  /**
   * getMetadataUserGroup () - returns the metadata user group
   */
  public String getMetadataUserGroup () {
    return this.metadataUserGroup;
  }

  /**
   * getMetadataMobileAdminGroup () - returns the metadata mobile admin group
   */
  public String getMetadataMobileAdminGroup () {
    return this.metadataMobileAdminGroup;
  }

  /**
   * getMetadataLimitedUserGroup () - returns the metadata limited user group
   */
  public String getMetadataLimitedUserGroup () {
    return this.metadataLimitedUserGroup;
  }

  /**
   * isSecurityEnabled () - returns whether or not security is enabled
   */
  public boolean isSecurityEnabled () {
    return this.securityEnabled;
  }

  /**
   * isEnforcePortletSecurity () - returns whether or not portlet security is always enforced
   */
  public boolean isEnforcePortletSecurity () {
    return this.enforcePortletSecurity;
  }

  /**
   * isPortletShowManageLink () - returns whether or not portlet manage link is shown
   */
  public boolean isPortletShowManageLink () {
    return this.portletShowManageLink;
  }

  /**
   * getObjectShadowTimeToLive () - returns the object shadow time to live
   */
  public long getObjectShadowTimeToLive () {
    return this.objectShadowTimeToLive;
  }

  /**
   * getBuildObjectCacheOnStart () - returns whether or not the object cache should be built on application start
   */
  public boolean getBuildObjectCacheOnStart () {
    return this.buildObjectCacheOnStart;
  }

  /**
   * useSmartCacheUpdaterForModelRequest () - returns whether or not the smart cache updater should be used for model requests
   */
  public boolean useSmartCacheUpdaterForModelRequest () {
    return this.useSmartCacheUpdaterForModelRequest;
  }

  /**
   * isKeepObjectQueryResultsInSession () - returns whether or not to keep object query results in session
   */
  public boolean isKeepObjectQueryResultsInSession () {
    return this.keepObjectQueryResultsInSession;
  }

  /**
   * returns whether or not using full recursive object search is enforced
   * @return boolean true/false
   */
  public boolean isAlwaysUseFullRecursiveObjectSearch () {
    return this.alwaysUseFullRecursiveObjectSearch;
  }

  /**
   * getLocalSessionContextCacheSize () - returns the local session context cache size
   */
  public String getLocalSessionContextCacheSize () {
    return this.localSessionContextCacheSize;
  }

  /**
   * getSASBIDashboardApplicationName () - returns the SAS BI Dashboard app name
   */
  public String getSASBIDashboardApplicationName () {
    return sasBIDashboardApplicationName;
  }

  /**
   * getSASBIDashboardRoot () - returns the SAS BI Dashboard root
   */
  public String getSASBIDashboardRoot () {
    return sasBIDashboardRoot;
  }

  /**
   * getSASBIDashboardVersion () - returns the SAS BI Dashboard version
   */
  public String getSASBIDashboardVersion () {
    return sasBIDashboardVersion;
  }

  /**
   * getSASPortalApplicationName () - returns the SAS Web Portal application name
   */
  public String getSASPortalApplicationName () {
    return sasPortalApplicationName;
  }

  /**
   * getSASPortalRoot () - returns the SAS Web Portal root
   */
  public String getSASPortalRoot () {
    return sasPortalRoot;
  }

  /**
   * getSASWRSApplicationName () - returns the SAS Web Report Studio application name
   */
  public String getSASWRSApplicationName () {
    return sasWRSApplicationName;
  }

  /**
   * getSASWRSRoot () - returns the SAS Web Report Studio root
   */
  public String getSASWRSRoot () {
    return sasWRSRoot;
  }

  /**
   * getSASStoredProcessApplicationName () - returns the SAS Stored Process application name
   */
  public String getSASStoredProcessApplicationName () {
    return sasStoredProcessApplicationName;
  }

  /**
   * getSASStoredProcessRoot () - returns the SAS Stored Process root
   */
  public String getSASStoredProcessRoot () {
    return sasStoredProcessRoot;
  }

  /**
   * getSASLogonApplicationName () - returns the SAS Logon application name
   */
  public String getSASLogonApplicationName () {
    return sasLogonApplicationName;
  }

  /**
   * getSASLogonRoot () - returns the SAS Logon root
   */
  public String getSASLogonRoot () {
    return sasLogonRoot;
  }

  public String getSoftwareComponentRoot(String componentName)
  {
    // This delegates to the properties object read at startup. It throws NullPointerException if
    // readAppConfigProperties has not run or the reader returned null.
    return props.getSoftwareComponentRoot(componentName);
  }
  
  public String getSoftwareComponentContext(String componentName)
  {
    return props.getSoftwareComponentContext(componentName);
  }  
  /**
   * getInstance () - returns the singleton instance of
   * the AppConfig object.
   *
   * @return the application configuration object
   */
  public static synchronized AppConfig getInstance () {
    // return the application configuration (look up the bean if needed)
    if ( singleton != null ) {
      return singleton;
    }

    singleton = ( AppConfig ) SpringApplicationContext.getBean ( "dashboardAppConfig" );

    // return the singleton instance
    return singleton;
  }

  /**
   * getSelectedCacheManager () - returns the selected cache manager
   *
   * @return the selected cache manager
   */
  public String getSelectedCacheManager () {
    return this.selectedCacheManager;
  }

  /**
   * getSPMQueryLabelMissingValue () - returns the SPM query label missing value
   *
   * @return the SPM query label missing value
   */
  public String getSPMQueryLabelMissingValue () {
    return this.spmQueryLabelMissingValue;
  }

  public String getUpdateAlertsStatus () {
    return this.updateAlertsStatus;
  }

  /**
   * setUpdateAlertsStatus (status) - set the update alerts status
   */
  public void setUpdateAlertsStatus ( String status ) {
    try {
      // set the property value
      this.appConfigReader.setUpdateAlertsStatus ( status );

      // set the in memory object item
      this.updateAlertsStatus = status;
    }
    catch ( AppConfigException ace ) {
      // keep the current in memory status
    }
  }

  /**
   * getDefaultDashboard () - returns the default dashboard
   *
   * @return the default dashboard
   */
  public String getDefaultDashboard () {
    return this.defaultDashboard;
  }

  /**
   * getAlertExpirationInterval () - returns the interval time for an alert expiration
   *
   * @return the alert expiration interval
   */
  public long getAlertExpirationInterval () {
    return this.alertExpirationInterval;
  }

  /**
   * getMetaserver () - returns the name of the metadata server
   *
   * @return the metadata server name
   */
  public String getMetaserver () {
    return this.metaserver;
  }
  
  /**
   * getMobileSupportedVersions ( deviceType ) - returns the supported versions
   *
   * @return the supported versions
   */
  public String getMobileSupportedVersions(String deviceType)
  {
	  return deviceVersions.get(deviceType);
  }

  /**
   * getMobileCurrentVersion ( deviceType ) - returns the current device version
   *
   * @return the current device version
   */
  public String getMobileCurrentVersion(String deviceType)
  {
	  return currentVersion.get(deviceType);
  }

  /**
   * isMobileUpgradeNeeded ( deviceType ) - returns whether upgrade is necessary or not
   *
   * @return true if upgrade is needed, and false otherwise
   */
  public boolean isMobileUpgradeNeeded(String deviceType)
  {
	  Object obj = upgradeNeeded.get(deviceType);
	  // A missing device key gives false rather than a null unboxing error.
	  if (obj != null && obj instanceof Boolean) {
	  	return (Boolean) obj;
	  }
	  else {
	  	return false;
	  }
  }

  public boolean isMobileDisableUpgradeInPlace () {
    return mobileDisableUpgradeInPlace;
  }
  
  public boolean isMigrationCase () {
    // The comparison ignores case, so "MIGRATE" also matches. A null or any other value means no
    // migration.
    return migrationType != null && "migrate".equalsIgnoreCase ( migrationType );
  }

  public boolean isUIPCase () {
    // The comparison ignores case, so "UIP" and "uip" both match. A null or any other value is
    // false.
    return migrationType != null && "uip".equalsIgnoreCase ( migrationType );
  }

  public String getMobileApplicationSettings ( String platform ) {
    // mobile settings and properties are loaded lazily on first use
    if ( !isMobileAppSettingsAndPropertiesInitialized ) {
      initializeMobileAppSettingsAndProperties ();
      isMobileAppSettingsAndPropertiesInitialized = true;
    }

    // A null or empty platform, or an unknown one, falls back to the "common" entry. The result is
    // null if that entry is absent too.
    if ( platform == null || platform.equals ( "" ) ) {
      return mobileAppSettings.containsKey ( MOBILE_DEFAULT_PLATFORM ) ? mobileAppSettings.get ( MOBILE_DEFAULT_PLATFORM ) : null;
    }

    if ( mobileAppSettings.containsKey ( platform ) ) {
      return mobileAppSettings.get ( platform );
    }
    // when specific platform type is not found, use default platform settings
    return mobileAppSettings.containsKey ( MOBILE_DEFAULT_PLATFORM ) ? mobileAppSettings.get ( MOBILE_DEFAULT_PLATFORM ) : null;
  }

  public String getMobileApplicationProperties ( String platform ) {
    // mobile settings and properties are loaded lazily on first use
    if ( !isMobileAppSettingsAndPropertiesInitialized ) {
      initializeMobileAppSettingsAndProperties ();
      isMobileAppSettingsAndPropertiesInitialized = true;
    }

    // The fallback rules here match getMobileApplicationSettings: an unknown, null or empty
    // platform uses the "common" entry.
    if ( platform == null || platform.equals ( "" ) ) {
      return mobileAppProperties.containsKey ( MOBILE_DEFAULT_PLATFORM ) ? mobileAppProperties.get ( MOBILE_DEFAULT_PLATFORM ) : null;
    }

    if ( mobileAppProperties.containsKey ( platform ) ) {
      return mobileAppProperties.get ( platform );
    }

    // when specific platform type is not found, use default platform properties
    return mobileAppProperties.containsKey ( MOBILE_DEFAULT_PLATFORM ) ? mobileAppProperties.get ( MOBILE_DEFAULT_PLATFORM ) : null;
  }

  /**
   * Get the time interval (seconds) for mobile auditing thread to persists accumulated audit records to database.
   *
   * @return the audit record save interval in seconds
   */
  public int getMobileAuditRecordSaveIntervalSeconds () {
    return mobileAuditRecordSaveIntervalSeconds;
  }
  
  @Override
  public long getUserDataLatencyTolerance () {
    return userDataLatencyTolerance;
  }
  
  @Override
  public long getConfigDataLatencyTolerance () {
    return configDataLatencyTolerance;
  }
  
  public long getDataCacheUpdateFrequency () {
    return dataCacheUpdateFrequency;
  }
}
