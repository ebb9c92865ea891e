package com.ralnoro.bi.dashboard.listeners;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceAttributeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.MetadataSourceFactory;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.ServiceLoader;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.MetadataAttribute;
import com.ralnoro.services.logging.LoggingService;
import com.ralnoro.servlet.util.RB;
import com.ralnoro.text.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** 
 * A <code>ServletContextListener</code> implementation that
 * initializes the Logging Service configuration
 * and deploys the Foundation Services listed in the Foundation Services
 * metadata specified by the Web Deployment Descriptor.
 * This listener reads and interprets the values for the
 * "logging.service.configuration", "local.sas.foundation.services", and
 * "remote.sas.foundation.services" context-param's defined in the
 * project's web.xml file. 
 */
public class FoundationServicesContextListener implements ServletContextListener 
{
	/** The key for the web application context parameter specifying the 
	 * deployment services metadata to deploy and make available for local service lookups.
	 */
	public static final String LOCAL_SERVICES_METADATA = "local.sas.foundation.services";

	/** The key for the web application context parameter specifying the 
	 * deployment services metadata to deploy and make available for remote service lookups.
	 */
	public static final String REMOTE_SERVICES_METADATA = "remote.sas.foundation.services";
	
	/** The stored properties file entry specifying the software component used
	 * to deploy the services.
	 */
	public static final String SOFTWARE_COMPONENT_PROP = "software_component";

	/** The stored properties file entry specifying the deployment group used
	 * to deploy the services.
	 */
	public static final String DEPLOYMENT_GROUPS_PROP = "deployment_group_";

	/** The servlet context attribute storing
	 * the MetadataAttribute for the software_component used for 
	 * publishing local deployment services.
	 */
	public static final String LOCAL_SERVICES_ATTRIBUTES = "local.sas.services.attributes";

	/** The servlet context attribute storing
	 * the MetadataAttribute for the software_component used for 
	 * publishing remote deployment services.
	 */
	public static final String REMOTE_SERVICES_ATTRIBUTES = "remote.sas.services.attributes";
	
        /** The key for the web application context parameter specifying the 
	 * services logging configuration to use for all Foundation Services 
	 * pooled instances.
	 */
	public static final String LOGGING_SERVICE_CONFIG = "logging.service.configuration";
		
	/**
	 * Prefix joined to each resource key in the RB lookups below, so "ignoringException.txt" is
	 * looked up under this prefix.
	 */
	private static final String RB_KEY = "WebappExampleTemplates.";
	private static final String MISSING_LOGGING_CONFIG =
		"WARNING: Error occurred setting the Logging Service configuration.";
	/**
	 * {0} is filled with the metadata pathname by Message.format; the line separators split the
	 * warning over three log lines.
	 */
	private static final String MISSING_SERVICES_WARNING =  
		"WARNING: No local services were deployed for metadata resource properties: {0}"
		+ System.getProperty("line.separator") 
		+ "    Make sure that the software component and deployment group names are correct, and if reading services metadata from OMR,"
		+ System.getProperty("line.separator") 
		+ "        make sure the services metadata has been imported into the appropriate OMR repository.";

	/** 
	 * Default constructor.
	 */
	public FoundationServicesContextListener()
	{
	}

	/** 
	 * Receive notification that the web application is being 
	 * initialized and is ready to process requests.
	 *
	 * @param sce The web application context 
	 * This method is called prior to filters or servlet initialization.
	 * This method performs the following functions:
 	 *			<ul>
	 *			<li>Reads the Logging Service configuration context parameter
	 *			and sets the Logging Service configuration URL
	 *			<li>Reads the Web Deployment Descriptor to obtain the names of
	 *			the Foundation Services metadata resource properties files
	 *			<li>Calls the <code>deployServices</code> method to deploy local
	 *			services using metadata deployment and to look up remote services
 	 *			</ul>
	 * 
	 * @see #deployServices(String, ServletContext, boolean)
	 */
	public void contextInitialized(ServletContextEvent sce)
	{
		ServletContext sc = sce.getServletContext(); 

		// Set the Logging Service configuration
		String loggingConfig = sc.getInitParameter(LOGGING_SERVICE_CONFIG);
		// Without this parameter the Logging Service keeps its own default configuration.
		if (null != loggingConfig)
		{
			try
			{
			    // getResource returns null for a path missing from the web application; the
			    // resulting NullPointerException is caught below and only logged, so startup goes
			    // on.
			    URL url = sc.getResource(loggingConfig);
				LoggingService.setConfigurationURL(url.toString());						
			}
			catch (Throwable t)
			{
				// Catching Throwable keeps a bad logging setup from stopping service deployment.
				sc.log(MISSING_LOGGING_CONFIG, t);
			}
		}
		
		
		// Local services are deployed before the remote lookup runs; each kind is skipped when its
		// context parameter is absent.
		String metadataName = sc.getInitParameter(LOCAL_SERVICES_METADATA);	
		if (null != metadataName)
		{
			deployServices(metadataName, sc, false);
		}
		
		metadataName = sc.getInitParameter(REMOTE_SERVICES_METADATA);	
		if (null != metadataName)
		{
			deployServices(metadataName, sc, true);
		}
		
	}

	/** Receive notification that the web application is being 
	 * shutdown.
	 * This method removes the <code>LOCAL_SERVICES_ATTRIBUTES</code> and
	 * <code>REMOTE_SERVICES_ATTRIBUTES</code> attributes and destroys
	 * services found through the 
	 * <code>DiscoveryServiceInterface</code>, regardless of
	 * how those services were deployed.
	 * @param sce The web application context
	 */
	public void contextDestroyed(ServletContextEvent sce)
	{
		ServletContext sc = sce.getServletContext();
		
		// Destroying the discovery service also ends services deployed by other code, not only
		// those deployed here.
		destroyServices(sc);
	}
	
	/* Track deployments for private use.  */
	private static boolean servicesDeployed = false;
	/**
	 * These flags are static, so they hold across every caller in the class loader; once a deploy
	 * has succeeded, later calls of the same kind return at once until the class is reloaded.
	 */
	private static boolean remoteServicesDeployed = false;

	/** 
	 * Deploy servics listed in the metadata resource properties file identified
	 *  by the metadataName pathname.
	 *  This method calls the following methods to deploy the 
	 *  Foundation services and obtain service information for use
 	 *  in example requests and/or for logging purposes.
 	 *		<ul><li><code>MetadataSourceFactory.newMetadataSource(Properties)</code>
 	 *		<li><code>ServiceLoader.deployServices(MetadataSourceInterface, DiscoveryServiceInterface)</code>
 	 *		<li><code>ServiceLoader.lookupRemoteDiscoveryServices(MetadataSourceInterface, DiscoveryServiceInterface)</code>
 	 *		<li><code>DiscoveryServiceInterface.getLocalServices()</code>
 	 *		<li><code>DiscoveryServiceInterface.getRemoteServices()</code>
 	 *		</ul>
	 * @param metadataName The pathname of the properties file containing the metadata properties.
	 * @param sc The ServletContext object used for logging and for storing the
 	 *			LOCAL_SERVICES_ATTRIBUTES or REMOTE_SERVICES_ATTRIBUTES.
	 * @param remote The boolean value indicating if services are to
	 * 		be used locally or remotely.  The default is local services deployment.
	 */
	public static void deployServices(String metadataName, 
		ServletContext sc, boolean remote)
	{
		// If this wasn't the first time,
		// Don't do it again.
		if (((remote == false) && (servicesDeployed == true))
			|| ((remote == true) && (remoteServicesDeployed == true)))
		{
			// A second call for the same kind does nothing, even with a different metadata file.
			return;
		}

		// We do nothing if no resource properties file is listed in the <context-param> element in web.xml
		if (null == metadataName) 
		{
			return;
		}
		else
		{ // prepare to deploy
			try
			{
				String softwareComponentName;
				Properties props = new Properties();
			
				
				// Read the Foundation Services metadata resource properties file identified by the metadataName pathname
				InputStream is = sc.getResourceAsStream(metadataName);
			
				// A missing resource is only logged, and the deployed flag stays false, so a later
				// call can try again.
				if (null != is) 
				{
					// Load all of the properties into a Properties object
					props.load(is); 
	
					// Obtain software component name for metadata service
					softwareComponentName = props.getProperty(SOFTWARE_COMPONENT_PROP);
					
					// Get a reference to the discovery service interface
					DiscoveryServiceInterface ds = DiscoveryService.defaultInstance();
					
					// Get a reference to the metadata source interface for 
					// the logical metadata source name
					MetadataSourceInterface metadataSource = 
						MetadataSourceFactory.newMetadataSource(props);
						
					// If no metadata source is made, nothing is deployed, no flag is set and
					// nothing is logged.
					if (null != metadataSource)
					{
						// For local metadata sources, deploy local services,
						// based on the selected metadata source
						if (remote)
						{
							// Look up some remote services to check
							ServiceLoader.lookupRemoteDiscoveryServices(metadataSource, ds);
							// The flag is set only after the lookup returns; if it throws, a later
							// call will try again.
							remoteServicesDeployed = true;
						}
						else
						{
							// Otherwise we're only dealing with local deployment services
							
							// Deploy services from metadata using our metadata source
							ServiceLoader.deployServices(metadataSource, ds);
							servicesDeployed = true;
						}

						// Get an iterator to the deployed local services
						// or remote services, depending on which the user requested
						Iterator iter = null;
						// The iterator is used only to warn when no services were found, and a
						// failure here is logged and otherwise ignored.
						try
						{					
							if (remote)
							{
								iter = ds.getRemoteServices();
							}
							else
							{
								iter = ds.getLocalServices();
							}
						}
						catch (Exception ex)
						{
							// No services
							sc.log(RB.getStringResource(RB_KEY, "ignoringException.txt",
									Locale.getDefault()) + ex);
						}

						// Check to see if we actually got deployments
						if ((null == iter) || (!iter.hasNext()))
						{
							// Log a warning that no services were found
							sc.log(Message.format(MISSING_SERVICES_WARNING, metadataName));
						}

						// The attribute is stored only when the properties name a software
						// component; otherwise any attribute left from an earlier deploy stays in
						// the context.
						if (null != softwareComponentName)
						{
							// Package up software component name with
							// an attribute to pass around with discovery
							// service calls.
							ServiceAttributeInterface[] serviceAttributes = 
							{ new MetadataAttribute(null, softwareComponentName,
								"SoftwareComponent", null) };							

							// Store the attributes as a servlet context attribute											
							if (remote)
							{
								sc.setAttribute(REMOTE_SERVICES_ATTRIBUTES,
									serviceAttributes);																				
						
							}	
							else
							{
								sc.setAttribute(LOCAL_SERVICES_ATTRIBUTES,
									serviceAttributes);
								
							}							
						}
					}
					
						
				}
				else // There is no input properties stream
				{
					sc.log(Message.format(
						RB.getStringResource(RB_KEY, "propertiesNotFoundError.txt",
							Locale.getDefault()), metadataName));
	
					// If the initialization fails, we have to quit
					return;
				}
	
			}
			// Catch any exceptions
			catch (InitializationException iex)
			{
				// Every failure is logged with the metadata pathname and then swallowed, so the
				// web application still starts.
				sc.log(Message.format(
					RB.getStringResource(RB_KEY, "initializationExceptionError.txt",
						Locale.getDefault()), metadataName));
				sc.log(iex.toString());
	
				return;
			}
			catch (IOException ioex)
			{
				sc.log(Message.format(
				RB.getStringResource(RB_KEY, "IOExceptionError.txt",
					Locale.getDefault()), metadataName));
				sc.log(ioex.toString());
	
				return;
			}
			catch (ServiceException svex)
			{
				sc.log(Message.format(
				RB.getStringResource(RB_KEY, "serviceExceptionError.txt",
					Locale.getDefault()), metadataName));
				sc.log(svex.toString());
	
				return;
			}
			
		}
		
	} // deployServices

	/** 
	 * For the properties identified by the props object
	 *  deploy the listed services.
	 *  This method calls the following methods to deploy the 
	 *  Foundation Services.
 	 *		<ul><li><code>MetadataSourceFactory.newMetadataSource(Properties)</code>
 	 *		<li><code>ServiceLoader.deployServices(MetadataSourceInterface, DiscoveryServiceInterface)</code>
 	 *		<li><code>ServiceLoader.lookupRemoteDiscoveryServices(MetadataSourceInterface, DiscoveryServiceInterface)</code>
 	 *		<li><code>DiscoveryServiceInterface.getLocalServices()</code>
 	 *		<li><code>DiscoveryServiceInterface.getRemoteServices()</code>
 	 *		</ul>
	 *  Errors are silently ignored.
	 * @param props The Properties object
	 * @param remote The boolean value indicating if services are to
	 * 		be used locally or remotely.  The default is local services deployment.
	 */
	public static void deployServices(Properties props, boolean remote)
	{
		// If this wasn't the first time,
		// Don't do it again.
		if (((remote == false) && (servicesDeployed == true))
			|| ((remote == true) && (remoteServicesDeployed == true)))
		{
			// The deployed flags are shared with the ServletContext overload, so a deploy done by
			// either method blocks the other.
			return;
		}

		// We do nothing if no properties are given
		if (null == props) 
		{
			return;
		}
		else if (null == props) 
		{
			return;
		}
		else
		{ // prepare to deploy
			try
			{
				String softwareComponentName;
			
				// Obtain software component name for metadata service
				softwareComponentName = props.getProperty(SOFTWARE_COMPONENT_PROP);
				
				// Get a reference to the discovery service interface
				DiscoveryServiceInterface ds = DiscoveryService.defaultInstance();
				
				// Get a reference to the metadata source interface for 
				// the logical metadata source name
				MetadataSourceInterface metadataSource = 
					MetadataSourceFactory.newMetadataSource(props);
					
				// Unlike the ServletContext overload, this one logs nothing and stores no servlet
				// context attribute.
				if (null != metadataSource)
				{
					// For local metadata sources, deploy local services,
					// based on the selected metadata source
					if (remote)
					{
						// Look up some remote services to check
						ServiceLoader.lookupRemoteDiscoveryServices(metadataSource, ds);
						remoteServicesDeployed = true;
					}
					else
					{
						// Otherwise we're only dealing with local deployment services
						
						// Deploy services from metadata using our metadata source
						ServiceLoader.deployServices(metadataSource, ds);
						servicesDeployed = true;
					}

					// Get an iterator to the deployed local services
					// or remote services, depending on which the user requested
					Iterator iter = null;
					try
					{					
						if (remote)
						{
							iter = ds.getRemoteServices();
						}
						else
						{
							iter = ds.getLocalServices();
						}
					}
					catch (Exception ex)
					{
						// No services; ignored
					}

					// Check to see if we actually got deployments; nothing is reported here
					if ((null != iter) && (!iter.hasNext()))
					{
					}

					if (null != softwareComponentName)
					{
						// Package up software component name with
						// an attribute to pass around with discovery
						// service calls.
						ServiceAttributeInterface[] serviceAttributes = 
						{ new MetadataAttribute(null, softwareComponentName,
							"SoftwareComponent", null) };							
					}
				}
	
			}
			// Exceptions are ignored
			catch (InitializationException iex)
			{
				return;
			}
			catch (ServiceException svex)
			{
				return;
			}
			
		}
		
	} // Properties deployServices
	
	/** Destroy all services so they can be re-deployed.
	 */
	public static void destroyServices(ServletContext sc)
	{
		// The attributes are removed before the services are destroyed, so readers never find
		// attributes for services already gone.
		try
		{
			// Remove any servlet attributes related to services
			sc.removeAttribute(LOCAL_SERVICES_ATTRIBUTES);
			// The static deployed flags are not reset here, so deployServices still returns early
			// after this call.
			sc.removeAttribute(REMOTE_SERVICES_ATTRIBUTES);

			// Destroy all found or deployed services
			DiscoveryService.defaultInstance().destroy();
		}
		catch (ServiceException se)
		{
			// Failures are logged and ignored so that shutdown carries on.
			sc.log(RB.getStringResource(RB_KEY, "ignoringException.txt",
					Locale.getDefault()) + se);
		}
		catch (RemoteException re)
		{
			sc.log(RB.getStringResource(RB_KEY, "ignoringException.txt",
					Locale.getDefault()) + re);
		}
	}

	
} // public class FoundationServicesContextListener
