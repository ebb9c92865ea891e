/*
 * Acts as the process-wide holder of configuration, injected platform services and the trusted and
 * admin user contexts that request handling shares, and exposes them through a lazily created
 * singleton. For each request, getDashboardContext finds the remote session context, either in the
 * HTTP session or by the "saspfs_sessionid" request parameter. It then builds a
 * SASDashboardContext with locale, theme and portlet details and caches that context on the
 * request. Local session contexts are rebuilt from the shared session's user, held in a
 * size-bounded cache, and queued to a background thread for destruction when they leave the cache
 * or the HTTP session. Metadata lookups go through the repository of a given user context, and
 * JDBC connections come from per-provider, per-person pools filled on demand. setAdminUC and the
 * service setters must run before init, which reads the admin session and starts the destroy
 * thread.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.cache.CacheBindingEvent;
import com.ralnoro.bi.dashboard.cache.CacheBindingListener;
import com.ralnoro.bi.dashboard.cache.CacheManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SimpleLocaleResolver;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.link.LinkInfo;
import com.ralnoro.framework.commons.holders.LocaleHolder;
import com.ralnoro.framework.commons.resolvers.LocaleResolverInterface;
import com.ralnoro.framework.commons.resolvers.ThemeResolverInterface;
import com.ralnoro.framework.config.ApplicationConfiguration;
import com.ralnoro.framework.config.ApplicationRegistration;
import com.ralnoro.framework.config.ConfigurationServiceInterface;
import com.ralnoro.framework.services.metadata.BaseAssociationFilter;
import com.ralnoro.framework.themes.client.Theme;
import com.ralnoro.framework.themes.client.ThemeServiceInterface;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.framework.webapp.helpers.ThemeHelper;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.portal.portlet.RemotePortletContext;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.preferences.SASProfileUtil;
import com.ralnoro.report.repository.OMRID;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.ChannelInterface;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.publish.DatasetEntryInterface;
import com.ralnoro.services.publish.EntryInterface;
import com.ralnoro.services.publish.HTMLEntryInterface;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.publish.metadata.PackageInterface;
import com.ralnoro.services.security.login.PFSGroupPrincipal;
import com.ralnoro.services.security.login.PFSRolePrincipal;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.util.AttributeMapInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.webapp.util.SessionContextListener;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.swing.tree.DefaultTreeModel;

import org.apache.axis.collections.LRUMap;

/**
 * Interface to access connections, services, etc...
 * These are for general use and are not tied to a particular user's request or session.
 */
public class DashboardServices {

	/**
	 * Session context of the admin user context, captured in init. getTrustedSession returns it,
	 * and getAdminDashboardContext uses it as the local session of admin contexts.
	 */
	SessionContextInterface adminSession = null;
	
	/**
	 * The four connection tables share one key, the provider key. registerConnectionProps fills
	 * all four together, and addConnectionsToPool reads the properties, driver class and URL back
	 * by that key.
	 */
	private Hashtable connectionPropsTable = new Hashtable();
	private Hashtable connectionDriverClassesTable = new Hashtable();
	/**
	 * Holds the JDBC URL passed to DriverManager when a provider uses a non-workspace driver
	 * class.
	 */
	private Hashtable connectionDriverUrlsTable = new Hashtable();
	/**
	 * Maps a provider key to its SqlConnectionPool. getSqlConnection, canAddConnection,
	 * addConnectionToPool and returnSqlConnectionToPool all look pools up here.
	 */
	private Hashtable connectionPoolTable = new Hashtable();
	/**
	 * Maps a remote session context entity key to an ArrayList of the HttpSessions bound to it, so
	 * that all of those sessions can be invalidated together.
	 */
	private Hashtable rscKeyToSessionTable = new Hashtable();
	
	/**
	 * Set in init and always ends with "/". It is given to new contexts only when the HTTP session
	 * has no THEME_URL attribute.
	 */
	private String themeRoot = null;
	private String portletRoot = null;
	private String portalRoot = null;
	private String authDomain = null;
	private String trustedAuthenticationDomain = null;
	/**
	 * The four row-number settings are kept as strings, default to "15" when their property is
	 * absent, and are copied unvalidated onto every dashboard context.
	 */
	private String dashboardRowNumber = null;
	private String indicatorRowNumber = null;
	private String rangeRowNumber = null;
	private String modelRowNumber = null;
	private String dashboardRoot = null;
	/**
	 * These defaults are replaced by the "adminGroup" and "adminRole" properties when those are
	 * present. canUpdatePortlet falls back to the role when a portlet cannot be fetched.
	 */
	private String adminGroup = "Dashboard Admins";
	private String adminRole = "BI Dashboard: Administration";
	private String limitedUsersGroup = null;
	/**
	 * The workspace server is looked up by this id first, then by workspaceServerName, then as the
	 * first logical server found; see getWorkspaceServer.
	 */
	private String workspaceServerId = null;
	private String repositoryId = null;
	private String workspaceServerName = null;
	/**
	 * Replaced only by a non-blank "Repository" property. This is the repository that lookups use
	 * when no repository name is given.
	 */
	public String repositoryName = "Foundation"; // default to one that will be there anyway
	private String jaasConfig = null;
	private boolean servicesHaveBeenBootstraped = false;
	private String metadataClientProps = null;
	private String metadataServerProps = null;
	/**
	 * Character encoding copied onto each dashboard context, taken from the "displayCharEncoding"
	 * property.
	 */
	private String displayCharEncoding = "UTF-8";
	private String sasDocRoot = null;
	/**
	 * Replaced in init only when a non-null context is passed, so an earlier value survives a null
	 * argument.
	 */
	private ServletContext servletContext = null;
	// When true, results object query results are kept in the session.
	// NOTE: if the metadata objects are changed while the users are logged in, the results of queries will be stale
	private boolean keepObjectQueryResultsInSession = false;
	
	/**
	 * Each counter below is raised by an increment method that stops at Long.MAX_VALUE, so the
	 * counter saturates instead of wrapping to a negative value.
	 */
	private long sessionsCreated = 0;
	private long sessionsDestroyed = 0;
	private long configObjSessionCacheHits = 0;
	private long configObjSessionCacheMisses = 0;
	private long webAppContextCreates = 0;
	private long numDashboardRequests = 0;
	private long sharedSessionCreates = 0;
	
	/**
	 * The cache for local session objects
	 */
	private CacheManager localSessionCache;
	/**
	 * The number of times a local sessionContext was successfully retrieved
	 */
	private long localSessionCacheHits = 0;
	/**
	 * The number of times a local sessionContext was not retrieved from the local session cache
	 */
	private long localSessionCacheMisses = 0;
	
	/**
	 * Reset to false by init.
	 */
	private boolean isDestroyed = false;
	
	/**
	 * Whether canUpdatePortlet checks the user's permission on the portlet.
	 */
	private boolean enforcePortletSecurity = false;
	
	/**
	 * Should the portlet manage link be shown (in a portal)?
	 */
	private boolean portletShowManageLink = false;
	
	/**
	 * Should a full recursive object search (i.e. getFolderItemsRecursive called on all root folders)
	 * be performed all of the time (instead of filtering for items by certain
	 * repository relationships)?
	 */
	private boolean alwaysUseFullRecursiveObjectSearch = false;
	
	/**
	 * The same Properties object passed to init. getApplicationProperties hands it out without
	 * copying, so callers see later changes.
	 */
	private Properties applicationProperties;
	
	/**
	 * Static, so every instance shares this cache. Within this class, only clearPortalItemCache
	 * touches it.
	 */
	private static LRUMap portalItemsCache = new LRUMap();
	/**
	 * Read from the "_sas_ApplicationConfiguration" servlet context attribute in init, only when
	 * no configuration has been set yet.
	 */
	private ApplicationConfiguration metadataApplicationConfiguration = null;
	
	// cache entry holding a local session context; queues it for destruction when it leaves the cache
	class SessionContextInterfaceWrapper implements CacheBindingListener {
		/**
		 * Set to null once the cache reports a state change, so a later getSessionContextInterface
		 * returns null instead of a context that is queued for destruction.
		 */
		SessionContextInterface sessionCtx = null;
		DashboardServices svcs = null;
		Object lock = null;
		SessionContextInterfaceWrapper(SessionContextInterface sessionCtx, DashboardServices svcs) {
			this.sessionCtx = sessionCtx;
			this.svcs = svcs;
		}
		public SessionContextInterface getSessionContextInterface() {
			return sessionCtx;
		}
		/**
		 * Called by the cache manager when this entry's cache state changes. The held context is
		 * handed to the destroy queue, and the reference is then dropped so it cannot be handed
		 * out again.
		 */
		public void cachedObjectStateChanged(CacheBindingEvent evt) {
			svcs.addToDestroySessionQueue(sessionCtx);
			sessionCtx = null;
		}
	}
	
	// necessary to allow httpsession.removeAttribute to cause sessioncontextinterfacewrapper cache items to be removed, which will, in turn, fire the cache binding listener
	class SessionContextInterfaceWrapperPointer implements HttpSessionBindingListener {
		private String sessionKey;
		private DashboardServices svcs;
		public SessionContextInterfaceWrapperPointer(String sessionKey, DashboardServices svcs) {
			this.sessionKey = sessionKey;
			this.svcs = svcs;
		}
		public void valueBound(HttpSessionBindingEvent evt) {
			
		}
		/**
		 * Removes the wrapper from the local session cache by key and queues its context. Nothing
		 * happens if the entry is already gone.
		 */
		public void valueUnbound(HttpSessionBindingEvent evt) {
			Logger.debug(this, "valueUnbound called");
        	svcs.addToDestroySessionQueue(sessionKey);
		}
	}
	
	/**
	 * Background thread that destroys queued local session contexts outside request threads. init
	 * starts it, and its loop never ends.
	 */
	class LocalSessionDestroyQueue extends Thread implements Runnable {
		/**
		 * Access is guarded by synchronizing on the list itself. Both the adding and the removing
		 * paths lock it.
		 */
		ArrayList sessionsToDestroyList = new ArrayList();
		LocalSessionDestroyQueue() {
			super();	
		}
		void addSessionToDestroy(SessionContextInterface sessCtx) {
			synchronized(sessionsToDestroyList) {
				sessionsToDestroyList.add(sessCtx);
			}
		}
		/**
		 * Read without the lock. It reports the current queue length for
		 * getDestroySessionQueueLength.
		 */
		int getNumSessionsToDestroy() {
			return sessionsToDestroyList.size();
		}
		/**
		 * Drains the queue, then sleeps ten seconds, forever. An interrupt only cuts one sleep
		 * short.
		 */
		public void run() {
			while (true) {
				destroySessionsInQueue();
				
				try {
					Thread.sleep(10000L);
				}
				catch (InterruptedException ie) { // do nothing
				}
			}
		}
		/**
		 * Works on a clone of the list so that new additions can proceed while destroy calls run.
		 * A context is removed after a successful destroy, or after an IllegalStateException,
		 * which is taken to mean it is already gone. Any other exception leaves it queued, so it
		 * is retried on the next pass ten seconds later.
		 */
		protected void destroySessionsInQueue() {
		
			ArrayList tempSessionList = null;
			synchronized(sessionsToDestroyList) {
				tempSessionList = (ArrayList)sessionsToDestroyList.clone();
			}
			SessionContextInterface sessCtx = null;
			Iterator itor = tempSessionList.iterator();
			while (itor.hasNext()) {
				try {
					sessCtx = (SessionContextInterface)itor.next();
					// Locks on the context itself so that destroy does not overlap other code that
					// synchronizes on the same context.
					synchronized(sessCtx) {
						sessCtx.destroy();
					}
					synchronized(sessionsToDestroyList) { sessionsToDestroyList.remove(sessCtx); }
				}
				catch (IllegalStateException ise) {
					synchronized(sessionsToDestroyList) { sessionsToDestroyList.remove(sessCtx); }
				}
				catch (Exception e) {
					Logger.warn(this, "Exception destroying SessionContext: "+e.getMessage());
					Logger.debug(this, e.getMessage(), e);
				}
			}
			
		}
	}
	
	
	private SessionServiceInterface remoteSessionService;
	
	private SessionServiceInterface localSessionService;
	
	private UserServiceInterface localUserService;
	private UserServiceInterface remoteUserService;
	private ConfigurationServiceInterface configurationService;
	
	public void setTrustedUserName(String trustedUserName) {
		this.trustedUserName = trustedUserName;
	}
	
	/**
	 * Stores the admin context even if the steps below fail. It enables local admin mode under the
	 * "DefaultAuth" domain and registers this user and the information service with OMRID.
	 * Failures are only logged.
	 */
	public void setAdminUC(UserContextInterface adminUC) {
		this.adminUC = adminUC;
		
		try {
			this.adminUC.enableLocalAdminMode("DefaultAuth");
			
			OMRID.setSecuredUser(adminUC);
			OMRID.setInformationService(ServicesFacade.getInformationService());
		}
		catch (Exception e) {
			Logger.error(this, "Couldn't enableLocalAdminMode for admin UC", e);
		}
	}
	
	public void setOmrUserName(String userName) {
		this.omrUserName = userName;
	}
	
	public void setOmrAdminUC(UserContextInterface omrAdminUC) {
		this.omrAdminUC = omrAdminUC;
	}
	
	public void setRemoteSessionService(SessionServiceInterface remoteSessionService) {
		this.remoteSessionService = remoteSessionService;
	}
	
	public SessionServiceInterface getRemoteSessionService() {
		return remoteSessionService;
	}
	
	public void setLocalSessionService(SessionServiceInterface localSessionService) {
		this.localSessionService = localSessionService;
	}
	
	public SessionServiceInterface getLocalSessionService() {
		return localSessionService;
	}
	
	/**
	 * Turns group login on for the local user service. Any exception from that call is ignored,
	 * and the service is kept.
	 */
	public void setLocalUserService(UserServiceInterface localUserService) {
		this.localUserService = localUserService;
		try {
			localUserService.setGroupLoginEnabled(true);
		}
		catch (Exception e) {
			// ignore
		}
	}
	
	public UserServiceInterface getLocalUserService() {
		return localUserService;
	}
	
	public void setRemoteUserService(UserServiceInterface remoteUserService) {
		this.remoteUserService = remoteUserService;
	}
	
	public UserServiceInterface getRemoteUserService() {
		return remoteUserService;
	}
	
	public void setConfigurationService(ConfigurationServiceInterface configurationService) {
		this.configurationService = configurationService;
	}

	// the trusted user name is a trusted user that can be used for elevated access, such as creating metadata, accessing secured metadata objects, etc.
	private String trustedUserName;

	// the admin UC contains the Trusted Session trusted user
	private UserContextInterface adminUC;
	
	private String omrUserName;
	private String sasPortalRoot = null;
	private UserContextInterface omrAdminUC;
	
    //This starts the link to the SAS portal item if only the portlet ID is given
    public static String SAS_PORTAL_ITEM_LAUNCH_STR ="viewItem.do?com.ralnoro.portal.ItemId=";
    
	// authorizationDomain is the domain to be used for 
	// trusted/integrated users
	// Needs to be set if you want non-default domain used
	public void setAuthenticationDomain(String authDomain) {
		this.authDomain = authDomain;
	}
	
	public void setTrustedAuthenticationDomain(String trustedAuthenticationDomain) {
		this.trustedAuthenticationDomain = trustedAuthenticationDomain;
	}

	/**
	 * The number of connections each addConnectionsToPool call creates for a person. It is public,
	 * static and not final, so it can be changed at run time.
	 */
	public static int USER_CONN_POOL_SIZE = 1;

	/**
	 * Also assigned by the private constructor. getInstance is the only path shown that creates an
	 * instance.
	 */
	static DashboardServices singleton = null;

	private DashboardServices() {
		singleton = this;
	}
	
	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized DashboardServices getInstance() {
		if (singleton == null) {
			singleton = new DashboardServices();
		}
		return singleton;
	}

	/**
	 * Reads every setting from props and builds the local session cache, then starts the destroy
	 * thread. setAdminUC must have been called first. init must run only once, because starting
	 * the same Thread a second time throws IllegalThreadStateException.
	 */
	public void init(Properties props, ServletContext servletContext) throws Exception {
		this.applicationProperties = props;
		
		if (servletContext != null)
			this.servletContext = servletContext;
		
		// Throws NullPointerException if setAdminUC has not been called.
		this.adminSession = adminUC.getSessionContext();
		
		// The property wins over a value set through setAuthenticationDomain. When neither is
		// given, the domain falls back to "DefaultAuth".
		String dom = props.getProperty("trustedUserDomain");
		if (dom != null) {
			authDomain = dom;
		}
		if (authDomain == null) {
			authDomain = "DefaultAuth";
		}
		// Overrides setTrustedAuthenticationDomain only when the property is present. Otherwise
		// the trusted domain can stay null, and getLocalSession then skips its second attempt.
		dom = props.getProperty("Midtier.trusted.domain");
		if (dom != null) {
			trustedAuthenticationDomain = dom;
		}

		String troot = null;
		String defaultTheme = props.getProperty("Default.Theme");

		// troot is still null at this point, so themeRoot always becomes the fixed default path.
		// The warning names the configured Default.Theme value.
		if (null == troot) {
			troot = "/SASTheme_default/themes/default/";
			Logger.warn(this, "Default.Theme path for : " +defaultTheme+ " could not be obtained from wip, using: "+troot);
		}
		
		this.themeRoot = troot;
		
		// Ensures a trailing slash. For example, "/a/b" becomes "/a/b/", while "/a/b/" and null
		// are left as they are.
		themeRoot = (themeRoot == null ? null : (themeRoot.endsWith("/") ? themeRoot : themeRoot +"/"));
		Logger.info(this, "Default.Theme root path is: "+themeRoot);
		
		// A missing property gives "15". A present value is kept as is, even if it is not a
		// number.
		dashboardRowNumber = props.getProperty("DashboardRowNumber");
		if (dashboardRowNumber == null) {
			dashboardRowNumber = "15";
		}
		indicatorRowNumber = props.getProperty("IndicatorRowNumber");
		if (indicatorRowNumber == null) {
			indicatorRowNumber = "15";
		}
		rangeRowNumber = props.getProperty("RangeRowNumber");
		if (rangeRowNumber == null) {
			rangeRowNumber = "15";
		}
		modelRowNumber = props.getProperty("ModelRowNumber");
		if (modelRowNumber == null) {
			modelRowNumber = "15";
		}
		// May be null when the property is absent. It is passed on unchanged to each context.
		portalRoot = props.getProperty("Portal.root");
		
		try {
			// Uses the URL registered for the portlet component. Any failure leaves portletRoot
			// null, and makePortletRequestInfo then works with that null.
			this.portletRoot = this.getSoftwareComponentURL("BI Dashboard 4.2");
		}
		catch (Exception e) {
			// do nothing
		}
		this.portletRoot = this.portletRoot==null ? null : (this.portletRoot.endsWith("/") ? this.portletRoot : this.portletRoot+"/");
		
		this.dashboardRoot = props.getProperty("Resource.root");
		this.dashboardRoot = this.dashboardRoot==null ? null : (this.dashboardRoot.endsWith("/") ? this.dashboardRoot : this.dashboardRoot+"/");
		
		// SAS Doc root URL
		this.sasDocRoot = null; // init
		// Tries the first help registration, then the second when the first gives null or an empty
		// string. Any exception leaves sasDocRoot null.
		try {
			this.sasDocRoot = this.getSoftwareComponentURL("Help Viewer Meta Config 9.2"); // may be empty
			
			if ((this.sasDocRoot == null) || (this.sasDocRoot.length()==0)) {
				this.sasDocRoot = this.getSoftwareComponentURL("SAS Help Viewer Metadata Configuration 9.2"); // may be empty
			}
			this.sasDocRoot = this.sasDocRoot==null ? null : (this.sasDocRoot.endsWith("/") ? this.sasDocRoot : this.sasDocRoot+"/");		
		}
		catch (Exception e) {
			this.sasDocRoot = null; // no SAS Doc Controller found
		}
		
		// A missing property keeps the built-in default name.
		String adminGroupProp = props.getProperty("adminGroup");
		adminGroup = adminGroupProp != null ? adminGroupProp : adminGroup;
		
		String adminRoleProp = props.getProperty("adminRole");
		adminRole = adminRoleProp != null ? adminRoleProp : adminRole;
	
		// Only filled when still null, so values set earlier survive a re-read of props.
		if (metadataClientProps == null) {
			metadataClientProps = props.getProperty("MetadataClientProperties");
		}
		if (metadataServerProps == null) {
			metadataServerProps = props.getProperty("MetadataServerProperties");
		}
		
		jaasConfig = props.getProperty("jaasConfig");
		
		String workspaceServerProp = props.getProperty("WorkspaceServer");
		// A missing or blank "WorkspaceServer" property keeps the previous name. The name is then
		// trimmed; for example, " WS1 " becomes "WS1".
		workspaceServerName = workspaceServerProp==null||workspaceServerProp.trim().length()<=0 ? workspaceServerName : workspaceServerProp;
		
		if ( workspaceServerName != null )
			workspaceServerName = workspaceServerName.trim();
		
		String reposProp = props.getProperty("Repository");
		// For example, "  " keeps "Foundation", and " Main " becomes "Main" after the trim below.
		repositoryName = reposProp == null || reposProp.trim().length() <= 0 ? repositoryName : reposProp;

		repositoryName = repositoryName.trim();

		// Unlike the name fields, the ids become null when their property is absent, and are
		// trimmed otherwise.
		workspaceServerId = props.getProperty("WorkspaceServerId");
		workspaceServerId = (workspaceServerId != null) ? workspaceServerId
				.trim() : null;

		repositoryId = props.getProperty("RepositoryId");
		repositoryId = (repositoryId != null) ? repositoryId
				.trim() : null;
		
		displayCharEncoding = props.getProperty("displayCharEncoding", "UTF-8");
		
		// Reads from the servletContext parameter rather than the field, and only when no
		// configuration is held yet.
		if (this.metadataApplicationConfiguration == null)
			this.metadataApplicationConfiguration = (ApplicationConfiguration) servletContext.getAttribute("_sas_ApplicationConfiguration");
		
	
		// Only the exact string "true" turns these on. "TRUE" or "yes" leave them false.
		enforcePortletSecurity = "true".equals(props.getProperty("enforcePortletSecurity")) ? true : false;
		portletShowManageLink = "true".equals(props.getProperty("portletShowManageLink")) ? true : false;
		
		// Accepts any value whose lower-case form starts with "t", "y" or "1", such as "True",
		// "yes" or "1". Any other value leaves the flag false.
		String keepObjectQueryResultsInSessionStr = props.getProperty("keepObjectQueryResultsInSession");
		if (keepObjectQueryResultsInSessionStr != null) {
			if (
					keepObjectQueryResultsInSessionStr.toLowerCase().startsWith("t")
				||
					keepObjectQueryResultsInSessionStr.toLowerCase().startsWith("y")
				||
					keepObjectQueryResultsInSessionStr.toLowerCase().startsWith("1")
				)
				this.keepObjectQueryResultsInSession = true;
		}
		
		String alwaysUseFullRecursiveObjectSearchStr = props.getProperty("alwaysUseFullRecursiveObjectSearch");
		if (alwaysUseFullRecursiveObjectSearchStr != null) {
			if (
					alwaysUseFullRecursiveObjectSearchStr.toLowerCase().startsWith("t")
				||
					alwaysUseFullRecursiveObjectSearchStr.toLowerCase().startsWith("y")
				||
					alwaysUseFullRecursiveObjectSearchStr.toLowerCase().startsWith("1")
				)
				this.alwaysUseFullRecursiveObjectSearch = true;
		}
		
		// The default is 400. An unparsable value such as "abc" is logged at debug level, and 400
		// is kept.
		String localSessionCacheSizeStr = props.getProperty("localSessionContextCacheSize", "400");
		long localSessionCacheSize = 400;
		try {
			localSessionCacheSize = Long.parseLong(localSessionCacheSizeStr);
		}
		catch (NumberFormatException nfe) {
			Logger.debug(this, "Couldn't parse a number from: "+localSessionCacheSizeStr);
		}
		
		// Each call replaces the cache. Entries of an earlier cache are not moved over.
		this.localSessionCache = new CacheManager(localSessionCacheSize);
		Logger.debug(this, "Created Local Session Context cache with size: "+localSessionCacheSize);
		
		// The thread must be started here because nothing else drains the destroy queue.
		this.destroySessionQueue.start();
		this.isDestroyed = false;
	}
	
	public String getSASDocRoot() {
		return this.sasDocRoot;
	}
	
	public ServletContext getServletContext() {
		return this.servletContext;
	}
	
	public Properties getApplicationProperties() {
		return this.applicationProperties;
	}
	
	/**
	 * Looks the user up in the local user service as the admin user. If no user is found, it
	 * creates one with an empty password in authDomain, and if that also gives null, it tries
	 * "DefaultAuth". It throws only when all three give null.
	 */
	public UserContextInterface getLocalUserContextFromTrusted(String remoteUser)
			throws RemoteException,
				ServiceException,
				DashboardServicesException {
		
		UserContextInterface uci = this.localUserService.getUser(this.adminUC, remoteUser);
		if (uci == null) {
			uci = this.localUserService.newUser(remoteUser, "", this.authDomain);
		}
		
		// fall back on the default authentication domain
		if (uci == null) {
			uci = this.localUserService.newUser(remoteUser, "", "DefaultAuth");
		}
		
		if (uci != null) {
			return uci;
		}
		else {
			throw new DashboardServicesException("trouble getting UserContextInterface for "+remoteUser);
		}
	}
	
	/**
	 * Creates a new session context on every call through the facade's session service, not
	 * localSessionService. Callers own the result.
	 */
	public SessionContextInterface getLocalSessionContextFromTrusted(String remoteUser)
			throws RemoteException,
				ServiceException,
				DashboardServicesException {
		
		UserContextInterface uci = getLocalUserContextFromTrusted(remoteUser);
		
		SessionServiceInterface sessionService = ServicesFacade.getSessionService();
		SessionContextInterface sessionContext = sessionService.newSessionContext(uci);
		
		return sessionContext;
	}
	
	/**
	 * Given a metadata path in SBIP format, but with '/' delimiters, return the MetadataInterface
	 * of the object at that location, looked up as the OMR admin user.
	 * @param path
	 * @return
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	public MetadataInterface getMetadataObjectByPath(String path) 
			throws RemoteException,
				ServiceException {
		// Uses the configured repository name, then the OMR admin user context.
		return getMetadataObjectByPath(path, this.repositoryName);
	}
	
	public MetadataInterface getMetadataObjectByPath(String path, String someRepositoryName) 
			throws RemoteException,
				ServiceException {
		
		UserContextInterface uc = this.getOmrAdminUC();
		return getMetadataObjectByPath(path, someRepositoryName, uc);
	}

	/**
	 * The path is wrapped in a PathUrl and resolved by the repository that the given user context
	 * sees. A missing repository or object surfaces as whatever the repository calls return or
	 * throw.
	 */
	public MetadataInterface getMetadataObjectByPath(String path, String someRepositoryName, UserContextInterface uc)
			throws RemoteException,
				ServiceException {
		RepositoryInterface rep = uc.getRepository(someRepositoryName);
		
		PathUrl pathUrl = new PathUrl(path);
		
		return rep.getObjectByPath(pathUrl);
	}
	
	public synchronized SessionContextInterface getTrustedSession() {
		return adminSession;
	}
	
	public UserContextInterface getTrustedUser() {
		return this.adminUC;
	}
	
	public UserContextInterface getAdminUC() {
		return this.adminUC;
	}
	
	public UserContextInterface getOmrAdminUC() {
		return this.omrAdminUC;
	}
	
	/**
	 * The "sessionRegisteredForRSC" attribute ensures that each HttpSession is added only once.
	 * For example, two HttpSessions sharing one remote key end up in a single two-item list.
	 */
	private void registerHttpSessionForRemoteSessionContext(String entityKey, HttpSession session) {
		Boolean registered = (Boolean)session.getAttribute("sessionRegisteredForRSC");
		if (registered == Boolean.TRUE) return;
		
		Object existing = rscKeyToSessionTable.get(entityKey);
		ArrayList sessionList = null;
		if (existing != null) {
			sessionList = (ArrayList) existing;
		}
		else {
			sessionList = new ArrayList();
			rscKeyToSessionTable.put(entityKey, sessionList);
		}
		sessionList.add(session);
		session.setAttribute("sessionRegisteredForRSC", Boolean.TRUE);
	}
	
	/**
	 * Invalidates every HttpSession registered under the key while holding the table lock. A
	 * session that is already invalidated only logs. The entry is removed afterwards, so repeating
	 * the call with the same key does nothing.
	 */
	public void invalidateHttpSessionsForRemoteSessionContext(String entityKey) {
		synchronized (this.rscKeyToSessionTable) {
			List sessions = (List)rscKeyToSessionTable.get(entityKey);
			if (sessions == null) return;
			
			Iterator itor = sessions.iterator();
			while (itor.hasNext()) {
				HttpSession session = (HttpSession)itor.next();
				try {
					session.invalidate();
				}
				catch (Exception e) {
					Logger.debug(this, "session already invalidated: "+e.getMessage());
				}
			}
			rscKeyToSessionTable.remove(entityKey);
		}
	}
	
	
	/**
	 * Create a DashboardContext using metadata and an HttpServletRequest object. Usually
	 * used when a user has logged in and you want to get all the information needed to proceed.
	 * @param request
	 * @return
	 * @throws ContextCreationException
	 * @throws RemoteException
	 */
	public DashboardContext getDashboardContext(HttpServletRequest request) 
			throws ContextCreationException, RemoteException {
		
		//attempt to get context on request first, if it's already there we can just return it
		DashboardContext db_ctx = (DashboardContext)request.getAttribute("DASHBOARD_CONTEXT");
		// A context already built for this request is reused, so the lookup and setup below run at
		// most once per request.
		if ( db_ctx != null ) {
			
			return db_ctx;
			
		}
		
		String reqEntityKey = request.getParameter("saspfs_sessionid");
		SessionContextInterface remoteSessionContext = null;

		// Creates the HTTP session if there is none yet. Later steps store attributes in it.
		HttpSession session = request.getSession(true);

		String sesEntityKey = (String)session.getAttribute("sas.framework.SessionEntityKey");
		
		Object sessionAttr = session.getAttribute("saspfs_sessionid");
		SessionContextInterface sesCtxFromHttpSession = null;
		// makePortletRequestInfo stores the remote session context under this key, so later
		// requests find it here.
		if ( sessionAttr instanceof SessionContextInterface ) {
			
			sesCtxFromHttpSession = (SessionContextInterface)sessionAttr;
			
		}
		
		// if no sesCtxFromHttpSession from the session, then try to get it from reqEntityKey
		if ( sesCtxFromHttpSession == null  &&  reqEntityKey != null ) {
			
			//item not in session, so look it up using the entity key from the request
			remoteSessionContext = this.remoteSessionService.getSessionContext(adminUC, reqEntityKey);

		}
		else if ( sessionAttr != null && sessionAttr instanceof SessionContextInterface ) {
			
			remoteSessionContext = (SessionContextInterface)sesCtxFromHttpSession;
			
		}
				
		// With neither a session attribute nor a request key there is no context, and the caller
		// receives null.
		if ( remoteSessionContext == null ) {
			
			return null;
			
		}

		String rscEntityKey = null;
		// A remote context that fails to report its entity key is treated as dead. The HTTP
		// session is invalidated, and null is returned.
		try {
			
			rscEntityKey = remoteSessionContext.getEntityKey();
			
		}
		catch (Exception e) {
			
			Logger.debug(this, "problem with remote SessionContext: "+e.getMessage(), (Throwable)e);
			session.invalidate();
			return null;
			
		}
		
		this.registerHttpSessionForRemoteSessionContext(rscEntityKey, session);
		
		// this allows the RSC to be invalidated if the HTTPSession does not have any items in it that would 
		// cause the Listeners to be triggered
		String sesListenerKey = "bidashboard_"+rscEntityKey+"_sessionContextListener";
		if (remoteSessionContext.getAttribute(sesListenerKey) == null) {
			remoteSessionContext.setAttribute(sesListenerKey, new SessionContextListener(session));
		}
		
		SASDashboardContext ctx = null;

		ctx = getDashboardContextFromMetadata(request, remoteSessionContext);
		
		// A locale already stored in the session overrides the one just resolved from metadata.
		Locale locale = (Locale)request.getSession().getAttribute("sas.framework.Locale");
		if (locale != null) {
	        request.setAttribute("sas.framework.Locale", locale);
	        ctx.setLocale(locale);
		}

	    // The default theme root is applied only when the session has no THEME_URL. For example,
	    // when no theme was found, the null URL leaves the attribute absent, so themeRoot is used.
	    if (session.getAttribute("THEME_URL") == null) {
	    	ctx.setThemeRootProp(this.themeRoot);
	    }
		String referer = request.getHeader("Referer");
		if (referer != null) {
			ctx.setReferer(referer);
		}
		ctx.setDashboardRootProp(this.dashboardRoot);
		ctx.setHttpServletRequest(request);

		ctx.setCharEncoding(this.displayCharEncoding);
		ctx.setPortalRoot(portalRoot);
		
		ctx.setDashboardRowNumberProp(dashboardRowNumber);
		ctx.setIndicatorRowNumberProp(indicatorRowNumber);
		ctx.setModelRowNumberProp(modelRowNumber);
		ctx.setRangeRowNumberProp(rangeRowNumber);
		
		// "jsr168return" takes priority, and "PURL" is used only when it is missing or empty. An
		// empty value of either is ignored.
		String jsr168Ret = request.getParameter("jsr168return");
		if ((jsr168Ret == null) || (jsr168Ret.length()==0)) {
			jsr168Ret = request.getParameter("PURL");
			if ((jsr168Ret != null) && (jsr168Ret.length()>0)) {
				ctx.setJsr168ReturnUrl(jsr168Ret);
			}
		}else{ 
			ctx.setJsr168ReturnUrl(jsr168Ret); 
		}
		
		// Stored so that the early return at the top serves later calls within the same request.
		request.setAttribute("DASHBOARD_CONTEXT", ctx);
		
		request.getSession().setAttribute("sas.framework.SessionEntityKey", rscEntityKey);
		
		return ctx;
		
	}
	
	/**
	 * Collects stored processes from every repository, then uses each item's SBIP path string as
	 * its URL template.
	 */
	public List getStoredProcessLinks(DashboardContext ctx) {
		
		List list = getPortalItems(ctx, "StoredProcess", true);
		
		for (int i=0; ((list != null) && (i<list.size())); i++)
		{
			LinkInfo linkInfo = (LinkInfo)list.get(i);
			linkInfo.setUrlTemplate(linkInfo.getSBIPPath());
		}
				
		return list;
	}
	
	/*
	 * makes a list of link items for all metadata objects of a particular type,
	 * optionally across all repositories
	 */
	public List getPortalItems(DashboardContext ctx, String type, boolean searchAll) {
		
		// Merges the per-repository lists in the sorted order of the TreeMap's repository names.
		// For example, repositories "B" and "A" give A's items first.
		if (searchAll) {
			ArrayList retList = new ArrayList();
			TreeMap reposList = getAllPortalItems(ctx, type);
			
			if ((reposList != null) && (reposList.size()>0)) {
				Iterator itor = reposList.keySet().iterator();
				while (itor.hasNext()) {
					String reposName = (String)itor.next();
					List infoList = (List)reposList.get(reposName);
					retList.addAll(infoList);
				}
			}
			
			return retList;
		}
		else {
			return getPortalItems(ctx, type);
		}
	}

	/*
	 * makes a list of link items for all metadata objects of a particular type
	 * in the configured repository
	 */
	public List getPortalItems(DashboardContext ctx, String type) {
		SessionContextInterface session = ctx.getSessionContext();
		
		RepositoryInterface repositoryInterface = null;
		try {
			UserContextInterface uc = session.getUserContext();
			repositoryInterface = uc.getRepository(this.repositoryName);
		}
		catch (Throwable t) {
			Logger.log(this, t);
		}
		
		boolean isRepositoryPossiblyDestroyed = false;
		try {
			repositoryInterface.searchTreeFromBase(null, null);
		}
		catch (Exception e) {
			if (e instanceof ServiceException) {
				isRepositoryPossiblyDestroyed = true;	
			}
		}
		
		if (isRepositoryPossiblyDestroyed) {
			try {
				UserContextInterface uc = session.getUserContext();
				repositoryInterface = uc.getRepository(this.repositoryName);
			}
			catch (Throwable t) {
				Logger.log(this, t);
			}
		}

		return getPortalItems(session, type, repositoryInterface);
	}
	
	/**
	 * Maps each repository's IS name to its item list. An exception ends the loop and returns the
	 * repositories handled so far.
	 */
	public TreeMap getAllPortalItems(DashboardContext ctx, String type) {
		SessionContextInterface session = ctx.getSessionContext();
		
		TreeMap reposMap = new TreeMap();
		
		try {
			UserContextInterface uc = session.getUserContext();
			List reposes = uc.getRepositories();
			Iterator reposesIter = reposes.iterator();
			while (reposesIter.hasNext()) {
				RepositoryInterface rep = (RepositoryInterface)reposesIter.next();
				String repName = rep.getISName();
				Logger.debug(this, "getPortalItems of type:"+type+" in repository: "+repName);
				List tmpList = getPortalItems(session, type, rep);
				reposMap.put(repName, tmpList);
			}
		}
		catch (Throwable t) {
			Logger.log(this, t);
		}
		
		return reposMap;
	}
	
	/**
	 * Resolves the repository by name, falling back to the user's first repository. Any failure
	 * gives an empty list instead of null.
	 */
	public List getPortalItems(SessionContextInterface session, String type, String reposName) {
		try {
			UserContextInterface uc = session.getUserContext();
			RepositoryInterface ri = this.getRepository(uc, reposName);
			return getPortalItems(session, type, ri);
		}
		catch (Exception e) {
			Logger.debug(this, "getPortalItems of type:"+type+" in repository: "+reposName+" failed.  returning empty list.");
			return new ArrayList();
		}
		
	}

	public void clearPortalItemCache() {
		DashboardServices.portalItemsCache.clear();
	}
	
	/**
	 * Returns LinkInfo items for every object of the type. It uses an indexed browse search when a
	 * filter exists for the type, and a recursive walk of the root folders otherwise. When
	 * enabled, results are cached in the session context. Errors are logged, and whatever was
	 * collected so far is returned.
	 */
	public List getPortalItems(SessionContextInterface session, String type, RepositoryInterface rep) {
		
		ArrayList retList = new ArrayList();

		String resultSessionKey = null;
		
		try {
			// The cache key joins the prefix, the type and the repository id. For example, type
			// "Report" and id "R1" give "ObjectQueryResults_ReportR1". A hit returns the stored
			// list object itself.
			if (this.keepObjectQueryResultsInSession && rep != null) {
				String repId = rep.getUniqueId();
				StringBuffer k = new StringBuffer();
				k.append("ObjectQueryResults_").append(type).append(repId);
				resultSessionKey = k.toString();
				Object o = session.getAttribute(resultSessionKey);
				if (o != null && o instanceof List) {
					return (List)o;
				}
			}
			
			Filter filter = null;
			// Types without a filter get null here and fall through to the full recursive walk.
			if (!this.alwaysUseFullRecursiveObjectSearch) {
				// a filter makes searching a bit faster. If the type is
				// not relevant, the filter is null
				filter = makeFilterForType(type);
			}
			
			// use the session object as a lock to keep things synchronized for this user's session
			Object sessionLock = session.lock("com.ralnoro.bi.dashboard");
			
			try {
			if (filter != null) {
				List browseSearchList = rep.browseSearch(filter);
				if (browseSearchList != null) {
					Iterator itor = browseSearchList.iterator();
					while (itor.hasNext()) {
						BrowseMetadataInterface browseMetadata = (BrowseMetadataInterface)itor.next();
						String entityKey = null;
						try {
							if (browseMetadata != null) {
								entityKey = browseMetadata.getISEntityKey();
								if (type.equals("PortalPage") && entityKey != null && entityKey.startsWith("null")) {
									entityKey = "PortalPage"+entityKey.substring(4, entityKey.length());
									entityKey = entityKey.replaceFirst("Column", "PSPortalPage");
								}
								MetadataInterface mI = rep.fetch(entityKey);
								if (mI != null) {
									Logger.debug(this, "Adding object with key: "+mI.getEntityKey() + " and name: "+mI.getName());
									LinkInfo linkInfo = makeLinkInfo(mI);
									retList.add(linkInfo);
								}
							}
						}
						catch (Exception e) {
							Logger.warn(this, "Error getting metadata object for: "+entityKey);
						}
					}
				}
			}
			else {
				List rootFolders = rep.getRootFolders();
				Logger.debug(this, "Got "+rootFolders.size()+" root folders.");
				Iterator itor = rootFolders.iterator();
				while (itor.hasNext()) {
					Object obj = itor.next();
					FolderInterface folder = (FolderInterface)obj;
					getFolderItemsRecursive(folder, retList, type);
				}
			}
			
			}
			finally {
				session.unlock(sessionLock);
			}
			
			// Cached only when caching is on and a key was built, that is, when rep was non-null.
			if (retList != null && this.keepObjectQueryResultsInSession && resultSessionKey != null) {
				session.setAttribute(resultSessionKey, retList);
			}
			
		}
		catch (Throwable t) {
			Logger.log(this, t);
		}
		return retList;
	}
	
	/**
	 * Maps nine type names to metadata filters. Most match a role or type attribute value within a
	 * metadata type; for example, "Report" selects Transformation objects whose TransformRole is
	 * "Report". Any other type, or null, gives null, which means a full folder walk.
	 */
	private Filter makeFilterForType(String type) {
		
		if (type == null) return null;
		Filter filter = null;
		
		if (type.equals("Report")) {
			filter = new Filter("TransformRole", 0, "Report");
			filter.setType("Transformation");
		}
		else if (type.equals("StoredProcess")) {
			filter = new Filter("TransformRole", 0, "StoredProcess");
			filter.setType("ClassifierMap");
		}
		else if (type.equals("Portlet")) {
			filter = new Filter();
			filter.setType("PSPortlet");
		}
		else if (type.equals("PortalPage")) {
			filter = new Filter();
			filter.setType("PSPortalPage");
		}
		else if (type.equals("DataExploration")) {
			filter = new Filter("TransformRole", 0, "DataExploration");
			filter.setType("Transformation");
		}
		else if (type.equals("Link")) {
			filter = new Filter("TextRole", 0, "Portal Link");
			filter.setType("Document");
		}
		else if (type.equals("Channel")) {
			filter = new Filter();
			filter.setType("ITChannel");
		}
		else if (type.equals("Library")) {
			filter = new Filter("PublicType", 0, "Library");
			filter.setType("SASLibrary");
		}
		else if (type.equals("BriefInformationMap")) {
			filter = new Filter("TransformRole", 0, "InformationMap");
			filter.setType("Transformation");
		}
		return filter;
	}
	
	/**
	 * Synchronized on the singleton, so pool checks and additions do not interleave between
	 * requests. If no pool is registered for the key, canAddConnection allows an addition, and
	 * addConnectionsToPool then fails with SqlConnectionCreationException.
	 */
	public synchronized Connection getSqlConnection(String providerKey, DashboardContext ctx) 
			throws SQLException,
				SqlConnectionCreationException,
				RemoteException {
		
		Connection conn = null;
		Logger.debug(this, "step 1: getAvailableConnection");
		if (ctx == null) return null;
		// step 1: check for an available connection in the pool first
		conn = getAvailableConnectionForProvider(providerKey, ctx);			

		Logger.debug(this, "step 1 complete");
		
		// step 2: if no connection available, and we can add one (will be false if pool size exceeded), add some and get one
		if (conn == null && canAddConnection(providerKey, ctx)) {
			Logger.debug(this, "Step 2: adding connections");
			addConnectionsToPool(providerKey,ctx);
			
			Logger.debug(this, "step 2 complete");

			Logger.debug(this, "Step 3: getAvailableConnection");
			// step 3: now pick one up and return it
			conn = getAvailableConnectionForProvider(providerKey, ctx);
			
			Logger.debug(this, "step 3 complete");
		}
		
		// Reached with null when the pool has no free connection and cannot grow, or when the
		// addition produced nothing.
		if (conn == null) {
			throw new IllegalStateException("Couldn't get JDBC connection");
		}
		else {
			return conn;
		}
		
	}
	
	/**
	 * Asks getPublishedObject for an entry assignable to DatasetEntryInterface and returns its
	 * result set. Any exception is logged and gives null.
	 */
	public ResultSet getPublishedResultSet(DashboardContext ctx, String channelName, String table) 
			throws NoChannelFoundException {
		try {
			Object obj = getPublishedObject(ctx, channelName, table,
                        Class.forName("com.ralnoro.services.publish.DatasetEntryInterface"));
			DatasetEntryInterface dataset = (DatasetEntryInterface)obj;
			return dataset != null ? dataset.getResultSet() : null;
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
		}
		return (java.sql.ResultSet)null;
	}
	

	/**
	 * Asks for a binary-file entry and returns its URL. Any exception is logged and gives null.
	 */
	public String getPublishedImage(DashboardContext ctx, String channelName, String name) throws NoChannelFoundException {
		try {
			Object obj = getPublishedObject(ctx, channelName, name,
                        Class.forName("com.ralnoro.services.publish.BinaryFileEntryInterface"));
			HTMLEntryInterface html = (HTMLEntryInterface)obj;
			return html != null ? html.getURL() : null;
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
		}
		return (String)null;
	}

	
	/**
	 * Return a List of {@code PackageInterface} objects contained in a particular
	 * channel. The {@code PackageInterface}
	 * objects contain the {@code ResultPackageInterface} objects, from which all
	 * {@code EntryInterface} objects contained in that {@code ResultPackageInterface}
	 * may be retrieved.
	 * @param ctx
	 * @param channelName
	 * @param expectedObjectType
	 * @return
	 */
	public List getChannelItems(DashboardContext ctx, String channelName, Class expectedObjectType) throws NoChannelFoundException {
		
		SessionContextInterface sharedSession = null;
		Object sessionLock = null;		
		try {
			UserContextInterface uc = this.getTrustedUser();
			
			RepositoryInterface rep = this.getRepository(uc);

			Filter filter = new Filter();	
			filter.setName(channelName);
			List searchList = rep.search(filter);

			if (searchList == null || searchList.size() == 0) {
                Logger.error(this, "Channel " + channelName + " is not found, contact Admin to check!");	
                return null;
			}
			else {
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Got "+searchList.size()+" results");
				Iterator searchItor = searchList.iterator();
				ChannelInterface channel = null;
				while (searchItor.hasNext()) {	
					Object o = searchItor.next();
					Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Channel: "+o);
					if (o instanceof ChannelInterface) {
						channel = (ChannelInterface)o;
						break;
					}
				}
				LatestPackageComparator latestPackageComparator = new LatestPackageComparator();

				List packages = (channel == null) ? null : channel.packageList(latestPackageComparator);

				if (packages == null) {	
	                Logger.error(this, "Channel " + channelName + " is not found, contact Admin to check!");	
				}
				return packages;

			}
		}
		catch (Exception e) {
			Logger.error(this, e.getClass().toString()+"("+e.getMessage()+") when trying to read channel "+channelName+" is found, contact Admin to check!");
			return null;
		}
		finally {
			if (sharedSession != null) {
				try {
					sharedSession.unlock(sessionLock);
				}
				catch(Throwable t) {
					Logger.log(this, t);
				}
			}
		}
	}
	
	
	/**
	 * Return the distinct descriptions of the packages in a channel that contain
	 * an entry of the expected type.
	 * @param ctx
	 * @param channelName
	 * @param expectedObjectType
	 * @return
	 */
	public List getUniquePackageNamesFromChannel(DashboardContext ctx, String channelName, Class expectedObjectType) throws NoChannelFoundException {

		try {
			List items = this.getChannelItems(ctx, channelName, expectedObjectType);
			
			// A missing channel gives null, not an empty list.
			if (items == null) return null;
			
			ArrayList names = new ArrayList();
			
			Iterator itor = items.iterator();
			while (itor.hasNext()) {
				PackageInterface pI = (PackageInterface)itor.next();
				ResultPackageInterface svObj = (ResultPackageInterface)pI.newServiceObject();
				String name = svObj.getDescription();
				if (!names.contains(name)) {
					Logger.debug(this, "Examining PackageInterface: "+name);
					Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Object: "+svObj);
					Object o = findFirstTypedEntry(svObj, expectedObjectType);
					if (o != null) names.add(name);
				}
			}
			return names;
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
			throw new NoChannelFoundException("No Channel Found Exception: "+e.getMessage(), (Throwable)e);
		}
	}
	
	/**
	 * Given a SessionContextInterface as well as a metadata key,
	 * return a MetadataInterface item, or null if the session is null.
	 * @param session
	 * @param key
	 * @return
	 */
	public MetadataInterface getMetadataObjectByKey(SessionContextInterface session, String key) throws DashboardServicesException,RemoteException {
		
		if (session == null) return null;
		return getMetadataObjectByKey(session.getUserContext(), key);		
	}
	
	public MetadataInterface getMetadataObjectByKey(DashboardContext ctx, String key) throws DashboardServicesException {

		if (ctx == null) return null;
		
		return getMetadataObjectByKey(ctx.getUserContext(), key);

	}
	
	/**
	 * Given a user, name, type, other string, return a 
	 * list of the metadata objects
	 */
	public List getMetadataObjectsByNameandType(DashboardContext ctx, String name, String type,String other) throws DashboardServicesException {
		
			if (ctx == null) return null;		
				
			return getMetadataObjectsByNameandType(ctx.getUserContext(), name,type,other);

	}
	
	
	/**
	 * Return a list of all objects containing a name and type, and any additional conditions
	 * @param uc
	 * @param name
	 * @param type
	 * @param other - a string containing any additional conditions/
	 */
	public List getMetadataObjectsByNameandType(UserContextInterface uc, String name, String type,String other) throws DashboardServicesException {
			
	    if (uc == null || name == null || name.length() == 0 || type == null || type.length() == 0) return null;
	    
	    if (other == null) other="";
	    
	    BaseAssociationFilter filter = new BaseAssociationFilter();
	    filter.setXMLSelect ("<XMLSelect search=\""+type+"[@Name='"+name+"'"+other+"]"+"\""
	  	          	            	+ "/>");
	    
		List searchList = null;
		
		try {

			RepositoryInterface rep = getRepository(uc);
			searchList = rep.search(filter);
		}
		catch (Exception e) {
        	Logger.debug(this, "getMetadataObjectsByNameandType Exception  " +name+ " : "+ type,e);
		}
		return searchList;
	}
	
	
	
	public long getConfigObjSessionCacheHits() {
		return this.configObjSessionCacheHits;
	}
	
	protected void incrementConfigObjSessionCacheHits() {
		if (this.configObjSessionCacheHits < Long.MAX_VALUE) this.configObjSessionCacheHits++;
	}
	
	public int getDestroySessionQueueLength() {
		return this.destroySessionQueue.getNumSessionsToDestroy();
	}
	
	public long getWebAppContextParamsCreates() {
		return this.webAppContextCreates;
	}
	
	protected void incrementWebAppContextParamsCreates() {
		if (this.webAppContextCreates < Long.MAX_VALUE) this.webAppContextCreates++;
	}
	
	public long getNumDashboardRequests() {
		return this.numDashboardRequests;
	}
	
	public void incrementNumDashboardRequests() {
		if (this.numDashboardRequests < Long.MAX_VALUE) this.numDashboardRequests++;
	}


	public long getConfigObjSessionCacheMisses() {
		return this.configObjSessionCacheMisses;
	}
	
	public void incrementConfigObjSessionCacheMisses() {
		if (this.configObjSessionCacheMisses < Long.MAX_VALUE) this.configObjSessionCacheMisses++;
	}
	
	public void incrementSharedSessionCreates() {
		if (this.sharedSessionCreates < Long.MAX_VALUE) this.sharedSessionCreates++;
	}
	
	public long getSharedSessionCreates() {
		return this.sharedSessionCreates;
	}
	
	/**
	 * Uses the configured repository, falling back to the user's first one. Any failure is logged
	 * and rethrown as DashboardServicesException with the key in its message.
	 */
	public MetadataInterface getMetadataObjectByKey(UserContextInterface uc, String key) throws DashboardServicesException {
		
		try {
			RepositoryInterface rep = getRepository(uc);
			return getMetadataObjectByKey(uc, key, rep);
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
			throw new DashboardServicesException(RB.formatString("error.general.metadata.txt", key), e);
		}
	}
	
	public MetadataInterface getMetadataObjectByKey(UserContextInterface uc, String key, String reposName) throws DashboardServicesException {

		try {
			return getMetadataObjectByKey(uc, key, uc.getRepository(reposName));
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
			throw new DashboardServicesException(RB.formatString("error.general.metadata.txt", key), e);
		}
	}
	
	/**
	 * Given a userContext (made from a SessionContextInterface) as well as a metadata key,
	 * return a MetadataInterface item from the given repository.
	 * @param uc
	 * @param key
	 * @param rep
	 * @return
	 */
	public MetadataInterface getMetadataObjectByKey(UserContextInterface uc, String key, RepositoryInterface rep) throws DashboardServicesException {
		try { 
			MetadataInterface mI = rep.fetch(key);
			return mI;
		
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
			throw new DashboardServicesException(RB.formatString("error.general.metadata.txt", key), e);
		}
	}
	
	/**
	 * Never throws. Any exception, including one from a null ctx, is logged at debug level and
	 * gives null.
	 */
	public MetadataInterface getMetadataObjectByKeyQuietly(DashboardContext ctx, String key) {
		MetadataInterface mI = null;
		try {
			RepositoryInterface rep = this.getRepository(ctx.getUserContext());
			mI = rep.fetch(key);
		}
		catch (Exception e) {
			Logger.debug(this, e.getMessage());
		}
		
		return mI;
	}
	
	
	/**
	 * Given a userContext as well as an OMR id, return a MetadataInterface item.
	 * The information service is set to isolated and fetchEntityByKey is used instead of fetch.
	 * @param uc
	 * @param id
	 * @return
	 */
	public MetadataInterface getMetadataObjectByOMRId(UserContextInterface uc, String id) throws DashboardServicesException {
		try { 
			InformationServiceInterface infoService = ServicesFacade.getInformationService();
			infoService.setIsolated();
			MetadataInterface mI = infoService.fetchEntityByKey(uc, id);
			return mI;
		
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
			throw new DashboardServicesException("Exception occurred in getMetadataObjectByOMRId for id: "+id, e);
		}
	}
	
	
	/**
	 * Returns the first matching entry from the newest package whose description, trimmed and
	 * compared without regard to case, equals objName. A null expectedObjectType accepts any
	 * entry. A missing channel, no match, or any exception gives null.
	 */
	public Object getPublishedObject(DashboardContext ctx, String channelName, String objName, Class expectedObjectType) throws NoChannelFoundException {
		try {
			ServicesFacade.getUserService();
			UserContextInterface uc = this.getTrustedUser();

			RepositoryInterface rep = this.getRepository(uc);
			Filter filter = new Filter();
			filter.setName(channelName);
			List searchList = rep.search(filter);
			if (searchList == null || searchList.size() == 0) {
                Logger.error(this, "Channel " + channelName + " is not found, contact Admin to check!");	
                return null;
			}
			else {
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Got "+searchList.size()+" results");
				Iterator searchItor = searchList.iterator();
				ChannelInterface channel = null;
				while (searchItor.hasNext()) {	
					Object o = searchItor.next();
					Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Channel: "+o);
					if (o instanceof ChannelInterface) {
						channel = (ChannelInterface)o;
						break;
					}
				}
				
				if (channel == null) {
					Logger.error(this, "Channel " + channelName + " is not found, contact Admin to check!");	
					return null;
				}
				// get the packages of the selected channel ordered by creation date
				List packages = channel.packageList(new Comparator() {
						public boolean equals(Object o) {
							return this == o;
						}
						public int compare(Object o1, Object o2) {
							try {
								PackageInterface p1 = (PackageInterface)o1;
								PackageInterface p2 = (PackageInterface)o2;
								if (p1 == null || p2 == null) return -2; // error
								long diff = p1.getCreationDate() - p2.getCreationDate();
								if (diff == 0) 	return 0;
								else if (diff >= 0) return 1;
								else return -1;
							}
							catch (Exception e) {
								Logger.log(this, e);
								return -2; // error
							}
						}
				});
			
				if (packages != null) {

					// Walks the sorted list from its end, so newer packages are checked first. For
					// example, packages created at 100 and 200 are visited as 200, then 100.
					for (int pkgIndx=packages.size()-1; pkgIndx>=0; pkgIndx--) {
						PackageInterface pkg = (PackageInterface)packages.get(pkgIndx);
						
						Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Creation date: "+pkg.getCreationDateString());
						ResultPackageInterface svObj = (ResultPackageInterface)pkg.newServiceObject();
						String name = svObj.getName();
						Logger.log(this, Logger.LOG_LEVEL_DEBUG, "ResultPackage name: "+name);
						Logger.log(this, Logger.LOG_LEVEL_DEBUG, "ResultPackage desc: "+svObj.getDescription());
						
						EntryInterface[] entries = svObj.getEntries();
						Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Number of entries: "+entries.length);
						String desc = svObj.getDescription();
						if (desc != null) {
							desc = desc.trim();
							desc = desc.toLowerCase();
						}
						
						Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Comparing:"+objName.toLowerCase().trim()+": to:"+desc);
						if (objName != null && desc != null && objName.trim().equalsIgnoreCase(desc)) {
							for (int entriesIndx=0; entriesIndx<entries.length; entriesIndx++) {
								EntryInterface entry = entries[entriesIndx];
								Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Entry url: "+entry.getURL());
								Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Entry description: "+entry.getDescription());
								
								AttributeMapInterface map = entry.getNameValuePairs();
								if (map != null) {
									String[] attribs = map.listAttributeNames();
									for (int attribIndx=0; attribIndx<attribs.length; attribIndx++) {
										Logger.log(this, Logger.LOG_LEVEL_DEBUG, "attrib name: "+attribs[attribIndx]+", val: "+map.getAttribute(attribs[attribIndx]));
									}
								}
								if (expectedObjectType == null ||
										 expectedObjectType.isAssignableFrom(entry.getClass())) {
                                    Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Found: "+entry.getClass()+" for: "+expectedObjectType);
									return entry;
								}
							}
						}
						
					}
				}
				
	            Logger.error(this, "Channel " + channelName + " is not found, contact Admin to check!");	
	            return null;
	
			}
		}
		catch (Exception e) {
			Logger.error(this, e.getClass().toString()+"("+e.getMessage()+") when trying to read channel "+channelName+" is found, contact Admin to check!");
			
		}
		return null;
		
	}

	/**
	 * Use the passed in root folder name and the currently configured 
	 * repositoryName property to check and see if the 
	 * DashboardFramework metadata tree exists
	 */
	public boolean doesDashboardFrameworkMetadataTreeExist(String rootFolder) throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
		return this.doesDashboardFrameworkMetadataTreeExist(rootFolder, this.repositoryName);
	}

	/**
	 * Use the passed in root folder name and repository name
	 * to check and see if the DashboardFramework metadata tree exists
	 */
	public boolean doesDashboardFrameworkMetadataTreeExist(String rootFolder, String someRepositoryName) throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
		UserContextInterface uc = this.getTrustedUser();
		RepositoryInterface rep = uc.getRepository(someRepositoryName);
		FolderInterface fI = rep.getRootFolder(rootFolder);

		return fI != null;
	}


	/**
	 * Use the passed in root folder name and the currently configured 
	 * repositoryName property for the DashboardFramework metadata tree
	 */
	public void createDashboardFrameworkMetadataTree(String rootFolder) 
			throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
		this.createDashboardFrameworkMetadataTree(rootFolder, this.repositoryName);
		
	}

	/**
	 * Logs the request and looks up the given repository for the DashboardFramework
	 * metadata tree; no folders are created.
	 */
	public void createDashboardFrameworkMetadataTree(String rootFolderName, String someRepositoryName) 
		throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
		
		Logger.debug(this, "creating DashboardFramework metadata tree: "+ rootFolderName +" in repository: "+someRepositoryName);
		
		UserContextInterface uc = this.getTrustedUser();
		uc.getRepository(someRepositoryName);
		
		
	}

	/**
	 * use the currently configured repositoryName to sync an entity
	 * @param rootFolderName
	 * @param subFolderName
	 * @param name
	 */
	public void syncDashboardFrameworkEntityToMetadata(String rootFolderName, String subFolderName, String name) throws MetadataSyncException {
		this.syncDashboardFrameworkEntityToMetadata(this.repositoryName, rootFolderName, subFolderName, name);
	}

	/**
	 * use the passed in repositoryName to sync an entity
	 * @param rootFolderName
	 * @param subFolderName
	 * @param name
	 */
	public void syncDashboardFrameworkEntityToMetadata(String someRepositoryName, String rootFolderName, String subFolderName, String name) throws MetadataSyncException {
		try {
			Logger.debug(this, "Syncing object to metadata. Repository: "+someRepositoryName+", rootFolder: "+rootFolderName+", subFolder: "+subFolderName+", object: "+name);
			
			UserContextInterface uc = this.getTrustedUser();
			RepositoryInterface rep = uc.getRepository(someRepositoryName);
			
			FolderInterface rootFolder = rep.getRootFolder(rootFolderName);
			Logger.debug(this, "rootFolder: "+rootFolder);
			if (rootFolder == null) {
				
				this.createDashboardFrameworkMetadataTree(rootFolderName, someRepositoryName);
			}
			
			FolderInterface subFolder = rootFolder.getSubfolder(subFolderName);
			Logger.debug(this, "subFolder: "+subFolder);
			
			if (subFolder == null) {

				subFolder = rootFolder.makeSubfolder(subFolderName);
			}
			
			Logger.debug(this, "folder entity key: "+subFolder.getEntityKey());
			Logger.debug(this, "folder entity url: "+subFolder.getEntityURL());
			Logger.debug(this, "folder path: "+subFolder.getPathUrl().getPath());
			
			MetadataInterface newMI = subFolder.getItem(name);
			if (newMI == null) {
				newMI = subFolder.addNewItem(name, "File");
			}
			Logger.debug(this, "new entity key: "+newMI.getEntityKey());
			Logger.debug(this, "new entity url: "+newMI.getEntityURL());
			Logger.debug(this, "new path: "+newMI.getPathUrl().getPath());
			
			
		}
		catch (Exception e) {
			Logger.log(this, (Throwable)e);
			throw new MetadataSyncException("Metadata sync failed: "+e.getMessage(), (Throwable)e);
		}
	}

	
	/**
	 * Register the URL and properties for a connection, 
	 * along with an ID to look up said connection. A 
	 * connection pool is created for the ID.
	 */
	public void registerConnectionProps(String key, String driverClassname, String driverUrl, Properties props, int maxPoolSize, long maxWaitForPoolSize, long lingerTime) {

		connectionPropsTable.put(key, props);
		
		connectionDriverClassesTable.put(key, driverClassname);

		connectionDriverUrlsTable.put(key, driverUrl);

		SqlConnectionPool pool = new SqlConnectionPool(key, maxPoolSize, maxWaitForPoolSize, lingerTime);

		connectionPoolTable.put(key, pool);
	}
	
	/**
	 * Hands the connection back to the pool for the context user's person. If the pool, the
	 * context or the user context is missing, the call does nothing.
	 */
	public void returnSqlConnectionToPool(String poolKey, DashboardContext ctx, Connection conn) throws SQLException, RemoteException
	{
		SqlConnectionPool pool = (SqlConnectionPool)connectionPoolTable.get(poolKey);
		Logger.debug(this, "returning to pool: "+pool);
		if (pool != null && ctx != null) {
			UserContextInterface uc = ctx.getUserContext();
			if (uc != null) {
				IdentityInterface person = uc.getPerson();
				pool.returnConnection(person, conn);
			}
		}
	}
	/**
	 * Builds the context for a request. It reuses or creates the session-cached
	 * PortletRequestInfo, resolves and publishes the locale and theme, attaches a cached local
	 * session when one exists, and applies portlet id parameters. Any failure becomes a
	 * ContextCreationException.
	 */
	private SASDashboardContext getDashboardContextFromMetadata(HttpServletRequest request, SessionContextInterface rsc) throws ContextCreationException {

		if (request == null) return null;
		
		HttpSession session = request.getSession(true);
		SASDashboardContext ctx = new SASDashboardContext(this);
		ctx.setSharedSessionContext(rsc);
		ctx.setHttpServletRequest(request);

		
		try {
			
			PortletRequestInfo portletRequestInfo = null;
			// The key is derived from the request. Its key string names the session attribute that
			// holds that request's PortletRequestInfo.
			PortletRequestInfoKey portletRequestInfoKey = new PortletRequestInfoKey(request);
			String keyString = portletRequestInfoKey.getKeyString();
			String userTheme = null;
			
			if (session != null) {
				portletRequestInfo = (PortletRequestInfo)session.getAttribute(keyString);
				userTheme = (String)session.getAttribute("sas.framework.Theme");
			}
			if (portletRequestInfo == null) {
				// Built only on the first request for a key. Later requests read it back from the
				// session.
				portletRequestInfo = this.makePortletRequestInfo(request, portletRequestInfoKey, rsc);
				
				if (session != null) {
					keyString = portletRequestInfoKey.getKeyString();
					session.setAttribute(keyString, portletRequestInfo);
				}

				
			}
			
			// Without a profile, the locale comes from the resolver. A profile value such as
			// "en_US" gives Locale("en","US"), and "fr" gives Locale("fr"). A missing value or any
			// exception gives the request's locale.
			Locale locale = null;
			try {
				SessionContextInterface userSession = ctx.getSessionContext();
				SASProfileInterface profile = SASProfileUtil.getProfile(userSession);
				if (profile == null) {
					locale = this.localeResolverInterface.getUserLocale();
				} else {
					String sLoc = profile.getAttributeValueAtPersonLevel("Locale.DefaultLocale");
			       if ( sLoc == null ) {
			            locale = request.getLocale();
			        } else {
			          // Use portal provided value
			          String[] parts = sLoc.split("_"); 
			          if ( parts.length == 1 ) {
			            locale = new Locale(sLoc);
			          }else{
			            locale = new Locale(parts[0], parts[1]);
			          }
			        }
				}
	        } catch (Exception ex) {
	          // fall back on the locale of the request
	          locale = request.getLocale();
	        }

			// The locale is pushed to the context, the framework helper, the request and the
			// session. The first request registers a SimpleLocaleResolver on the servlet context,
			// and later requests set LocaleHolder instead. Failures are ignored.
			try {
				ctx.setLocale(locale);
				FrameworkHelper.setLocale((HttpServletRequest)request, locale);
				request.setAttribute("sas.framework.Locale", locale);
				session.setAttribute("sas.framework.Locale", locale);
				ServletContext context = session.getServletContext();
				
				// register a simple locale resolver if the servlet context has none yet
				LocaleResolverInterface lri = (LocaleResolverInterface)context.getAttribute("sas_locale_resolver");
				if(null == lri){
					lri = new SimpleLocaleResolver();
					((SimpleLocaleResolver)lri).setUserLocale(locale);
					context.setAttribute("sas_locale_resolver", lri);
				}
				else{
					LocaleHolder.setLocale(locale);
				}
			}
			catch (Exception e) {
				// ignore
			}
			
			
			Theme theme = null;
			// The theme service is asked only when the session has no theme name yet. A found name
			// is stored in both the session and the request.
			if (userTheme == null) {
			
				theme = this.getUserTheme();
				if (theme != null && theme.getName() != null) {
					userTheme = theme.getName();
					session.setAttribute("sas.framework.Theme", userTheme);
					request.setAttribute("sas.framework.Theme", userTheme);	
				}
				else {
					Logger.warn(this, "Theme service not available.");
				}
			}
			
			// apply retrieved theme to request.
			if (request.getAttribute("sas.framework.Theme") != null) {
				// don't reset theme 			
			}
			else {
				request.setAttribute("sas.framework.Theme", userTheme);
			}

			// THEME_URL is looked up once per session. If no theme is found, the null value leaves
			// the attribute unset, so the lookup runs again on the next request.
			String themeUrl = (String)session.getAttribute("THEME_URL");
			if (themeUrl == null) {
				theme = theme != null ? theme : getUserTheme();
				themeUrl = theme != null ? theme.getURIPath() : null;
				session.setAttribute("THEME_URL", themeUrl);
			}
			ctx.setThemeRootProp(themeUrl);
			
			// Only a cache hit attaches a local session here, and only hits are counted. Local
			// sessions are created by getLocalSession.
			String sessionKeyString = portletRequestInfoKey.getSessionKeyString();
			SessionContextInterfaceWrapper sessCtxWrapper = (SessionContextInterfaceWrapper)this.localSessionCache.getCachedObject(sessionKeyString);
			if (sessCtxWrapper != null) {
				SessionContextInterface localSessCtx = sessCtxWrapper.getSessionContextInterface();
				ctx.setLocalSessionContext(localSessCtx);
				this.incrementLocalSessionCacheHits();
			}
			
			String ddid = request.getParameter("ddid");
			if ((ddid != null) && (ddid.length()>0)) {
				ctx.setPortletId(ddid);
			}
			
			String ddidext = request.getParameter("sasportal_portletid_ext");
			if ((ddidext != null) && (ddidext.length()>0)) {
				ctx.setPortletIdExt(ddidext);
			}			

			ctx.setPortletRequestInfo(portletRequestInfo);
			
			setupRequestAttributes(request, ctx);
			
			this.incrementNumDashboardRequests();
			
			return ctx;

		}
		catch (Throwable t) {
			Logger.log(this, (Throwable)t);
			throw new ContextCreationException("Couldn't create DashboardContext: "+t.getMessage(), t);
		}
	}
	
/* start of Theme Stuff */
	
	private ThemeResolverInterface themeResolverInterface;
    private ThemeServiceInterface themeServiceInterface;
    private LocaleResolverInterface localeResolverInterface;
    
    
    public void setThemeResolverInterface(ThemeResolverInterface themeResolverInterface){
    	this.themeResolverInterface = themeResolverInterface;
    }
    public void setThemeServiceInterface(ThemeServiceInterface themeServiceInterface){
    	this.themeServiceInterface = themeServiceInterface;
    }
    public void setLocaleResolverInterface(LocaleResolverInterface localeResolverInterface){
    	this.localeResolverInterface = localeResolverInterface;
    }
	
	/**
	 * Both theme methods require the resolver and service setters to have run. Otherwise they
	 * throw NullPointerException.
	 */
	public String getUserThemeName() {
		String retval = null;
		retval = themeResolverInterface.getCurrentThemeName();
		return retval;
	}
	
	public Theme getTheme(String themeName) {
		Theme retval = null;
		retval = themeServiceInterface.getTheme (themeName);
		return retval;
	}
	
	public Theme getUserTheme() {
		return getTheme(getUserThemeName());
	}
	
    /**
     * Copies the session's theme name and locale onto the request and derives a theme root from
     * the image theme path. It returns early when there is no session or no theme name.
     */
    private void setupRequestAttributes(HttpServletRequest request,DashboardContext ctx) {
        if (request == null)
            return;
        HttpSession session = request.getSession();
        if (session == null)
            return;
        String theme = (String)session.getAttribute("sas.framework.Theme");
        if (theme == null)
            return;
        request.setAttribute("sas.framework.Theme", theme);
        request.setAttribute("sas.framework.Locale", session.getAttribute("sas.framework.Locale"));
        try {
            String themePath = ThemeHelper.getThemePath("IMAGE", true, request);
            // Drops the last path segment. For example, "/themes/default/images/" gives
            // "/themes/default/".
            int pos = themePath.lastIndexOf("/", themePath.length() - 2);
            themePath = themePath.substring(0, pos + 1);
            request.setAttribute("RequestThemeRoot", themePath);
        }
        catch (Throwable t) {
           Logger.debug(this,"Couldn't set Theme");
        }
    }


	/**
	 * Builds a session context for the trusted user through WebappContextParams. It returns null
	 * when no trusted user is set.
	 */
	protected SessionContextInterface makeSharedSessionContext(HttpServletRequest request) throws InitializationException, RemoteException, ServiceException {

		UserContextInterface trustedUC = this.getTrustedUser();
		
		if (trustedUC == null) return null;

      WebappContextParams params = new WebappContextParams(trustedUC, request, true);
      SessionContextInterface sharedSession = params.getSessionContext();
      return sharedSession;
    }
	
	/**
	 * Fills a PortletRequestInfo from the remote session context. The user id is the first
	 * identity's principal, or else the user name. In a remote portlet, the origin comes from the
	 * portlet context; otherwise it comes from the session, the request and configuration. Without
	 * rsc, only the portlet root is set.
	 */
	private PortletRequestInfo makePortletRequestInfo(HttpServletRequest request,
														PortletRequestInfoKey key,
														SessionContextInterface rsc)
														throws RemoteException,
														       InitializationException, 
														       ServiceException {
		
		PortletRequestInfo portletRequestInfo = new PortletRequestInfo(key);
		portletRequestInfo.setPortletRoot(this.portletRoot);
		
		if (rsc != null) {
			RemotePortletContext remotePortletCtx = (RemotePortletContext)rsc.getAttribute("com.ralnoro.portal.remote.portlet.context");
			UserContextInterface userContext = rsc.getUserContext();
			
			String user = userContext.getName();
			List identities = userContext.getIdentities();
			String userId;
			if (identities != null && identities.size() > 0) {
				UserIdentityInterface id = (UserIdentityInterface)userContext.getIdentities().get(0);
				userId = (String)id.getPrincipal();
			}
			else {
				userId = user;
			}
			
			HttpSession session = request.getSession();
			// Storing rsc under "saspfs_sessionid" is what lets later getDashboardContext calls
			// find the remote session in the HTTP session.
			session.setAttribute("sas.framework.UserContext", userContext);
			session.setAttribute("saspfs_sessionid", rsc);
			
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "user: "+user);

			if (user != null) portletRequestInfo.setUser(user);
			if (userId != null) portletRequestInfo.setUserId(userId);
			
			String remotePortletEntityKey = null;
			if (remotePortletCtx != null) {
							
				remotePortletEntityKey = remotePortletCtx.getPortletEntityKey();
				
				if (remotePortletEntityKey != null) {
					
					// The portlet id is the text after the last "id=". For example, "...;id=A1"
					// gives "A1".
					String code = remotePortletEntityKey.substring(remotePortletEntityKey.lastIndexOf("id=")+3, remotePortletEntityKey.length());

					portletRequestInfo.setPortletId(code);
				}
				
				String orgHost = remotePortletCtx.getOriginatingHost();
				int port = remotePortletCtx.getOriginatingPort();
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Setting originating host to: "+orgHost);
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Setting originating port to: "+port);
				String protocol = remotePortletCtx.getProtocol();

				URL portletRootURL = null;
				String configedProtocol = null;
				try {
					portletRootURL = new URL(this.portletRoot);
					configedProtocol = portletRootURL.getProtocol();
				}
				catch (MalformedURLException mue) {
					// do nothing.	
				}
				
				// Check for presence of http(s) protocol
				if (configedProtocol != null) {
					portletRequestInfo.setPortletRoot(this.portletRoot);
				}
				else {
					portletRequestInfo.setPortletRoot(protocol+"://"+orgHost+":"+port+this.portletRoot);
				}
				Logger.debug(this, "resolved portlet root: "+portletRequestInfo.getPortletRoot());
				portletRequestInfo.setProtocol(protocol);
				portletRequestInfo.setOriginatingHost(orgHost);
				portletRequestInfo.setOriginatingPort(port);

				portletRequestInfo.setOriginatingWebContext(remotePortletCtx.getOriginatingWebContext());
			}
			else {
				// The root is taken from the session first, then from the request attribute, which
				// is copied into the session, then from the configured portletRoot.
				String portletRoot = (String)session.getAttribute("DashboardPortletRoot");
				if (portletRoot == null) {
					portletRoot = (String)request.getAttribute("DashboardPortletRoot");
					if (portletRoot != null) {
						session.setAttribute("DashboardPortletRoot", portletRoot);
					}
					else {
						portletRoot = this.portletRoot;
					}
				}
				portletRequestInfo.setPortletRoot(portletRoot);
				// The id is looked up in the session, then the request attribute, then the
				// parameter. A found id is stored in the session for later requests.
				String portletId = (String)session.getAttribute("sasportal_portletid");
				if (portletId == null) {
					portletId = (String)request.getAttribute("sasportal_portletid");
				}
				if (portletId == null) {
					portletId = request.getParameter("sasportal_portletid");
				}

				if (portletId != null) {
					session.setAttribute("sasportal_portletid", portletId);
				}
				portletRequestInfo.setPortletId(portletId);
				portletRequestInfo.setProtocol(request.getScheme());
				portletRequestInfo.setOriginatingHost(request.getServerName());
				portletRequestInfo.setOriginatingPort(request.getServerPort());
				// The portal web context is resolved from configuration once and kept in the
				// field. It falls back to a fixed default path when the lookup fails or gives an
				// empty value.
				if ( this.sasPortalRoot == null ) {
					try
					{
						ApplicationRegistration registration = configurationService.getRegistration(
								"Information Delivery Portal 4.2");
						this.sasPortalRoot = registration.getContext();
					}
					catch ( Exception e ) {
						// do nothing, will use default Portal
					}
					if ( sasPortalRoot == null || sasPortalRoot.length() == 0 )
						this.sasPortalRoot = "/SASPortal"; // default
				}
				portletRequestInfo.setOriginatingWebContext(sasPortalRoot);
			}

		}
		
		return portletRequestInfo;
	}
	
	public long getActiveLocalSessionCount() {
		return this.localSessionCache.getCurrentSize();
	}
	
	/**
	 * Tries authDomain first, then, only when that gives null and a trusted domain is configured,
	 * a second time with the trusted domain.
	 */
	protected SessionContextInterface getLocalSession(SessionContextInterface sharedSession, HttpServletRequest request) {
		SessionContextInterface sci = getLocalSession(sharedSession, request, this.authDomain);
		if (sci == null && this.trustedAuthenticationDomain != null) {
			sci = getLocalSession(sharedSession, request, this.trustedAuthenticationDomain);
		}
		return sci;
	}
	
	public void setPortalRoot(String portalRoot) {
		this.portalRoot = portalRoot;
	}
	
	public String getPortalRoot() {
		return this.portalRoot;
	}

	public String getDashboardRoot() {
		return this.dashboardRoot;
	}
	
	/**
	 * Returns null when no remote session service has been set.
	 */
	public SessionContextInterface getRemoteSessionContext(UserContextInterface userContext) throws RemoteException, InitializationException {
		SessionContextInterface remoteContext = null;
		
		if (this.remoteSessionService != null) {
			remoteContext = this.remoteSessionService.newSessionContext(userContext);
		}
		
		return remoteContext;
	}
	
	public long getLocalSessionCacheHits() {
		return this.localSessionCacheHits;
	}
	
	public long getLocalSessionCacheMisses() {
		return this.localSessionCacheMisses;
	}
	
	private void incrementLocalSessionCacheHits() {
		if (this.localSessionCacheHits < Long.MAX_VALUE) this.localSessionCacheHits++;
	}
	
	private void incrementLocalSessionCacheMisses() {
		if (this.localSessionCacheMisses < Long.MAX_VALUE) this.localSessionCacheMisses++;
	}

	/**
	 * Returns the cached local session for the request's session key when there is one. Otherwise
	 * it serializes the shared session's user, rebuilds it in the local user service, opens a new
	 * local session, and caches it. Errors are logged unless the request carries a "jsr168"
	 * parameter, and null is returned.
	 */
	private SessionContextInterface getLocalSession(SessionContextInterface sharedSession, HttpServletRequest request, String authDomain) {
		
		PortletRequestInfoKey requestKeyObj = new PortletRequestInfoKey(request);
		String sessKey = requestKeyObj.getSessionKeyString();
		SessionContextInterfaceWrapper localSessCtxWrapper = (SessionContextInterfaceWrapper)localSessionCache.getCachedObject(sessKey);
		if (localSessCtxWrapper != null) {
			this.incrementLocalSessionCacheHits();
			SessionContextInterface localSessCtx = localSessCtxWrapper.getSessionContextInterface();
			return localSessCtx;
		}
		
		this.incrementLocalSessionCacheMisses(); // just missed it in the cache
		
		try {
			UserContextInterface sourceUser = sharedSession.getUserContext();
			UserContextInterface localUserContext = this.localUserService.fromByteArray(sourceUser.toByteArray());
			SessionContextInterface sessionContext = this.localSessionService.newSessionContext(localUserContext);
			SessionContextInterfaceWrapper sesCtxWrapper = new SessionContextInterfaceWrapper(sessionContext, this);
			localSessionCache.cacheObject(sessKey, sesCtxWrapper);

			HttpSession session = request.getSession(true);
			SessionContextInterfaceWrapperPointer pointer = new SessionContextInterfaceWrapperPointer(sessKey, this);
			// Replacing an earlier pointer unbinds it, which triggers its valueUnbound, so that
			// key's previous local session is queued for destruction.
			session.setAttribute("DF_SESSION_CTX", pointer);
			
			if (this.sessionsCreated < Long.MAX_VALUE) this.sessionsCreated++;
			return sessionContext;
		}
		catch (Exception e) {
			
			String jsr168 = request.getParameter("jsr168");
			boolean isJsr168 = (jsr168 != null);
			if (!isJsr168) {
				Logger.debug(this, "Exception creating local session: "+e.getMessage());
				Logger.log(this, (Throwable)e);
			}
		}									
								
	    return null;
	}

	/**
	 * Get a dashboard context for full admin use
	 * @return
	 */
	public SASDashboardContext getAdminDashboardContext() throws ContextCreationException {
		SessionContextInterface sharedSession = null;
		Object sessionLock = null;	
		
		String user = null;
		
		SASDashboardContext ctx = new SASDashboardContext(this);
		ctx.setUser(this.trustedUserName);
		ctx.setUserId(this.trustedUserName);

		try {
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Getting trusted user: "+trustedUserName);
			UserContextInterface trustedUC = this.getTrustedUser();
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "trusted user: "+trustedUC.getName());

			ctx.setLocalSessionContext(getTrustedSession());
			
			user = adminUC.getName();
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "user: "+user);
			ctx.setIsDashboardAdminContext(true);
						
			return ctx;
		}
		
	    catch (Throwable t) {
	    	Logger.log(this, (Throwable)t);
			throw new ContextCreationException("Couldn't create DashboardContext: "+t.getMessage(), t);
		}
		
	}	

	/**
	 * Get a dashboard context for the Metadata Admin Omr user
	 * @return
	 */
	public SASDashboardContext getOmrAdminDashboardContext() throws ContextCreationException {	
		String user = null;
		
		SASDashboardContext ctx = new SASDashboardContext(this);
		ctx.setUser(this.omrUserName);
		ctx.setUserId(this.omrUserName);

		try {
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Getting omr admin use: "+omrUserName);
			UserContextInterface omrUC = this.getOmrAdminUC();
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "omr admin user: "+omrAdminUC.getName());

			ctx.setLocalSessionContext(omrUC.getSessionContext());
			
			user = omrUC.getName();
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "user: "+user);
			ctx.setIsDashboardAdminContext(true);
						
			return ctx;
		}
		
	    catch (Throwable t) {
	    	Logger.log(this, (Throwable)t);
			throw new ContextCreationException("Couldn't create DashboardContext: "+t.getMessage(), t);
		}
	}

	
	/**
	 * Depth-first walk: a folder's own items of the type are added before those of its subfolders.
	 * Only subfolders that are Folder instances are descended into.
	 */
	private void getFolderItemsRecursive(FolderInterface folder, List aggregrate, String type) throws Exception {
		
		List items = folder.getItemsByType(type);		
		this.addItems(aggregrate, items);

		List folderItems = folder.getSubfolders();
		Iterator folderItor = folderItems.iterator();
		while (folderItor.hasNext()) {
			Object folderItem = folderItor.next();
			if (folderItem instanceof Folder) {
				FolderInterface subFolder = (FolderInterface)folderItem;
				getFolderItemsRecursive(subFolder, aggregrate, type);
			}
		}		
	}

	/**
	 * Given a {@code List} of LinkInfo objects, build {@code DefaultTreeModel} based on the given link items
	 * and return it.
	 * @param items a {@code List} of {@code LinkInfo} objects.
	 * @param ctx the dashboard context
	 * @return a DefaultTreeModel with the link items grouped by folder
	 */
	public DefaultTreeModel getLinkItemsTreeModel(List items, DashboardContext ctx) {
		Vector list = new Vector();
		
		TreeNode root = new TreeNode(null, RB.getString("links.txt", ctx.getLocale()));
		
		if (items != null && items.size()>0) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				LinkInfo item = (LinkInfo)it.next();
				
				TreeNode parent = null;
				
				MetadataInterface metaObj = item.getMetadataObject();
				if (metaObj != null) {
					try {
						PathUrl sbipPath = metaObj.getPathUrl();
						String path = sbipPath.getPath();
						// Joins the root tree and path. For example, "I18N" and "USandUK" give
						// "I18N/USandUK". A null path uses the root tree alone.
						String sbipRootPath = path != null ? sbipPath.getRootTree() + "/"+path : sbipPath.getRootTree();
						
						parent = getParentFolder(list, sbipRootPath);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				TreeNode node = new TreeNode(item.getUrlTemplate(), item.getName());
				node.setDescription(item.getDescription());
				node.setTitle(item.getDescription());

				String img = null;
				
				// The icon is chosen by exact metadata type match. An unlisted type keeps the
				// node's default image.
				String type = item.getType();
				if ("InformationMap.OLAP".equals(type)) {
					img = "InformationMapOLAP.gif";
				}
				if ("InformationMap.Relational".equals(type)) {
					img = "InformationMapRelational.gif";
				}
				if ("Report".equals(type)) {
					img = "Report.gif";
				}
				if ("PSPortlet".equals(type)) {
					img = "Portlet.gif";
				}
				if ("PSPortalPage".equals(type)) {
					img = "Page.gif";
				}
				if ("Document".equals(type)) {
					img = "LinkTo.gif"; 
				}
				if ("StoredProcess".equals(type)) {
					img = "StoredProcess.gif";
				}

				if (img != null) node.setDefaultImage(img);
				
				if (parent != null) {
					parent.add(node);
				}
				else {
					root.add(node);
				}
			} // while
		} // if items != null && items.size()>0
		
		root.addItems(list.elements());
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		return treeModel;
	}
	
	/**
	 * Given a root node collection {@code Vector} of TreeNode objects and a sbipPath {@code string},
	 * return the final parent folder of the Path. The {@literal String} must have already been cleansed
	 * of out-of-generality elements such as a protocol, hostname, port, absolute path, etc. A proper sbipPath
	 * String would look like: {@literal I18N/USandUK/USandUKLinks.link}
	 * @param rootNodes
	 * @param sbipPath
	 * @return
	 */
	private TreeNode getParentFolder(Vector rootNodes, String sbipPath) {
		TreeNode parent = null;
		
		String rootFolder = null;
		
		StringTokenizer st = new StringTokenizer(sbipPath, "/");
		if (st != null && st.hasMoreTokens()) {
			rootFolder = (String)st.nextToken();
			
			TreeNode rootFolderNode = null;
			for (int i = 0; rootNodes!= null && i < rootNodes.size(); i++) {
				TreeNode node = (TreeNode)rootNodes.get(i);
				if (node.getUserObject().equals(rootFolder)) {
					rootFolderNode = node;
				}
			}
			
			if (rootFolderNode == null) {
				rootFolderNode = new TreeNode(null, rootFolder);
				rootFolderNode.setUserObject(rootFolder);
				rootNodes.add(rootFolderNode);
			}
			
			if (st.hasMoreTokens()) {
				TreeNode currentFolder = rootFolderNode;
				String currentFolderName = (String)currentFolder.getUserObject();
					
				while (st.hasMoreTokens()) {
					String folderText = (String)st.nextToken();
					String folderName = currentFolderName + "/"+folderText;
					
					TreeNode folderNode = null;
					for (int i=0; i<currentFolder.getChildCount(); i++) {
						TreeNode node = (TreeNode)currentFolder.getChildAt(i);
						if (node.getUserObject() != null) {
							if (node.getUserObject().equals(folderName)) {
								folderNode = node;
							}
						}
					}
					if (folderNode == null) {
						folderNode = new TreeNode(null, folderText);
						folderNode.setUserObject(folderName);
						currentFolder.add(folderNode);
					}
					currentFolder = folderNode;
					currentFolderName = (String)currentFolder.getUserObject();
				}
				
				parent = currentFolder;
			}
			else {
				parent = rootFolderNode;
			}
			return parent;
		}
		
		return null;
	}
	
	/**
	 * Tries the configured id (fetched as "id/LogicalServer"), then the configured name, then the
	 * first logical server with the fixed class identifier. Each step logs its failure and falls
	 * through. Null is returned only when all three find nothing.
	 */
	public LogicalServerInterface getWorkspaceServer(RepositoryInterface rep) 
			throws RemoteException,
				ServiceException {

		LogicalServerInterface logicalServer = null;
		
		// get by id
		if ( workspaceServerId != null && workspaceServerId.length() > 0 ) {
			try {
				MetadataInterface mI = rep.fetch(
					workspaceServerId + "/LogicalServer" );
		
				if ( mI instanceof LogicalServerInterface ) {
					logicalServer = (LogicalServerInterface)mI;
				
					if ( logicalServer != null ) {
						Logger.debug(this, "Found workspace server: "+logicalServer.getReposKey());
						return logicalServer;
					}
				}
			}
			catch ( Exception e ) {
				Logger.debug(this, "Exception getting workspace server with id: "+workspaceServerId );
				Logger.log(this, (Throwable)e);
			}
		}

		// get by name
		if ( workspaceServerName != null && workspaceServerName.length() > 0 ) {
			Filter filter = new Filter();
			filter.setName(workspaceServerName);
		
			try {
				List searchList = rep.search(filter);

				Iterator searchItor = searchList.iterator();
				while (searchItor.hasNext()) {	
					Object o = searchItor.next();
					if (o instanceof LogicalServerInterface) {
						logicalServer = (LogicalServerInterface)o;
						break; // since it's a *.name query, there should only be one
					}
				}
			}
			catch ( Exception e ) {
				Logger.debug(this, "Exception getting workspace server with id: "+workspaceServerId );
				Logger.log(this, (Throwable)e);
			}

			if ( logicalServer != null ) {
				Logger.debug(this, "Found workspace server: "+logicalServer.getReposKey());
				return logicalServer;
			}
			Logger.log(this, Logger.LOG_LEVEL_WARNING, "Didn't find workspace server for id: "+workspaceServerId+", name: "+workspaceServerName);
		}
		
		// if at this point, still haven't found it, just search for a logical server and take the first one
		BaseAssociationFilter filter = new BaseAssociationFilter();
		String classid = "440196d4-90f0-11d0-9f41-00a024bb830c";
		filter.setXMLSelect("<XMLSelect search=\"" +
				"LogicalServer[" +
				"@ClassIdentifier='" + classid + "'" +
				 "]\" />");
		       
		try {
			List searchList = rep.search(filter);

			Iterator searchItor = searchList.iterator();
			while (searchItor.hasNext()) {	
				Object o = searchItor.next();
				if (o instanceof LogicalServerInterface) {
					logicalServer = (LogicalServerInterface)o;
					break; // take the first one
				}
			}
		}
		catch ( Exception e ) {
			Logger.debug(this, "Exception getting workspace server with id: "+classid );
			Logger.log(this, (Throwable)e);
		}

		if ( logicalServer != null ) {
			Logger.debug(this, "Found workspace server: "+logicalServer.getReposKey());
			return logicalServer;
		}
		
		Logger.log(this, Logger.LOG_LEVEL_WARNING, "Didn't find workspace server for id: "+workspaceServerId+", name: "+workspaceServerName);
		
		return logicalServer;
	}


	
	
	/*------Private helper methods (used by methods above)----------------------------------------*/
	
	/**
	 * Can we add connections for the particular connection provider? 
	 * Yes if we aren't over the maxPoolSize
	 * @param providerKey
	 * @param ctx
	 * @return
	 */
	private boolean canAddConnection(String providerKey, DashboardContext ctx) {
		
		SqlConnectionPool pool = (SqlConnectionPool) connectionPoolTable.get(providerKey);
		if (pool == null) return true; // if not found, definitely should create a pool and add connections
		
		UserContextInterface uc = ctx.getUserContext();
		if (uc != null) {
			try {
				IdentityInterface person = uc.getPerson();
				if (person == null) return false;
				
				return pool.canAddConnections(person);
			}
			catch (RemoteException re) {
				return false;	
			}
		}
		return false;
	}
	
	/**
	 * Connections are pooled per person. A missing pool, user context or person gives null instead
	 * of an exception.
	 */
	private Connection getAvailableConnectionForProvider(String providerKey, DashboardContext ctx)
			throws SQLException,
				RemoteException {
		
		SqlConnectionPool pool = (SqlConnectionPool) connectionPoolTable.get(providerKey);
		if (pool == null) return null;
		
		UserContextInterface uc = ctx.getUserContext();
		if (uc != null) {
			IdentityInterface person = uc.getPerson();
			if (person == null) return null;
			Connection conn = pool.getConnection(person);
			return conn;
		}
		return null;
	}
	
	private RepositoryInterface getRepository(UserContextInterface uc)
			throws RemoteException,
				ServiceException {
		return getRepository(uc, this.repositoryName);
	}
	
	/**
	 * Returns the named repository, or else the user's first repository. A null user context, or
	 * no repositories, gives null with a log entry.
	 */
	private RepositoryInterface getRepository(UserContextInterface uc, String reposName)
			throws RemoteException,
				ServiceException {
		if (uc == null) {
			Logger.debug(this, "UserContext is null. Can't get repository");
			return null;
		}
		
		RepositoryInterface rI = uc.getRepository(reposName);
		if (rI != null) {
			Logger.debug(this, "Found repository for: "+reposName);
			return rI;
		}
		else {
			Logger.debug(this, "No repository for: "+reposName);
		}

		List repositories = uc.getRepositories();
		if (repositories != null && repositories.size()>0) {
			rI = (RepositoryInterface)repositories.get(0);
			if (rI != null) {
				Logger.debug(this, "Returning first repository found: "+rI.getISName());
				return rI;
			}
		}
			
		Logger.log(this, Logger.LOG_LEVEL_WARNING, "Didn't find a repository for user context: "+uc.getName());
		return null;
	}
	
	/**
	 * Converts each metadata item to a LinkInfo and appends it to the shared aggregate list.
	 */
	private void addItems(List aggregrate, List items) throws Exception {

		Iterator itor = items.iterator();
		while (itor.hasNext()) {
			MetadataInterface item = (MetadataInterface)itor.next();
			
			item.getType();
			
			String itemEntityKey = item.getEntityKey();

			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "name: "+item.getName()+", type: "+item.getType()+", class: "+item.getClass().getName());
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "id: "+itemEntityKey);
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Adding item: "+item.getName());
			aggregrate.add(makeLinkInfo(item));
		}
	}
	
	/**
	 * The raw entity key is stored as the key, and the URL-encoded key becomes the URL template.
	 * For a page whose encoded key starts with "PSPortalPage", the first two characters are
	 * dropped, giving "PortalPage...".
	 */
	private LinkInfo makeLinkInfo(MetadataInterface item) throws Exception {

		if (item == null) return null;
		
		LinkInfo linkInfo = new LinkInfo();

		String key = item.getEntityKey();
		linkInfo.setKey(key);
		key = URLEncoder.encode(key, "UTF-8");
		
		String urlTemplate;
		String type = item.getType();
		if ("PSPortalPage".equals(type)) {
			if (key.startsWith("PSPortalPage")) {
				urlTemplate = key.substring(2);
			}
			else {
				urlTemplate = key;
			}
		}
		else {
			urlTemplate = key;
		}
		linkInfo.setUrlTemplate(urlTemplate);

		linkInfo.setType(type);
	
        linkInfo.setName(item.getName());
		linkInfo.setDescription(item.getDescription());
		linkInfo.setMetadataObject(item); // may not be serializable
				
		
		PathUrl path = item.getPathUrl();
		if (path != null) {
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "path for key: "+key+": "+path.toString());
			linkInfo.setPath(path.getPath());
			linkInfo.setSBIPPath(path.toString());
		}
		
		return linkInfo;
	}
	
	/** 
	 * return the connection factory for the workspace server, falling back on the admin
	 * context's repository if the lookup fails.
	 */
	public PlatformConnectionFactoryInterface getPlatformConnectionFactory(DashboardContext ctx) 
			throws Exception {
		
		SessionContextInterface session = ctx.getSessionContext();
		
		UserContextInterface uc = session.getUserContext();
		RepositoryInterface rep = this.getRepository(uc);
		LogicalServerInterface logicalServer = null;
		try {
			logicalServer = this.getWorkspaceServer(rep);
		}
		catch (Exception e) {
			Logger.log(this, Logger.LOG_LEVEL_ERROR, "ERROR: Couldn't get Workspace Server.");

			uc = this.getAdminDashboardContext().getUserContext();

			rep = this.getRepository(uc);
			logicalServer = this.getWorkspaceServer(rep);
		}

		
		if ( logicalServer == null ) {
			Logger.log(this, Logger.LOG_LEVEL_ERROR, "ERROR: Workspace Server not found!");
			throw new SqlConnectionCreationException("Workspace server: "+workspaceServerName);
		}
		
		return getPlatformConnectionFactory(logicalServer);
	}
	
	/**
	 * Add some connections to the pool.
	 * @param providerKey
	 * @param ctx
	 */
	private synchronized void addConnectionsToPool(String providerKey, DashboardContext ctx) throws SqlConnectionCreationException 
	{
		SessionContextInterface session = null;
		Object sessionLock = null;
		Properties driverProps = (Properties)connectionPropsTable.get(providerKey);
		String driverClassname = (String)connectionDriverClassesTable.get(providerKey);
		String driverUrl = (String)connectionDriverUrlsTable.get(providerKey);
		
		UserContextInterface uc = null; 

		try {
			if(driverClassname == null || "com.ralnoro.rio.MVADriver".equals(driverClassname) ){
				PlatformConnectionFactoryInterface cxf = this.getPlatformConnectionFactory(ctx);
				uc = ctx.getUserContext();
				ConnectionInterface cx = null;
				try {
					cx = cxf.getConnection(uc);
				}
				catch (Exception e) {
					Logger.debug(this, "Caught Exception getting Connection, reseting manager: "+e.getMessage(), e);
					// Clearing the manager makes the next factory lookup build a new one before
					// the single retry.
					this.cxfManager = null;
					cxf = getPlatformConnectionFactory(ctx);
					try {
						cx = cxf.getConnection(uc);
					}
					catch (IllegalArgumentException ex) {
						Logger.warn(this, "Couldn't get JDBC connection", ex);
						cxf = null;
						// Returns with no connections added. getSqlConnection then finds none and
						// throws IllegalStateException.
						return;
					}
				}

				// The workspace object is narrowed to an IWorkspace, and its data service backs
				// every connection created in the loop below. All of those connections share the
				// same cx.
				org.omg.CORBA.Object obj = (org.omg.CORBA.Object)cx.getObject();
				
				IWorkspace iWorkspace = IWorkspaceHelper.narrow(obj);
				
				IDataService rio = iWorkspace.DataService(); 

				for (int i=0; i<USER_CONN_POOL_SIZE; i++) {
					Connection newConn = new MVAConnection(rio,driverProps);
					newConn.setReadOnly(true);
					addConnectionToPool(providerKey, uc, cx, newConn, true);
				}				

			}else{
				Logger.debug(this, "Adding "+driverClassname+" Connections...");
				Class.forName(driverClassname);
				uc = ctx.getUserContext();
	
				Connection newConn = null;

				for (int i=0; i<USER_CONN_POOL_SIZE; i++) {
					Logger.debug(this, "Adding Connection "+i+": "+driverUrl+" ("+driverProps+")");
					newConn = DriverManager.getConnection(driverUrl, driverProps);
					newConn.setReadOnly(true);
					addConnectionToPool(providerKey, uc, null, newConn, true);
				}
			}
		}
		catch (Throwable t) {
			Logger.log(this, (Throwable)t);
			throw new SqlConnectionCreationException("Exception creating connection for workspace server: "+workspaceServerName+", props: "+driverProps, t);
		}
		finally {
			if (session != null) {
				try {
					session.unlock(sessionLock);
				}
				catch(Throwable t) {
					Logger.log(this, (Throwable)t);
				}
			}
		}
	}
	
	/**
	 * Created lazily by getPlatformConnectionFactory. Setting it to null forces a new manager on
	 * the next lookup.
	 */
	PlatformConnectionFactoryManager cxfManager = null;

	/**
	 * Builds a new configuration from the logical server on each call and asks the shared manager
	 * for its factory.
	 */
	private PlatformConnectionFactoryInterface getPlatformConnectionFactory(LogicalServerInterface logicalServer) 
			throws ConnectionFactoryException {
		if (this.cxfManager == null) {

			cxfManager = new PlatformConnectionFactoryManager();
		}
		
		ConnectionFactoryConfiguration cxfConfig = (ConnectionFactoryConfiguration) new PlatformConnectionFactoryConfiguration(logicalServer);
		PlatformConnectionFactoryInterface cxf = (PlatformConnectionFactoryInterface) cxfManager.getPlatformFactory(cxfConfig);
		return cxf;
	}
	
	
	/*
	 *  Add one connection to the pool 
	 */
	private void addConnectionToPool(String key, UserContextInterface uc, ConnectionInterface cx, 
		                                    Connection conn, boolean available) 
			throws SqlConnectionCreationException,
				RemoteException {

		SqlConnectionPool pool = (SqlConnectionPool) connectionPoolTable.get(key);
		if (pool != null) {
			if (uc == null) return;
			IdentityInterface person = uc.getPerson();
			if (person == null) return;

			pool.addConnection(person, cx, conn, available);
		}
		else {
			throw new SqlConnectionCreationException("No connection pool for key: "+key);
		}
	}
	
	
	/**
	 * Returns the first entry assignable to expectedObjectType, which must not be null here. A
	 * null package or entry array gives null.
	 */
	private EntryInterface findFirstTypedEntry(ResultPackageInterface svObj, Class expectedObjectType) throws Exception {
		
		if (svObj == null) return null;
		
		EntryInterface[] entries = svObj.getEntries();
		
		if (entries == null) return null;
		
		for (int entriesIndx=0; entriesIndx<entries.length; entriesIndx++) {
			EntryInterface entry = entries[entriesIndx];
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Entry url: "+entry.getURL());
			Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Entry description: "+entry.getDescription());
			
			AttributeMapInterface map = entry.getNameValuePairs();
			if (map != null) {
				String[] attribs = map.listAttributeNames();
				for (int attribIndx=0; attribIndx<attribs.length; attribIndx++) {
					Logger.log(this, Logger.LOG_LEVEL_DEBUG, "attrib name: "+attribs[attribIndx]+", val: "+map.getAttribute(attribs[attribIndx]));
				}
			}
			
			Logger.debug(this, "Checking assignability: "+expectedObjectType+" to "+entry.getClass());
			if (expectedObjectType.isAssignableFrom(entry.getClass())) {
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Found: "+entry.getClass()+" for: "+expectedObjectType);
				return entry;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Orders packages by ascending creation date. For example, packages created at 200 and 100 are
	 * sorted as 100, then 200. Equal dates compare as 0.
	 */
	class LatestPackageComparator implements Comparator, Serializable {
			public boolean equals(Object o) {
				return this == o;
			}
			public int compare(Object o1, Object o2) {
				try {
					PackageInterface p1 = (PackageInterface)o1;
					PackageInterface p2 = (PackageInterface)o2;
					if (p1 == null || p2 == null) return -2; // error
					long diff = p1.getCreationDate() - p2.getCreationDate();
					if (diff == 0) 	return 0;
					else if (diff >= 0) return 1;
					else return -1;
				}
				catch (Exception e) {
					Logger.log(this, e);
					return -2; // error
				}
			}
	}
	
	/**
	 * Created with the instance but started only in init.
	 */
	LocalSessionDestroyQueue destroySessionQueue = new LocalSessionDestroyQueue();
	
	protected void addToDestroySessionQueue(SessionContextInterface sessCtx) {
		this.destroySessionQueue.addSessionToDestroy(sessCtx);
	}
	
	/**
	 * Removes the cache entry by key and queues its context. An entry that is missing or already
	 * cleared queues nothing.
	 */
	protected void addToDestroySessionQueue(String sessionKey) {
		SessionContextInterfaceWrapper wrapper = (SessionContextInterfaceWrapper)this.localSessionCache.removeObjectByKey(sessionKey);
		
		if (wrapper != null) {
			SessionContextInterface localSession = wrapper.getSessionContextInterface();
			if (localSession != null)  {
				this.addToDestroySessionQueue(localSession);
			}
		}
	}
	
	/**
	 * True only when a group or role principal name equals groupName exactly, including case. A
	 * null user context or group name gives false.
	 */
	public boolean isUserMemberOfGroup(UserContextInterface userContext, String groupName) throws DashboardServicesException {
		boolean isMember = false;
				
		if (userContext != null && groupName != null) {		
			List groupList = this.getGroupsForUser(userContext);
		
			if (groupList == null) {
				return false;
			}
			Iterator iter = groupList.iterator();
			while (iter.hasNext()) {
				String name = (String)iter.next();
				if (groupName.equals(name)) {		
					isMember = true;
					break; 
				}
			}
		}
		
		return isMember;
	}		
	
	/**
	 * Collects the names of group and role principals and ignores all other principal types. A
	 * null user context gives an empty list. A RemoteException is rethrown as
	 * DashboardServicesException.
	 */
	public List getGroupsForUser(UserContextInterface userContext) throws DashboardServicesException {

		Set groupSet = null;
		List groupList = new ArrayList();

		if (userContext != null) {
			
			try {
				groupSet = userContext.getPrincipals();
		
				if (groupSet != null) {
					Iterator it = groupSet.iterator();
					while(it.hasNext()) {
						Object p = it.next();
						if (p != null) {
							if (p instanceof PFSGroupPrincipal || p instanceof PFSRolePrincipal) {
						        Principal prin = (Principal)p;
						        String name = prin.getName();
						        groupList.add(name);
							}
						}	
					}
				}
			}
			catch (RemoteException e) {
				String rmtMsg = "Exception occured in getGroupsForUser"+e.getMessage();
				Logger.error(this,rmtMsg);
				throw new DashboardServicesException(rmtMsg,e);
			}	
		}

		return groupList;
	}	
	
	/**
	 * make sure that the user has permission to update the particular instance
	 * of the Portlet represented by "portletId" on this server
	 * @param uc
	 * @param portletId
	 * @return
	 */
	public boolean canUpdatePortlet(UserContextInterface uc, String portletId) {
		
		if (!this.enforcePortletSecurity) {
			return true;
		}
		
		if (uc != null && portletId != null) {
			boolean canUpdate = true;
			ArrayList protocols = new ArrayList();
			protocols.add("omi");
			try {
				String remotePortletEntityKey = "Portlet+omi://"+this.repositoryName+"/reposname="+this.repositoryName+"/PSPortlet;id="+portletId;
				RepositoryInterface repository = this.getRepository(uc);
				MetadataInterface portlet = null;
				
				try {
					portlet = repository.fetch(remotePortletEntityKey);
				}
				catch (ServiceException se) {
					portlet = null;
				}
				
				if (portlet != null) {
					canUpdate = portlet.isAuthorized("WriteMetadata");
				}
				else {
					// without the portlet, only members of the admin role may update
					canUpdate = uc.isInRole(this.adminRole);
				}
			}				
			catch (Exception e) {
				canUpdate = false;
			}
			return canUpdate;
		}
		return false;
	}

	/**
	 * Returns the registered URL for the component, or null on any failure, including a
	 * configuration service that has not been set.
	 */
	public String getSoftwareComponentURL(String compName)
	{
		String retURL = null;
		try
		{
		    ApplicationRegistration registration = this.configurationService.getRegistration(compName);
		    registration.getContext();
		    retURL = registration.getUrl();
		}
		catch (Exception ex) { 
			Logger.debug(this, "getSoftwareComponentURL", ex); 
		}
		return retURL;
	}	
		
	/**
	 * Same lookup as getSoftwareComponentURL, but returns the registration's context instead of
	 * its URL.
	 */
	public String getSoftwareComponentContext(String compName)
	{
		String compCtx = null;
		try
		{
		    ApplicationRegistration registration = this.configurationService.getRegistration(compName);
			compCtx = registration.getContext();
		}
		catch (Exception ex) { 
			Logger.debug(this, "getSoftwareComponentURL", ex); 
		}
		return compCtx;
	}

	
	public String getAdminGroupName() {
		return this.adminGroup;
	}
	
	public String getAdminRoleName() {
		return this.adminRole;
	}
	
	public boolean isPortletShowManageLink() {
		return this.portletShowManageLink;
	}
	
	public void sessionLogoff(SessionContextInterface ctx) {
	}

	/**
	 * Finds the named Property in the "Application Configuration" group of the component named by
	 * the "application-name" init parameter. It updates that property's default value in metadata
	 * and in props. It always returns null, and failures are only logged.
	 */
	public String setAppConfigProperty(UserContextInterface uc, String propToSet, String valueToSet, Properties props) {
		
		ServletContext servctx = this.getServletContext();
		String compName = servctx.getInitParameter("application-name");

		// select the Property of the application's 'Application Configuration' property group
		String other = "][AssociatedPropertyGroup/PropertyGroup[@Name='Application Configuration']" +
				"/Customizers/SoftwareComponent[@Name='"+compName+"']";
		
		try {
			
			List mIList = this.getMetadataObjectsByNameandType(uc,propToSet,"Property",other);
			
			// When several properties match, only the first is changed. When none match, a warning
			// is logged and props is left unchanged.
			if (mIList.isEmpty() == false) {
				MetadataInterface mi = (MetadataInterface)mIList.get(0);

				Property miProperty = (Property) mi.getRepositoryEntity();
				
				String defaultValue = miProperty.getDefaultValue();
				miProperty.setDefaultValue(valueToSet);
				miProperty.updateMetadataAll();

				props.setProperty(propToSet, valueToSet);
				Logger.info(this, "Property value changed for: " + propToSet + ", New Value/OldValue : "+ valueToSet + " / "+ defaultValue + " for "+ compName + " Application Configuration");
			}
		else
			Logger.warn(this,"Property:" +propToSet+" not found for:  "+ compName +" Application Configuration") ;
			
		}
		catch (Exception dse) {
			Logger.error(this, dse.getMessage());
		}
		return null;
	}
}
