/*
 * Serves application settings to the dashboard by reading each one lazily from the bean that
 * DashboardServicesMock.getInstance returns and keeping it in a field of its own. String fields
 * use null to mean not yet loaded and long fields use -1, so a value the services bean reports as
 * null or -1 is asked for again on each call, while any other value is kept for the life of this
 * object. The services bean must have run its init before the first read, or its built-in defaults
 * get cached here instead of the configured values. Several getters return another getter's value,
 * and both security flags are fixed at false.
 */
package com.ralnoro.bi.dashboard.mock;

import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfigInterface;
import com.ralnoro.bi.dashboard.context.DashboardServicesInterface;

public class AppConfigMock implements AppConfigInterface
{
	/**
	 * Filled on the first getInstance call with whatever Spring holds under "appConfig"; that bean
	 * need only be an AppConfigInterface, not necessarily an AppConfigMock.
	 */
	private static AppConfigInterface singleton = null;
	
	/**
	 * Each string field below stays null until its getter first gets a non-null value from the
	 * services bean.
	 */
	private String selectedCacheManager = null;

	private String xmlCharEncoding = null;
	private String configFolder = null;
	private String metadataAdminGroup = null;
	private String metadataUserGroup = null;
	private String metaserver = null;
	private String repository = null;
	private String candidateTypeHandlerConfigLocation = null;
	private String candidateRefHandlerConfigsSystemLocation = null;
	private String candidateRequestHandlerConfigsSystemLocation = null;
	private String workContentLocation = null;
	private String secureHostPortOverride = null;
	private String sessionCookieName = null;

	/**
	 * Synchronized so concurrent first calls do only one Spring lookup; later calls return the
	 * cached reference without touching Spring.
	 */
	public static synchronized AppConfigInterface getInstance() 
	{
		if ( singleton == null )
		{
			singleton = (AppConfigInterface) SpringApplicationContext.getBean("appConfig");
		}
		return singleton;
	}

	public String getConfigSystemFolder() 
	{
		// Shares the configFolder cache with getConfigFolder, so whichever of the two runs first
		// loads it for both.
		if ( configFolder == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			// The cast throws ClassCastException if the "dashboardSvcs" bean is not a
			// DashboardServicesMock; the same holds for every lazy getter here, since the
			// protected getters exist only on that class.
			configFolder = ((DashboardServicesMock)dsMock).getConfigFolder();
		}
		return configFolder;
	}

	public String getConfigFolder() 
	{
		if ( configFolder == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			configFolder = ((DashboardServicesMock)dsMock).getConfigFolder();
		}
		return configFolder;
	}

	/**
	 * Products and users resolve to the same folder as the system config, through
	 * getConfigSystemFolder.
	 */
	public String getConfigProductsFolder()
	{
		return getConfigSystemFolder();
	}

	public String getConfigUsersFolder()
	{
		return getConfigSystemFolder();
	}

	/**
	 * Event-generation system files resolve to the work content location, so a change to
	 * bid.WorkSystemLocation moves them too.
	 */
	public String getConfigEventGenSystemFolder()
	{
		return getWorkContentLocation();
	}

	public String getMetadataAdminGroup() 
	{
		if ( metadataAdminGroup == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			metadataAdminGroup = ((DashboardServicesMock)dsMock).getMetadataAdminGroup();
		}
		return metadataAdminGroup;
	}

	public String getMetadataUserGroup() 
	{
		if ( metadataUserGroup == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			metadataUserGroup = ((DashboardServicesMock)dsMock).getMetadataUserGroup();
		}
		return metadataUserGroup;
	}

	public String getMetaserver() 
	{
		if ( metaserver == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			metaserver = ((DashboardServicesMock)dsMock).getMetaserver();
		}
		return metaserver;
	}

	public String getRepository()
	{
		if ( repository == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			repository = ((DashboardServicesMock)dsMock).getRepository();
		}
		return repository;
	}

	public String getSelectedCacheManager() 
	{
		if ( selectedCacheManager == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			selectedCacheManager = ((DashboardServicesMock)dsMock).getSelectedCacheManager();
		}
		return selectedCacheManager;
	}

	public String getXmlCharEncoding() 
	{
		if ( xmlCharEncoding == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			xmlCharEncoding = ((DashboardServicesMock)dsMock).getXmlCharEncoding();
		}
		return xmlCharEncoding;
	}

	/**
	 * Fixed at false; no setting can turn it on.
	 */
	public boolean isSecurityEnabled()
	{
		return false;
	}

	public String getCandidateTypeHandlerConfigLocation()
	{
		if ( candidateTypeHandlerConfigLocation == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			candidateTypeHandlerConfigLocation = ((DashboardServicesMock)dsMock).getCandidateTypeHandlerConfigLocation();
		}
		return candidateTypeHandlerConfigLocation;
	}

	public String getCandidateRefHandlerConfigsSystemLocation()
	{
		if ( candidateRefHandlerConfigsSystemLocation == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			candidateRefHandlerConfigsSystemLocation = ((DashboardServicesMock)dsMock).getCandidateRefHandlerConfigsSystemLocation();
		}

		return candidateRefHandlerConfigsSystemLocation;
	}

	public String getCandidateRequestHandlerConfigsSystemLocation()
	{
		if ( candidateRequestHandlerConfigsSystemLocation == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			candidateRequestHandlerConfigsSystemLocation = ((DashboardServicesMock)dsMock).getCandidateRequestHandlerConfigsSystemLocation();
		}

		return candidateRequestHandlerConfigsSystemLocation;
	}

	public String getWorkContentLocation()
	{
		if ( workContentLocation == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			workContentLocation = ((DashboardServicesMock)dsMock).getWorkContentLocation();
		}

		return workContentLocation;
	}

	public String getSecureHostPortOverride()
	{
		if ( secureHostPortOverride == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			secureHostPortOverride = ((DashboardServicesMock)dsMock).getSecureHostPortOverride();
		}

		return secureHostPortOverride;
	}

	public String getSessionCookieName()
	{
		if ( sessionCookieName == null )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			sessionCookieName = ((DashboardServicesMock)dsMock).getSessionCookieName();
		}

		return sessionCookieName;
	}

	public boolean doSecureNonShadowedObject()
	{
		return false;
	}

	/**
	 * -1 marks not yet loaded. The services bean reports 0 when the latency setting is absent or
	 * empty, so 0 is cached and returned.
	 */
	private long userDataLatencyTolerance = -1;
	public long getUserDataLatencyTolerance()
	{
		if ( userDataLatencyTolerance == -1 )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			userDataLatencyTolerance = ((DashboardServicesMock)dsMock).getUserDataLatencyTolerance();
		}
		return userDataLatencyTolerance;
	}

	private long configDataLatencyTolerance = -1;
	public long getConfigDataLatencyTolerance()
	{
		if ( configDataLatencyTolerance == -1 )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			configDataLatencyTolerance = ((DashboardServicesMock)dsMock).getConfigDataLatencyTolerance();
		}
		return configDataLatencyTolerance;
	}
	
	private long webServiceTimeout = -1;
	/**
	 * The services bean starts at 120000 ms, so unless init overrides it the first call caches
	 * 120000.
	 */
	public long getWebServiceTimeout() 
	{
		if ( webServiceTimeout == -1 )
		{
			DashboardServicesInterface dsMock = DashboardServicesMock.getInstance();
			webServiceTimeout = ((DashboardServicesMock)dsMock).getWebServiceTimeout();
		}
		return webServiceTimeout;
	}
	
}
