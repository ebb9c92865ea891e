/*
 * Builds dashboard properties from a configuration service, and reads or writes application
 * settings held in the metadata repository. readProperties must run before setUpdateAlertsStatus,
 * because it stores the resulting OMIProperties in the shared properties field, which
 * setUpdateAlertsStatus later casts, reads and updates. setUpdateAlertsStatus and
 * getApplicationVersion take beans from the Spring context, resolve a repository through an
 * unrestricted user context, and search for a SoftwareComponent by name. Failures in
 * getApplicationRoot, getWorkspaceServerProperties and getApplicationVersion are logged and give
 * null, partial or marker results, while setUpdateAlertsStatus rethrows them as
 * AppConfigException.
 */
package com.ralnoro.bi.dashboard.config.impl;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AbstractAppConfigReader;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.config.AppConfigException;
import com.ralnoro.bi.dashboard.config.DashboardProperties;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.PropertySetInterface;
import com.ralnoro.services.information.metadata.ServerComponentInterface;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.List;
import java.util.Properties;

/**
 * OMI version of the AppConfigReader
 */
public class OMIAppConfigReader extends AbstractAppConfigReader
{
	private static Logger logger = Logger.getLogger(OMIAppConfigReader.class);

	/**
	 * Holds the properties last built by readProperties and is null until then;
	 * setUpdateAlertsStatus casts and reads it, so calling that first fails inside its try block
	 * and surfaces as AppConfigException.
	 */
	private Properties properties = null;
    private ConfigurationServiceInterface configurationService = null;

    /**
     * Must be set before readProperties, which rejects a null service; getApplicationRoot with no
     * service just logs the failure and returns null.
     */
    public void setConfigurationService(ConfigurationServiceInterface cs)
    {
    	configurationService = cs;
    }

    @Override
	public DashboardProperties readProperties(String applicationName) throws AppConfigException
    {
		if (configurationService == null)
		{
			throw new AppConfigException("FATAL ERROR - ConfigurationService is not properly configured.");
		}

		Properties props = configurationService.getSettings(applicationName);

		// Each call replaces any earlier properties in the shared field, so later status updates
		// act on the most recent read.
		properties = new OMIProperties(props, configurationService);

		return (OMIProperties)properties;
    }

	/**
	 * Method to obtain the fully qualified URL root name for the software component
	 * with the provide application name
	 *
	 * @param applicationName	name of the application to get the root URL for
	 * @return String
	 */
	public String getApplicationRoot(String applicationName) throws AppConfigException
	{
		String appRoot = null;
		try
		{
			// A missing registration or unset service throws here, and the catch below logs it and
			// leaves the result null.
			ApplicationRegistration ag = configurationService.getRegistration(applicationName);
			appRoot = ag.getUrl();
		}
		catch(Exception e)
		{
			logger.error("getApplicationRoot", e);
		}

		return appRoot;
	}

    public Properties getWorkspaceServerProperties(UserContextInterface metadataUserContext,
													String repository,
													String workspaceServerName)
    																throws AppConfigException
    {
    	// Filled only with what the lookup finds, so the result may lack host, port or both, and
    	// is empty if any step throws.
    	Properties props = new Properties();

		try
		{
				Filter filter = new Filter();
				filter.setName(workspaceServerName);
				filter.setType("LogicalServer");
				RepositoryInterface repo = metadataUserContext.getRepository(repository);
				// When the named repository is not found, the first repository of the user context
				// is used instead.
				if (repo == null)
					repo = (RepositoryInterface)metadataUserContext.getRepositories().get(0);
				List<MetadataInterface> searchList = repo.search(filter);

				LogicalServerInterface logicalServer = null;
				// Takes the first search hit that is a logical server; if there is none,
				// logicalServer stays null, the next call throws, and props comes back empty.
				for (MetadataInterface mi : searchList)
				{
					if (mi instanceof LogicalServerInterface)
					{
						logicalServer = (LogicalServerInterface)mi;
						break;
					}
				}

				// Only the first server of the logical server is used
				List servers = logicalServer.getServers();
				if (servers != null && servers.size() > 0)
				{
					ServerComponentInterface server = (ServerComponentInterface)servers.get(0);
					String host = server.getHost();
					// An empty host or a port of zero or less is left out rather than stored; for
					// example, port 0 gives a result with only a host.
					if (host != null && host.length() > 0 )
					{
						props.setProperty("host", host);
					}
					int port = server.getTcpPort();
					if (port > 0)
					{
						props.setProperty("port", String.valueOf(port));
					}
				}
		}
		catch(Exception e)
		{
			logger.error("getApplication", e);
		}

		return props;
    }

    /**
     * Update the Application registry key to indicate whether we should be updating alerts
     *
     * @param status
     * @throws AppConfigException
     */
    public void setUpdateAlertsStatus(String status) throws AppConfigException
    {
		try
		{
			// A non-null current value means the repository already holds the property, so it is
			// updated in place; otherwise a new property is created.
			String oldStatus = ((OMIProperties)properties).getUpdateAlertsStatus();
			boolean isUpdateAlertsStatusPropertyExist = (oldStatus!=null)?true:false;
			String propertyName = "bid.UpdateAlertsStatus";

			boolean isSuccess = false;
			// Services and application config are fetched from the Spring context at call time,
			// not injected.
			DashboardServices ds = (DashboardServices)SpringApplicationContext.getBean("dashboardServices");
			// Get repository
			AppConfig appConfig = (AppConfig)SpringApplicationContext.getBean("dashboardAppConfig");
			String repoName = appConfig.getRepository();
			UserContextInterface uci = ds.getUnrestrictedUC();
			RepositoryInterface repo = uci.getRepository(repoName);
			// If the named repository is absent, the first list element that is a repository is
			// used.
			if(repo == null)
			{
				List<?> repositories = uci.getRepositories();
				if(repositories != null)
				{
					for(Object repository: repositories)
					{
						if(repository instanceof RepositoryInterface)
						{
							repo = (RepositoryInterface)repository;
							break;
						}
					}
				}
			}
			if(repo == null)
			{
				throw new Exception("Repository cannot be resolved.");
			}

			// Get SoftwareComponent instance to find the properties
			String app = appConfig.getApplicationName();
			Filter filter = new Filter("Name", 0, app);
			filter.setType("SoftwareComponent");

			List<?> searchList = repo.search(filter);
			// Only the first matching software component and its first property set are used; an
			// empty search result throws and is rethrown as AppConfigException.
			SoftwareComponentInterface sci = (SoftwareComponentInterface)searchList.get(0);
			PropertySetInterface psi = (PropertySetInterface)sci.getPropertySets().get(0);
			List<PropertyInterface> props = psi.getSetProperties();
			if(props == null || props.size() == 0)
			{
				throw new Exception("Cannot find any property in BI Dashboard application configuration.");
			}

			if(isUpdateAlertsStatusPropertyExist)
			{
				for (PropertyInterface pi : props)
				{
					// Get name via several possible attributes
					String name = pi.getName();
					// The name is taken from the property itself, then from the Name or
					// PropertyName attributes, and it is matched ignoring case.
					if(name == null)
					{
						name = pi.getAttribute("Name");
					}
					if(name == null)
					{
						name = pi.getAttribute("PropertyName");
					}

					if(name != null && name.equalsIgnoreCase(propertyName))
					{
						pi.setValue(status);
						pi.update();
						isSuccess = true;
						break;
					}
				}
			}
			else
			{
				// Use properties[0] as the template
			    PropertyInterface modelProp = props.get(0);

			    // Clone models
			    PropertyInterface updateAlertsStatusProp = (PropertyInterface)repo.newMetadataByModel(modelProp, propertyName);
			    // The new property is copied from the first existing one as a model, given the
			    // status name and value, added to the repository and then attached to the property
			    // set.
			    updateAlertsStatusProp.setValue(status);
			    repo.addEntity(updateAlertsStatusProp);

			    psi.addSetProperty(updateAlertsStatusProp);
				psi.update();

				isSuccess = true;
			}

			// Reached when the local properties held the key but no repository property matched it
			// by any of the three names.
			if(!isSuccess)
			{
				throw new Exception("Cannot set the updateAlerts status property in BI Dashboard application configuration.");
			}

			// The local copy changes only after the repository write succeeds, so the next call
			// sees the property as existing.
			properties.setProperty(propertyName, status);
		}
		catch(Exception e)
		{
		    // Failures are logged and rethrown, so callers can tell whether the status was
		    // stored.
		    logger.error("Failed to set application property UpdateAlertsStatus to " + status + ".", e);
		    throw new AppConfigException("Failed to set application property UpdateAlertsStatus to " + status + ".");
		}

    }
    public String getApplicationVersion(String applicationName) throws AppConfigException
    {
    	try
		{
			DashboardServices ds = (DashboardServices)SpringApplicationContext.getBean("dashboardServices");
			// Get repository
			AppConfig appConfig = (AppConfig)SpringApplicationContext.getBean("dashboardAppConfig");
			String repoName = appConfig.getRepository();

			UserContextInterface uci = ds.getUnrestrictedUC();
			// With no cached unrestricted context, one is taken from a trusted local session and
			// put into local admin mode; errors here are ignored, and a context that is still null
			// makes the next line throw into the outer handler.
			if(uci == null)
			{
				try
				{
					SessionContextInterface unrestrictedSession = ds.getLocalSessionContextFromTrusted(ds.getUnrestrictedUserName());
					if (unrestrictedSession != null)
					{
						uci = unrestrictedSession.getUserContext();
						uci.enableLocalAdminMode(ds.getAuthenticationDomain());
					}
				}
				catch(Exception e)
				{
			    	// Ignored; continue with the user context obtained so far
				}
			}
			RepositoryInterface repo = uci.getRepository(repoName);
			if(repo == null)
			{
				List<?> repositories = uci.getRepositories();
				if(repositories != null)
				{
					for(Object repository: repositories)
					{
						if(repository instanceof RepositoryInterface)
						{
							repo = (RepositoryInterface)repository;
							break;
						}
					}
				}
			}
			if(repo == null)
			{
				throw new Exception("Repository cannot be resolved.");
			}

			// Get SoftwareComponent instance to find the properties
			appConfig.getApplicationName();
			// The search uses the name passed in, not the configured application name.
			Filter filter = new Filter("Name", 0, applicationName);
			filter.setType("SoftwareComponent");

			List<?> searchList = repo.search(filter);
			SoftwareComponentInterface sci = (SoftwareComponentInterface)searchList.get(0);
			// A null first hit, like any exception above, falls through to the #ERR# marker.
			if(sci != null)
			{
				return sci.getSoftwareVersion();
			}
		} catch (Exception e)
		{
			logger.error("Failed to read the software version for " + applicationName, e);
		}
		return "#ERR#";

    }
}
