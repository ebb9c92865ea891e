/*
 * Holds the collaborators and settings the dashboard's mock configuration depends on: user
 * contexts, local user and session services, a configuration service and values read from
 * properties. Spring injects the collaborators through the setters and the instance is looked up
 * as the "dashboardSvcs" bean; init then reads local Properties, merges named settings from the
 * configuration service and names the metadata server from the admin user context's server list.
 * configurationService must therefore be set before init, and adminUC should be. The protected
 * getters feed AppConfigMock in the same package. The admin local session and the unrestricted
 * user context are built on first request and cached, the latter falling back to the admin
 * context.
 */
package com.ralnoro.bi.dashboard.mock;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServicesInterface;
import com.ralnoro.bi.dashboard.context.SASDashboardContext;
import com.ralnoro.report.repository.OMRID;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DashboardServicesMock implements DashboardServicesInterface
{
	private static Logger logger = Logger.getLogger(DashboardServicesMock.class);

	private static DashboardServicesInterface singleton = null;

	private UserContextInterface adminUC = null;
	private UserContextInterface omrAdminUC = null;
	private UserContextInterface unrestrictedUC = null;

	private String trustedAuthenticationDomain = null;
	private String unrestrictedUserName = null;

	private SessionContextInterface localAdminSession = null;
	private UserServiceInterface localUserService;
	private SessionServiceInterface localSessionService;

	private ConfigurationServiceInterface configurationService = null;

	/**
	 * Built-in values that hold until init replaces them from the configuration service or, for
	 * metaserver, from the admin user's server list.
	 */
	private String xmlCharEncoding = "UTF-8";
	private String selectedCacheManager = "EHCache";
	private String configFolder = null;
	private String repository = "Foundation";
	private String metadataAdminGroup = null;
	private String metadataUserGroup = null;
	private String metaserver = "METASERVER";

	private String candidateTypeHandlerConfigLocation = null;
	private String candidateRefHandlerConfigsSystemLocation = null;
	private String candidateRequestHandlerConfigsSystemLocation = null;

	private String workContentLocation = null;

	private String secureHostPortOverride = null;
	private String sessionCookieName = null;
	private String alternateAuthDomain = null;
	
	/**
	 * Milliseconds; 120000 is two minutes, kept when bid.eventgen.WebServiceTimeout is absent,
	 * empty or not a valid long.
	 */
	private long webServiceTimeout = 120000;

	/**
	 * Only init sets these, and only ever to true; a later init with the property off does not
	 * clear them.
	 */
	private boolean useGlobalTimestamp = false;
	private boolean clearEventHistoryOnEmptyWorkStore = false;

	public void setConfigurationService( ConfigurationServiceInterface cs )
	{
		configurationService = cs;
	}

	/**
	 * Get singleton instance of service
	 */
	public static synchronized DashboardServicesInterface getInstance()
	{
		if ( singleton == null )
		{
			singleton = (DashboardServicesInterface) SpringApplicationContext.getBean("dashboardSvcs");
		}
		return singleton;
	}

	public void init(Properties props)
	{
		// Plain lookups: a missing key leaves the field null, which AppConfigMock then asks for
		// again on each read.
		configFolder = props.getProperty("bid.RootSystemLocation");

		candidateTypeHandlerConfigLocation = props.getProperty("bid.CandidateTypeHandlerConfigsSystemLocation");
		candidateRefHandlerConfigsSystemLocation = props.getProperty("bid.CandidateRefHandlerConfigsSystemLocation");
		candidateRequestHandlerConfigsSystemLocation = props.getProperty("bid.CandidateRequestHandlerConfigsSystemLocation");

		workContentLocation = props.getProperty("bid.WorkSystemLocation");

		// get information from the local properties
		{
			secureHostPortOverride = props.getProperty("bid.eventgen.SecureHostPortOverride");
			// The word default, in any letter case, means no override and is stored as null just
			// like an absent property.
			if ( secureHostPortOverride != null && secureHostPortOverride.equalsIgnoreCase("default") )
				secureHostPortOverride = null;
	
			sessionCookieName = props.getProperty("bid.eventgen.SessionCookieName");
			if ( sessionCookieName != null && sessionCookieName.equalsIgnoreCase("default") )
				sessionCookieName = null;
			
			String value = props.getProperty("bid.eventgen.ClearEventHistoryOnEmptyWorkStore");
			// Only the text true, in any case, enables clearing; any other value leaves the flag
			// as it was.
			if ( value != null && value.length()>0 && "true".equalsIgnoreCase(value) )
			{
				clearEventHistoryOnEmptyWorkStore = true;
			}
			
			value = props.getProperty("bid.eventgen.WebServiceTimeout");
			if ( value != null && value.length()>0 )
			{
				try
				{
					// For example "abc" throws NumberFormatException, which is swallowed, so the
					// timeout stays 120000; "30000" sets it to 30000.
					long lVal = Long.parseLong(value);
					webServiceTimeout = lVal;
				} catch( Exception e) {}
			}

			alternateAuthDomain = props.getProperty("bid.eventgen.AlternateAuthDomain");
		}

		// get information from BID metadata properties
		{
			// Without an explicit application name, settings are read under the fixed name below.
			String bidName = props.getProperty("bid.eventgen.BIDashboard.ApplicationName");
			if( bidName == null )
			{
				bidName = "BI Dashboard 4.3";
			}
	
			String value;
			// If configurationService is null this call throws and init stops here, leaving the
			// remaining settings and the metaserver lookup undone.
			Properties bidProps = configurationService.getSettings(bidName);
	
			// Each setting below replaces its built-in value only when present and non-empty.
			value = bidProps.getProperty("bid.xmlCharEncoding");
			if ( value != null && value.length() > 0 )
			{
				xmlCharEncoding = value;
			}
	
			value = bidProps.getProperty("bid.Selected.CacheManager");
			if ( value != null && value.length() > 0 )
			{
				selectedCacheManager = value;
			}
	
			value = bidProps.getProperty("bid.adminGroup");
			if ( value != null && value.length() > 0 )
			{
				metadataAdminGroup = value;
			}
	
			value = bidProps.getProperty("bid.userGroup");
			if ( value != null && value.length() > 0 )
			{
				metadataUserGroup = value;
			}
	
			value = bidProps.getProperty("bid.Repository");
			if ( value != null && value.length() > 0 )
			{
				repository = value;
			}
	
			value = bidProps.getProperty("bid.UseGlobalTimestamp");
			if ( value != null && value.length() > 0 && "true".equalsIgnoreCase(value) )
			{
				useGlobalTimestamp = true;
			}
	
			// latency tolerances are given in milliseconds
	
			value = bidProps.getProperty("bid.UserDataLatencyTolerance");
			// Unlike the timeout, a present but unparsable value falls back to 300000 ms (5 * 60 *
			// 1000), while an absent or empty one leaves the field at 0.
			if ( value != null && value.length()>0 )
			{
				long lVal = 5 * 60 * 1000l;// 5 minute default in milliseconds
				try
				{
					lVal = Long.parseLong(value);
				} catch( Exception e) {}
	
				userDataLatencyTolerance = lVal;
			}
	
			value = bidProps.getProperty("bid.ConfigDataLatencyTolerance");
			// Same pattern: "15m" fails to parse and yields 1800000 ms (30 * 60 * 1000); absent or
			// empty leaves 0.
			if ( value != null && value.length()>0 )
			{
				// 30 minute default in milliseconds
				long lVal = 30 * 60 * 1000l;
				try
				{
					lVal = Long.parseLong(value);
				} catch( Exception e) {}
	
				configDataLatencyTolerance = lVal;
			}
		}

		// Any failure here, including a null adminUC, is ignored and metaserver keeps its previous
		// value.
		try
		{
			List<?> servers = adminUC.getServers();
			if ( servers != null )
			{
				Iterator serverIterator = servers.iterator();

				while ( serverIterator.hasNext() )
				{
					Object server = serverIterator.next();
					// The first metadata server in the list wins; later entries are not examined.
					if (server instanceof MetadataServerInterface)
					{
						metaserver = ((MetadataServerInterface)server).getName();
						break;
					}
				}
			}
		} catch( Exception e) {}
	}

	/**
	 * AppConfigMock caches what these protected getters return, so values changed by a later init
	 * may not reach it.
	 */
	protected String getConfigFolder()
	{
		return configFolder;
	}

	protected String getRepository()
	{
		return repository;
	}
	
	protected String getMetadataAdminGroup()
	{
		return metadataAdminGroup;
	}
	
	protected String getMetadataUserGroup()
	{
		return metadataUserGroup;
	}
	
	protected String getMetaserver()
	{
		return metaserver;
	}
	
	protected String getXmlCharEncoding()
	{
		return xmlCharEncoding;
	}
	
	protected String getSelectedCacheManager()
	{
		return selectedCacheManager;
	}

	public void setLocalSessionService(SessionServiceInterface lss)
	{
		localSessionService = lss;
	}

	public void setLocalUserService(UserServiceInterface us)
	{
		localUserService = us;
		// Group login is switched on as soon as the service arrives; a failure is ignored and the
		// service is still kept.
		try
		{
			localUserService.setGroupLoginEnabled(true);
		}
		catch(Exception e)
		{
			// Do nothing
		}
	}

	public DashboardContext getAdminDashboardContext() throws ContextCreationException 
	{
		// A new context is built on each call; if setting the admin session fails, the error is
		// logged and the context is returned without it.
		SASDashboardContext ctx = new SASDashboardContext(null);
		try
		{
			ctx.setLocalSessionContext(getAdminLocalSession());
		}
		catch(Exception e)
		{
			logger.error("Couldn't obtain local session for admin UC",e);
		}
		return ctx;
	}

	/**
	 * Ignores its argument; getUnrestrictedUC uses the domain given to
	 * setTrustedAuthenticationDomain instead.
	 */
	public void setAuthenticationDomain(String domain)
	{
		// do nothing
	}

	public void setUnrestrictedUserName(String unrestrictedUserName)
	{
		this.unrestrictedUserName = unrestrictedUserName;
	}

	public void setTrustedAuthenticationDomain(String domain)
	{
		trustedAuthenticationDomain = domain;
	}

	public String getTrustedAuthenticationDomain()
	{
		return trustedAuthenticationDomain;
	}

	public UserContextInterface getUnrestrictedUC()
	{
		// localUserService, trustedAuthenticationDomain and unrestrictedUserName must be set
		// before the first call, because the result is cached.
		if ( unrestrictedUC == null )
		{
			try
			{
				TrustedUserFactory tuf = new TrustedUserFactory(localUserService);
				tuf.setDomain(trustedAuthenticationDomain);

				try
				{
					// An authentication failure is logged with the user name; any other exception
					// is dropped by the outer catch.
					unrestrictedUC = tuf.create(unrestrictedUserName);
				}
				catch(TrustedAuthenticationException tae)
				{            
					logger.error( "Failed to authenticate user "+unrestrictedUserName+".", tae );            
				}

				if ( unrestrictedUC != null )
				{
					// The session is opened through the shared session service from
					// ServicesFacade, not the injected local one.
					SessionServiceInterface sessionService = ServicesFacade.getSessionService();
					sessionService.newSessionContext(unrestrictedUC);
				}
			}
			catch(Exception e) 
			{
				// Intentionally ignoring exception here, because we'll use the adminUC
				// if the unrestricted user can't be obtained
			}

			// Once the fallback is stored, later calls return adminUC without retrying; if adminUC
			// is still null, the whole attempt repeats on the next call.
			if ( unrestrictedUC == null )
			{
				// fall back to using the ADMIN UC
				unrestrictedUC = adminUC;
			}
		}

		return unrestrictedUC;
	}

	public DashboardContext getUnrestrictedDashboardContext() throws ContextCreationException 
	{
		// If getUnrestrictedUC returns null, the resulting NullPointerException is logged and the
		// context is returned without a local session.
		SASDashboardContext ctx = new SASDashboardContext(null);
		try
		{
			// Obtains the user context through getUnrestrictedUC, which creates it on first use.
			ctx.setLocalSessionContext(getUnrestrictedUC().getSessionContext());
		}
		catch(Exception e)
		{
			logger.error("Couldn't obtain local session for unrestricted UC",e);
		}

		return ctx;
	}

	public void setAdminUC( UserContextInterface auc )
	{
		// The field is set before the calls below, so adminUC is kept even when enabling local
		// admin mode or the OMRID registration fails, including a NullPointerException for a null
		// argument.
		adminUC = auc;
		try
		{
			adminUC.enableLocalAdminMode("DefaultAuth");
			OMRID.setSecuredUser(adminUC);
			OMRID.setInformationService(ServicesFacade.getInformationService());
		}
		catch (Exception e)
		{
			logger.error("Couldn't enable LocalAdminMode for admin UC", e);
		}
	}

	public UserContextInterface getAdminUC()
	{
		return adminUC;
	}

	/**
	 * This method returns the session context for the admin UC.
	 * This method does all the work required to create the admin's session context.
	 * This method should be called when a session context of the admin user is required.
	 */
	public SessionContextInterface getAdminLocalSession()
	{
		// Cached after the first success; a failure is logged, null is returned and the next call
		// tries again.
		if (localAdminSession == null)
		{
			try
			{
				// adminUC is handed to localUserService in its byte form, so adminUC,
				// localUserService and localSessionService must all be set by now.
				UserContextInterface localAdminUCI = localUserService.fromByteArray(adminUC.toByteArray());
				localAdminSession = localSessionService.newSessionContext(localAdminUCI);
				// This one session is cached and reused for every later call, so its timeout is
				// turned off.
				localAdminSession.setTimeoutDisabled(true);
			}
			catch (Exception e)
			{
				logger.error("Unable to create session context.",e);
			}
		}
		return localAdminSession;
	}

	public void setOmrAdminUC( UserContextInterface auc )
	{
		omrAdminUC = auc;
	}

	public UserContextInterface getOmrAdminUC()
	{
		return omrAdminUC;
	}

	/**
	 * Returns the same object as getAdminUC.
	 */
	public UserContextInterface getTrustedUser()
	{
		return adminUC;
	}

	public String getCandidateTypeHandlerConfigLocation()
	{
		return candidateTypeHandlerConfigLocation;
	}

	public String getCandidateRefHandlerConfigsSystemLocation()
	{
		return candidateRefHandlerConfigsSystemLocation;
	}

	public String getCandidateRequestHandlerConfigsSystemLocation()
	{
		return candidateRequestHandlerConfigsSystemLocation;
	}

	public String getSecureHostPortOverride()
	{
		return secureHostPortOverride;
	}

	public String getSessionCookieName()
	{
		return sessionCookieName;
	}

	public String getWorkContentLocation()
	{
		return workContentLocation;
	}

	public boolean useGlobalTimestamp()
	{
		return useGlobalTimestamp;
	}
	
	public boolean clearEventHistoryOnEmptyWorkStore()
	{
		return clearEventHistoryOnEmptyWorkStore;
	}
	
	/**
	 * No initializer: stays 0 unless init finds a non-empty setting for it.
	 */
	private long userDataLatencyTolerance;
	public long getUserDataLatencyTolerance()
	{
		return userDataLatencyTolerance;
	}

	private long configDataLatencyTolerance;
	public long getConfigDataLatencyTolerance()
	{
		return configDataLatencyTolerance;
	}
	
	public long getWebServiceTimeout()
	{
		return webServiceTimeout;
	}
	
	public String getAlternateAuthDomain()
	{
		return alternateAuthDomain;
	}

}
