package com.ralnoro.bi.dashboard.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * This class defines the public API for configuration of general
 * dashboard properties.
 * Implementation of this class must implement provided abstract
 * API methods to provide functionality reading values from appropriate
 * properties used by the implementation.
 */
public abstract class DashboardProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	protected static final String DEFAULT_XML_CHAR_ENCODING = "UTF-8";
	protected static final String DEFAULT_DISPLAY_CHAR_ENCODING = "UTF-8";
	protected static final String DEFAULT_THEME = "default";
	protected static final String DEFAULT_DEFAULT_VIEW = "SingleGaugeIndicatorView";

    protected static final boolean DEFAULT_BUILD_OBJECT_CACHE_ON_START = true;
    
    protected static final boolean DEFAULT_SECURITY_ENABLED = true;
    
    protected static final boolean DEFAULT_ENFORCEPORTLETSECURITY = true;
    protected static final boolean DEFAULT_PORTLETSHOWMANAGELINK = false;

	/**
	 * Milliseconds: 120000 ms is 120 seconds.
	 */
	protected static final long DEFAULT_OBJECT_SHADOW_TIME_TO_LIVE = 120000L;  // 120 seconds
	protected static final boolean DEFAULT_KEEPOBJECTQUERYRESULTSINSESSION = false;
	protected static final boolean DEFAULT_ALWAYSUSEFULLRECURSIVEOBJECTSEARCH = false;

	/**
	 * Kept as a String to match getLocalSessionContextCacheSize, which returns a String.
	 */
	protected static final String DEFAULT_LOCAL_SESSION_CACHE_SIZE = "400";

	protected static final boolean DEFAULT_CONFIG_USE_SMART_CACHEUPDATER_FOR_MODELREQUEST = false;
	
	protected static final boolean DEFAULT_DO_SECURE_NONSHADOWEDOBJECT = false;
	
	protected static final String DEFAULT_REPOSITORY = "Foundation";
	protected static final String DEFAULT_WEBDAV = "WebDAV";
	protected static final String DEFAULT_MIDTIER_TRUSTED_URLs = "localhost:8080";
	protected static final String DEFAULT_MIDTIER_TRUSTED_DOMAIN = "MidtierInternal";

	protected static final String DEFAULT_APP_NAME_SAS_PORTAL = "Information Delivery Portal 4.3";
	protected static final String DEFAULT_APP_NAME_SAS_WRS = "Web Report Studio 4.3";
	protected static final String DEFAULT_APP_NAME_SAS_DOC = "Help Viewer Meta Config 9.3";
	protected static final String DEFAULT_APP_NAME_SAS_STORED_PROCESS = "Stored Process Web App 9.3";
	protected static final String DEFAULT_APP_NAME_SAS_LOGON = "Logon Manager 9.3";
		
	protected static final String DEFAULT_SELECTED_CACHEMANAGER = "EHCache";
	
	protected static final String DEFAULT_SPM_QUERYLABELMISSINGVALUE = "";
	
	protected static final String DEFAULT_MOBILE_ADMIN_GROUP = "SASAdministrators";
	

	
	// Mobile App upgrade support
	protected static final String DEFAULT_SUPPORTED_VERSIONS = "1.0";
	/**
	 * Entries are separated by semicolons.
	 */
	protected static final String DEFAULT_SUPPORTED_DEVICES = "blackberry;iPhone;iPad";
	protected static final String DEFAULT_CURRENT_VERSIONS = "1.0";
	protected static final boolean DEFAULT_UPGRADE_NEEDED = false;
	protected static final boolean DEFAULT_DISABLE_UIP = false;
	
	/**
	 * Milliseconds: 86400000 ms is 24 hours.
	 */
	protected static final long DEFAULT_ALERT_EXPIRATION_INTERVAL = 86400000L;   // 1 day
	/**
	 * Seconds, unlike the millisecond intervals around it.
	 */
	protected static final int DEFAULT_AUDIT_RECORD_SAVE_INTERVAL_SECONDS = 30;
	
	// Latencies
	protected static final long DEFAULT_USERDATA_LATENCY = 300000L; // 5 minutes
	/**
	 * Milliseconds: 1800000 ms is 30 minutes, six times the user data tolerance.
	 */
	protected static final long DEFAULT_CONFIGDATA_LATENCY = 1800000L; // 30 minutes
	
	/**
	 * Milliseconds: 10000 ms is 10 seconds.
	 */
	protected static final long DEFAULT_DATACACHE_UPDATE_FREQUENCY = 10000L; // 10 seconds


	/**
	 * Default constructor
	 */
	public DashboardProperties()
	{
		super();
	}

	/**
	 * Method to provide public access to properties to allow an
	 * implementer to pre-populate properties was a construction time.
	 * Values from provided properties are copied into the Properties base
	 * class so that they can be retrieved via provided getter methods
	 *
	 * @param props	Properties instance pre-populated with values
	 */
	public DashboardProperties(Properties props)
	{
		// The copy goes through store and load so that only String keys and values survive;
		// Properties.store throws ClassCastException on a non-String entry, which this catch does
		// not handle.
		super();
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			props.store(baos, "copy");
			load(new ByteArrayInputStream(baos.toByteArray()));
		}
		catch (IOException ioe)
		{
			// If the stream copy fails partway, clear first so a half-loaded set is not mixed with
			// the direct entry copy that follows.
			clear();
			for (Map.Entry<Object, Object> prop: props.entrySet())
			{
				put(prop.getKey(), prop.getValue());
			}
		}
	}

	/**
	 * Get a boolean value for the provided property using default value
	 *
	 * @param propertyName	name of property to read a value for
	 * @param defaultValue the default value to be returned
	 * @return valid boolean
	 */
	protected boolean getBooleanProperty(String propertyName, boolean defaultValue)
	{
		String val = getProperty(propertyName);

		if (val == null)
		{
			return defaultValue;
		}

		// A set but empty value returns false here, not the default, because only null falls back.
		boolean bVal = defaultValue;

		try
		{
			// Boolean.parseBoolean never throws; any value other than "true" in any case, such as
			// "yes" or "1", yields false rather than the default.
			bVal = Boolean.parseBoolean(val);
		}
		catch (Exception e)
		{
			// Nothing to do
		}

		return bVal;
	}

	/**
	 * Get a long value for the provided property using default value
	 *
	 * @param propertyName	name of property to read a value for
	 * @param defaultValue the default value to be returned
	 * @return valid long
	 */
	protected long getLongProperty(String propertyName, long defaultValue)
	{
		String val = getProperty(propertyName);

		if (val == null)
		{
			return defaultValue;
		}

		long lVal = defaultValue;

		try
		{
			// A malformed or out-of-range number such as "12s" or "9223372036854775808" makes
			// parseLong throw, and the default is kept.
			lVal = Long.parseLong(val);
		}
		catch (Exception e)
		{
			// Nothing to do
		}

		return lVal;
	}

	/**
	 * Get a int value for the provided property using default value
	 *
	 * @param propertyName	name of property to read a value for
	 * @param defaultValue the default value to be returned
	 * @return valid int
	 */
	protected int getIntProperty(String propertyName, int defaultValue)
	{
		// Only a missing property returns the default directly; a present but unparsable one
		// reaches the same default through the catch.
		String val = getProperty(propertyName);

		if (val == null)
		{
			return defaultValue;
		}

		int iVal = defaultValue;

		try
		{
			// Values outside the int range, such as "2147483648", throw and leave the default in
			// place.
			iVal = Integer.parseInt(val);
		}
		catch (Exception e)
		{
			// Nothing to do
		}

		return iVal;
	}

    /**
     * Returns a dump of the list of properties as "name = value" lines
     *
     * @return String
     */
    public String dumpProperties()
    {
        StringBuffer sb = new StringBuffer();

        // Lines follow hash table order, not insertion or sorted order, and defaults given through
        // Properties(Properties) are not listed.
        Enumeration<Object> nameEnum = keys();
        while(nameEnum.hasMoreElements())
        {
            // The cast assumes every key is a String; a non-String key put through the Hashtable
            // API would throw ClassCastException here.
            String name = (String)nameEnum.nextElement();
            sb.append(name);
            sb.append(" = ");
            // getProperty returns null for a non-String value, so such an entry prints as "name =
            // " with nothing after it.
            String value = getProperty(name);
            if(value != null)
            {
                sb.append(value);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /** Root folder (location) for System configration data*/
	protected abstract String getConfigSystemFolder();
	/** Root folder (location) for System Core configration data*/
	protected abstract String getConfigProductsFolder();
	/** Root folder (location) for user configration data*/
	protected abstract String getConfigUsersFolder();
	/** Root folder (location) for EventGeneration User Home folder */
	protected abstract String getConfigEventGenSystemFolder();
	
	/** Root folder (for Portal, not context) portlet resources */
	protected abstract String getPortalRoot();
	/** Root folder (location) for firmwide/local resources */
	protected abstract String getResourceRoot();

    /** The default view name being used. Default to SingleGaugeIndicatorView */
    protected abstract String getDefaultView();


	/** XML Character Encoding used when creating/processing XML objects */
	protected abstract String getXmlCharEncoding();
	/** Display character Encoding used when reading resources for display */
	protected abstract String getDisplayCharEncoding();

	/** Default font family */
	protected abstract String getDefaultFontFamily();
	/** Default font size */
	protected abstract String getDefaultFontSize();
	/** Default font style */
	protected abstract String getDefaultFontStyle();
	/** Default font weight */
	protected abstract String getDefaultFontWeight();

	/** Name of the OMI theme */
	protected abstract String getDefaultTheme();
	
		// ConfigRelated - paths to data etc.
		protected abstract String getBIDIdentifiersLocation();
		protected abstract String getMobileSettingsLocation();
		protected abstract String getMobilePropertiesLocation();
		protected abstract String getPromptContentSystemLocation();
		protected abstract String getDashboardDisplayConfigLocation();
		protected abstract String getDashboardConfigLocation();
		protected abstract String getDataSourceDefinitionSystemLocation();
		protected abstract String getEmailTemplateConfigSystemLocation();
		protected abstract String getIndicatorConfigSystemLocation();
		protected abstract String getIndicatorDefinitionLocation();
		protected abstract String getIndicatorModelConfigLocation();
		protected abstract String getRangeDefinitionLocation();
		protected abstract String getGaugeDefinitionSystemLocation();
		protected abstract String getPdvHandlerConfigSystemLocation();
		protected abstract String getIndicatorViewDefinitionSystemLocation();
		protected abstract String getGtmlSystemLocation();
		protected abstract String getGtmlTemplateSystemLocation();
		protected abstract String getRuntimeDefinitionSystemLocation();
		protected abstract String getDashboardTemplateSystemLocation();
		protected abstract String getContributorDefinitionSystemLocation();
		protected abstract String getEventGenWorkSystemLocation();

	/** Default repository */
	protected abstract String getRepository();
	/** Default webdav */
	protected abstract String getWebDav();
	/** Java web front-end */
	protected abstract String getMidTierTrustedURLs();
	/** Java web front-end */
	protected abstract String getMidTierTrustedDomain();
	
	/** WorkspaceServer name */
	protected abstract String getWorkspaceServerName();
	/** WorkspaceServer metadata objId */
	protected abstract String getWorkspaceServerId();
	
	/** Logical IOM server*/
	protected abstract String getLogicalWorkspaceServerName();
	
	// Metadata user/admin groups
	/** Metadata AdminGroup */
	protected abstract String getMetadataAdminGroup();
	/** Metadata Admin Role */
	protected abstract String getMetadataAdminRole();
	/** Metadata UserGroup */
	protected abstract String getMetadataUserGroup();
	/** Metadata MobileAdministrator Group */
	protected abstract String getMetadataMobileAdminGroup();
	/** Metadata ReadOnly User Group (AKA Light User)*/
	protected abstract String getMetadataLimitedUserGroup();

		// Security-related items
		protected abstract long getObjectShadowTimeToLive();
		protected abstract boolean getBuildObjectCacheOnStart();
		protected abstract boolean useSmartCacheUpdaterForModelRequest();

		/** Flag indicating whether security is enabled in the OMI Framework */
		protected abstract boolean isSecurityEnabled();
		
		protected abstract boolean isEnforcePortletSecurity();
		protected abstract boolean isPortletShowManageLink();
	
		protected abstract boolean isKeepObjectQueryResultsInSession();
		protected abstract boolean isAlwaysUseFullRecursiveObjectSearch();
	
		protected abstract String getSASPortalApplicationName();
	
		protected abstract String getLocalSessionContextCacheSize();
	
		protected abstract String getSASWRSApplicationName();
		protected abstract String getSASStoredProcessApplicationName();
		protected abstract String getSASLogonApplicationName();
	
		/**
		 * Method to obtain the fully qualified URL root name for the software component
		 * with the provide application name
		 *
		 * @param componentName	name of the application to get the root URL for
		 * @return String
		 */
		protected abstract String getSoftwareComponentRoot(String componentName);
	
		protected abstract String getSoftwareComponentContext(String componentName);
		
		protected abstract String getSelectedCacheManager();
	
		protected abstract String getSPMQueryLabelMissingValue();
	
		protected abstract String getUpdateAlertsStatus();

		protected abstract String getDefaultDashboard();

		// Alerts
		protected abstract long getAlertExpirationInterval();
		
		// Mobile Support
		/** Return a ; separated string of version numbers that are supported by this system */
		protected abstract String getMobileSupportedVersions(String mobileOSType);
		protected abstract String getMobileSupportedDevices();
		/** Returns a flag indicating if the UIP for upgrading Mobile Clients in place is disabled */
		protected abstract boolean isMobileDisableUpgradeInPlace();
		/** Return the version number that apply to this version of the server */
		protected abstract String getMobileCurrentVersion(String mobileOSType);
		/** Flag indicating if an upgrade to a newer version of the Mobile client is needed */
		protected abstract boolean isMobileUpgradeNeeded(String mobileOSType);
		/** Indicates how often (in seconds) the audit data should be sent to the server */
		protected abstract int getMobileAuditRecordSaveIntervalSeconds();
		/** Returns the urls from which mobile update files can be obtained where:
		 * the urls are separated by semi-colons and a pipe indicates the os type of
		 * the url that follows.  That is: blackberry|http://update;iphone|http://itunes etc. */
		protected abstract String getMobileUpdateUrl();

		// Server migration
		protected abstract String getMigrationType();
		
		// Latency
		protected abstract long getUserDataLatencyTolerance();
		protected abstract long getConfigDataLatencyTolerance();

		protected abstract long getDataCacheUpdateFrequency();
		
}
