/*
 * Acts as the dashboard web application's central service object, fetched as a singleton Spring
 * bean and configured through setters. It holds an admin identity and an unrestricted identity,
 * which init sets up along with theme, root paths and the JDBC sync cache. It builds a per-request
 * DashboardContext from an HTTP request and a remote session context, searches metadata
 * repositories for portal items and published channel entries, and creates link trees from the
 * results. It also keeps one JDBC connection pool per provider key: registerConnectionProps
 * creates the pool, and getSqlConnection fills it through addConnectionsToPool. HTTP sessions are
 * grouped by remote session entity key so they can all be invalidated together, and init must run
 * after setAdminUC, setAppConfig and the service setters, because it reads all of them.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SimpleLocaleResolver;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.link.LinkInfo;
import com.ralnoro.bi.dashboard.portal.services.client.PortalServiceClient;
import com.ralnoro.framework.commons.holders.LocaleHolder;
import com.ralnoro.framework.commons.resolvers.LocaleResolverInterface;
import com.ralnoro.framework.commons.resolvers.ThemeResolverInterface;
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
import com.ralnoro.services.storedprocess.StoredProcessServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.util.AttributeMapInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.authentication.client.AuthenticationServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.config.client.ApplicationConfiguration;
import com.ralnoro.svcs.webapp.util.SessionContextListener;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * A single instance is shared by every request, so its fields act as application-wide state; only
 * the getInstance lookup, the trusted-session getter, the per-user JDBC locks and
 * invalidateHttpSessionsForRemoteSessionContext synchronize.
 */
public class DashboardServices implements DashboardServicesInterface {
   private static Logger logger = Logger.getLogger(DashboardServices.class);
   /**
    * Cached by getInstance on first use and never cleared, so every caller sees the same bean for
    * the life of the class.
    */
   private static DashboardServices _bean = null;

   private AppConfig appConfig;

   /**
    * Both session contexts are assigned in init; unrestrictedSession falls back to adminSession
    * when the trusted login of the unrestricted user fails, so after init neither is null unless
    * the admin user context gave none.
    */
   SessionContextInterface adminSession = null;
   SessionContextInterface unrestrictedSession = null;
   // Mapped by providerKey
   private Map<String, Properties> connectionPropsTable = new ConcurrentHashMap<String, Properties>();
   /**
    * Together with connectionPropsTable and connectionDriverUrlsTable, these are filled per
    * provider key by registerConnectionProps and read by addConnectionsToPool; a null class name
    * or the MVA driver class name selects connections through the workspace server instead of
    * DriverManager.
    */
   private Map<String, String> connectionDriverClassesTable = new ConcurrentHashMap<String, String>();
   private Map<String, String> connectionDriverUrlsTable = new ConcurrentHashMap<String, String>();
   /**
    * One pool per provider key; registerConnectionProps replaces the entry, and getSqlConnection
    * throws IllegalStateException for a key that has no pool.
    */
   private ConcurrentMap<String, SqlConnectionPool> connectionPoolTable = new ConcurrentHashMap<String, SqlConnectionPool>();
   /**
    * Maps a remote session entity key to the HTTP sessions that used it, filled by
    * registerHttpSessionForRemoteSessionContext and emptied per key by
    * invalidateHttpSessionsForRemoteSessionContext, which holds this table's monitor while it
    * works.
    */
   private Map<String, List<HttpSession>> rscKeyToSessionTable = new Hashtable<String, List<HttpSession>>();

   /**
    * Set by init to the default theme's URI path with a trailing slash, or to a fixed fallback
    * path; used when no per-user theme URL can be found.
    */
   private String themeRoot = null;
   private String portletRoot = null;
   private String portalRoot = null; // URL to get to the root of the portal webapp.
   private String authDomain = null;
   private String trustedAuthenticationDomain = null;
   /**
    * Resource root from the configuration, given a trailing slash in init and copied into every
    * DashboardContext.
    */
   private String dashboardRoot = null;
   /**
    * getWorkspaceServer uses the id first and the name second before it falls back to a
    * class-identifier search.
    */
   private String workspaceServerId = null;
   private String workspaceServerName = null;
   private ServletContext servletContext = null;
   


   // Performance monitoring counters.
   private long configObjSessionCacheHits = 0;
   /**
    * The performance counters are capped by their increment methods at Long.MAX_VALUE, so they
    * saturate instead of wrapping to negative values.
    */
   private long configObjSessionCacheMisses = 0;
   private long webAppContextCreates = 0;
   private long numDashboardRequests = 0;
   private long sharedSessionCreates = 0;

   /**
    * Taken once from the servlet context attribute in init, and only when no value was set before.
    */
   private ApplicationConfiguration metadataApplicationConfiguration = null;

    
   /**
    * Almost every method reads appConfig, so it has to be injected before init or any lookup runs.
    */
   public void setAppConfig(AppConfig appConfig) {
      this.appConfig = appConfig;
   }
   
   /**
    * Only used as the user and user id labels of the admin DashboardContext; the admin identity
    * itself comes from adminUC.
    */
   private String trustedUserName;    
   private UserContextInterface adminUC;
   private String unrestrictedUserName;
   private UserContextInterface unrestrictedUC;
    
   private SessionServiceInterface remoteSessionService;
   private SessionServiceInterface localSessionService;
   private UserServiceInterface localUserService;
   private UserServiceInterface remoteUserService;
   private StoredProcessServiceInterface localStoredProcessService;
   private AuthenticationServiceInterface authenticationService;
   private ThemeResolverInterface themeResolverInterface;
   private ThemeServiceInterface themeServiceInterface;
   private LocaleResolverInterface localeResolverInterface;



   public void setTrustedUserName(String tu) {
      trustedUserName = tu;
   }

   /**
    * Local admin mode is enabled with the fixed domain "DefaultAuth", not authDomain; a failure is
    * only logged, so the context is kept even if the mode could not be enabled.
    */
   public void setAdminUC(UserContextInterface auc) {
      adminUC = auc;
      try {
         adminUC.enableLocalAdminMode("DefaultAuth");
      } catch (Exception e) {
         logger.error("Couldn't enableLocalAdminMode for admin UC", e);
      }
   }


   public void setUnrestrictedUserName(String name) {
      unrestrictedUserName = name;
   }
   public String getUnrestrictedUserName() {
      return unrestrictedUserName;
   }

    
   public void setRemoteSessionService(SessionServiceInterface rss) {
      remoteSessionService = rss;
   }
   public SessionServiceInterface getRemoteSessionService() {
      return remoteSessionService;
   }
    
   public void setLocalSessionService(SessionServiceInterface lss) {
      localSessionService = lss;
   }

   public SessionServiceInterface getLocalSessionService() {
      return localSessionService;
   }


   /**
    * Group login is switched on as soon as the service is injected; any exception from that call
    * is swallowed without logging.
    */
   public void setLocalUserService(UserServiceInterface us) {
      localUserService = us;
      try {
         localUserService.setGroupLoginEnabled(true);
      } catch (Exception rre) {}
   }

   public UserServiceInterface getLocalUserService() {
      return localUserService;
   }


   public void setRemoteUserService(UserServiceInterface us) {
      remoteUserService = us;
   }
    
   public UserServiceInterface getRemoteUserService() {
      return remoteUserService;
   }


    
   public void setLocalStoredProcessService(StoredProcessServiceInterface sps) {
      localStoredProcessService = sps;
   }

   public StoredProcessServiceInterface getLocalStoredProcessService() {
      return localStoredProcessService;
   }

     
   public void setAuthenticationService(AuthenticationServiceInterface authenticationService) {
      this.authenticationService = authenticationService;
   }
    

   /**
    * Public and mutable; an item id is meant to be appended to this relative launch URL.
    */
   public static String SAS_PORTAL_ITEM_LAUNCH_STR = "viewItem.do?com.ralnoro.portal.ItemId=";


   public void setAuthenticationDomain(String domain) {
      authDomain = domain;
   }

   public String getAuthenticationDomain() {
      return authDomain;
   }

   public void setTrustedAuthenticationDomain(String domain) {
      trustedAuthenticationDomain = domain;
   }


   /**
    * addConnectionsToPool returns from the first pass of its loop, so each call adds one
    * connection whenever this is at least 1; with 0 the loop never runs and that call returns
    * null.
    */
   public static int USER_CONN_POOL_SIZE = 1;


   /**
    * get the instance of dashboardServices bean.
    * @return the dashboardServices bean
    */
   public static synchronized DashboardServices getInstance() {
      // Lazy lookup from the Spring context; the method is synchronized so that concurrent first
      // calls do only one lookup.
      if (_bean == null)
         _bean = (DashboardServices)SpringApplicationContext.getBean("dashboardServices");
      return _bean;
   }


   /**
    * Runs in two independent phases: first an HTTP GET asks the dashboard web app to log off the
    * remote session, with every error swallowed; then the current HTTP session is invalidated, so
    * a failed remote call never keeps the local session alive.
    */
   public void logoff(DashboardContext ctx)
   {
      try {
         StringBuffer remoteURL = new StringBuffer();
         remoteURL.append(appConfig.getSASBIDashboardRoot());
         remoteURL.append("/logoff?");
         remoteURL.append("saspfs_sessionid");
         remoteURL.append('=');
         remoteURL.append(ctx.getSaspfsSessionId());
            
         URL bidashboard = new URL(remoteURL.toString());
         HttpClient httpClient = new HttpClient();
         // Host, port and protocol come from the parsed URL; URL.getPort returns -1 when the root
         // has no explicit port.
         httpClient.getHostConfiguration().setHost(bidashboard.getHost(), bidashboard.getPort(),bidashboard.getProtocol());
         httpClient.getParams().setCookiePolicy("compatibility");
         GetMethod method = null;               
         try {
            // Ask the dashboard web application to log off this session
            method = new GetMethod(remoteURL.toString());
            method.setFollowRedirects(true);
            httpClient.executeMethod(method);
         } catch(Exception e) {
            // Do nothing.
         } finally {
            try {
               if(method!=null) {
                  // The connection is released in finally so it goes back to HttpClient even when
                  // the request threw.
                  method.releaseConnection();
               } 
            } catch(Exception e) {
               // Do nothing.
            }
         }        
      } catch (Exception ignore) {       
      }

      HttpServletRequest req = ctx.getHttpServletRequest();
      HttpSession sess = null;      
      if (req != null) {
         try {
            // getSession(false) keeps logoff from creating a new session only to invalidate it.
            sess = req.getSession(false);
            if (sess != null)
               sess.invalidate();
         } catch (Exception e) {
            if (logger.isDebugEnabled())
               logger.debug("Unable to invalidate session - " + e.getMessage());
         }
      }
   }




   public void init(ServletContext sc) throws Exception {   
      if (sc != null) {
         servletContext = sc;
      }
      // Requires setAdminUC to have run; the admin session comes from the admin user context.
      adminSession = adminUC.getSessionContext();

      // Default the Authentication Domain to the Production Default domain 
      if (authDomain == null)
         authDomain = "DefaultAuth";

      try {
         // Logs the unrestricted user in through the trusted path and puts it in local admin mode
         // for authDomain; any failure is ignored, and the checks below fall back to the admin
         // identity.
         unrestrictedSession = getLocalSessionContextFromTrusted(unrestrictedUserName);
         if (unrestrictedSession != null) {
            unrestrictedUC = unrestrictedSession.getUserContext();
            unrestrictedUC.enableLocalAdminMode(authDomain);
         }
      } catch (Exception asf) {}

      if (unrestrictedUC == null) {
         unrestrictedUC = adminUC;
      }
      if (unrestrictedSession == null) {
         unrestrictedSession = adminSession;
      }

      try {
         // Static OMRID settings get the unrestricted user and the information service; failures
         // are ignored so init can continue.
         OMRID.setSecuredUser(unrestrictedUC);
         OMRID.setInformationService(ServicesFacade.getInformationService());
      } catch (Exception ignore) {  }
      
      // get trusted authentication domain.
      String dom = appConfig.getMidTierTrustedDomain();      
      // The configured mid-tier trusted domain overrides an injected one only when it is set.
      if (dom != null) {
        trustedAuthenticationDomain = dom;
      }
      
      // get theme root      
      String default_theme = appConfig.getDefaultTheme();
      // Theme choice: with no configured theme the first installed theme is used, or "default" if
      // none is installed; a configured theme that is not installed is replaced by the first
      // installed one. For example, configured "Blue" with installed [Plateau, Seaside] gives
      // "Plateau", while with an empty list "Blue" is kept.
      try {
         List<String> themeNames = themeServiceInterface.getThemeNames();
         if(default_theme == null) {
         
            if(themeNames != null && themeNames.size() > 0) {
               default_theme = themeNames.get(0);
               }
            if(default_theme == null) {
               default_theme = "default";
               }
         }else{
            // if user theme is not installed, use default theme
            if(themeNames != null && themeNames.size() > 0) {
               if(!themeNames.contains(default_theme)){
                  default_theme = themeNames.get(0);
               }
            }
         }
         themeRoot = themeServiceInterface.getTheme(default_theme).getURIPath();
      } catch (Exception e) {
      }
      // Any failure above leaves themeRoot null and selects the fixed fallback; otherwise a
      // trailing slash is added, so "/t/themes/Plateau" becomes "/t/themes/Plateau/".
      if (themeRoot == null) {
         themeRoot = "/SASTheme_default/themes/default/";
      }else if (!themeRoot.endsWith("/")) {
         themeRoot = themeRoot + "/";
      }  
      logger.info("Default.Theme root path is: " + themeRoot);

      // portalRoot is stored as configured, while portletRoot and dashboardRoot below get a
      // trailing slash so callers can append relative paths.
      portalRoot = appConfig.getPortalRoot();

      portletRoot = appConfig.getSASBIDashboardRoot();
      if (portletRoot != null && !portletRoot.endsWith("/")) {
         portletRoot = portletRoot + "/";
      }

      dashboardRoot = appConfig.getResourceRoot();
      if (dashboardRoot != null && !dashboardRoot.endsWith("/")) {
         dashboardRoot = dashboardRoot + "/";
      }


      workspaceServerName = appConfig.getWorkspaceServerName();
      workspaceServerId = appConfig.getWorkspaceServerId();

      if(metadataApplicationConfiguration == null) {
         metadataApplicationConfiguration = (ApplicationConfiguration) sc.getAttribute("_sas_ApplicationConfiguration");
      }
      // syncObjectCache must be set here before any getSqlConnection call, which reads it without
      // a null check.
      CacheFactory cacheFactory = (CacheFactory)SpringApplicationContext.getBean("cacheFactory");
      syncObjectCache = cacheFactory.getCache("JDBCSyncObjects");
   }


   public ServletContext getServletContext() 
   { 
      return servletContext; 
   }   
   public void setServletContext(ServletContext servletContext)
   {
      this.servletContext = servletContext;
   }


   /**
    * A trusted user is created through the remote user service in the trusted domain, then
    * serialized and rebuilt with the local user service, so the result belongs to the local
    * service; an authentication failure or a null result becomes DashboardServicesException.
    */
   public UserContextInterface getLocalUserContextFromTrusted(String userid) throws RemoteException, ServiceException, DashboardServicesException {
      UserContextInterface uci = null;
      UserContextInterface remoteUci = null;

      TrustedUserFactory tuf = new TrustedUserFactory(remoteUserService);
      tuf.setDomain(trustedAuthenticationDomain);
      try {
         remoteUci = tuf.create(userid);
         uci = (UserContextInterface)localUserService.fromByteArray(remoteUci.toByteArray());
      } catch(TrustedAuthenticationException tae) {
         throw new DashboardServicesException("Failed to authenticate user " + userid + ".", tae);
      }
      if (uci != null)
         return uci;
      throw new DashboardServicesException("trouble getting UserContextInterface for " + userid);
   }

   /**
    * Same trusted-user path as getLocalUserContextFromTrusted, but without its null check; the new
    * session comes from the session service returned by ServicesFacade, not from the injected
    * localSessionService.
    */
   public SessionContextInterface getLocalSessionContextFromTrusted(String userid)
           throws RemoteException, ServiceException, DashboardServicesException {

      UserContextInterface uci = null;
      UserContextInterface remoteUci = null;

      TrustedUserFactory tuf = new TrustedUserFactory(remoteUserService);
      tuf.setDomain(trustedAuthenticationDomain);
      try {
         remoteUci = tuf.create(userid);
         uci = (UserContextInterface)localUserService.fromByteArray(remoteUci.toByteArray());
      } catch(TrustedAuthenticationException tae) {
         throw new DashboardServicesException("Failed to authenticate user " + userid + ".", tae);
      }

      SessionServiceInterface sessionService = ServicesFacade.getSessionService();
      return sessionService.newSessionContext(uci);
   }


   public MetadataInterface getMetadataObjectByPath(String path) throws RemoteException, ServiceException {
      return getMetadataObjectByPath(path, appConfig.getRepository());
   }

   /**
    * Looks up as the unrestricted identity set up in init, not as the user of the current request.
    */
   public MetadataInterface getMetadataObjectByPath(String path, String someRepositoryName) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
      UserContextInterface uc = getUnrestrictedUC();        
      return getMetadataObjectByPath(path, someRepositoryName, uc);
   }

   public MetadataInterface getMetadataObjectByPath(String path, String someRepositoryName, UserContextInterface uc)
           throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {

      // Asks the user context for the repository directly, without the first-repository fallback
      // of the private getRepository helper.
      RepositoryInterface rep = uc.getRepository(someRepositoryName);
      PathUrl pathUrl = new PathUrl(path);
      return rep.getObjectByPath(pathUrl);
   }


   public synchronized SessionContextInterface getTrustedSession() {
      return adminSession;
   }


   /**
    * Returns the same admin user context as getAdminUC.
    */
   public UserContextInterface getTrustedUser() {
      return adminUC;
   }


   public UserContextInterface getAdminUC() {
      return adminUC;
   }


   public UserContextInterface getUnrestrictedUC() {
      return unrestrictedUC;
   }


   /**
    * The session flag means each HTTP session is added to at most one list, under the first entity
    * key it is registered with; comparing with Boolean.TRUE by identity works because only that
    * constant is ever stored.
    */
   private void registerHttpSessionForRemoteSessionContext(String entityKey, HttpSession session) {

      Boolean b = (Boolean)session.getAttribute("sessionRegisteredForRSC");
      if (b == Boolean.TRUE) {
         return;
      }

      List<HttpSession> sessions = (List)rscKeyToSessionTable.get(entityKey);
      if (sessions == null) {
         sessions = new ArrayList<HttpSession>();
         rscKeyToSessionTable.put(entityKey, sessions);
      }

      sessions.add(session);
      session.setAttribute("sessionRegisteredForRSC", Boolean.TRUE);
   }


   /**
    * Invalidates every HTTP session registered under the key and then drops the key, so a repeated
    * call returns at once; sessions that were already invalidated only cause a debug log.
    */
   public void invalidateHttpSessionsForRemoteSessionContext(String entityKey) {

      synchronized (rscKeyToSessionTable) {
         List<HttpSession> sessions = (List)rscKeyToSessionTable.get(entityKey);
         if (sessions == null) {
            // No sessions to invalidate...
            return;
         }
         for (HttpSession session : sessions) {
            try {
               session.invalidate();
            } catch (Exception e1) {
               logger.debug("session already invalidated: " + e1.getMessage());
            }
         }
         rscKeyToSessionTable.remove(entityKey);
      }
   }


   /**
    * The application name is URL-encoded as UTF-8, with spaces turned into '+' as a fallback; "BI
    * Dashboard" gives "<logonRoot>?_sasapp=BI+Dashboard&". The trailing '&' lets callers append
    * more parameters, and encodeRedirectURL may add the session id.
    */
   public String getReLogonPageURL(HttpServletResponse response) {

      String compName;

      try {
         compName = URLEncoder.encode(appConfig.getApplicationName(), "UTF-8");
      } catch (UnsupportedEncodingException uee) {
         compName = appConfig.getApplicationName().replace(" ", "+");
      }

      String saslogon = appConfig.getSASLogonRoot();
      return response.encodeRedirectURL(saslogon + "?_sasapp=" + compName + "&");
   }


   public DashboardContext getDashboardContext(HttpServletRequest request)
           throws ContextCreationException, RemoteException {
      // Acts as a request-scoped cache: later calls in the same request return the same context
      // without contacting any service.
      DashboardContext db_ctx = (DashboardContext)request.getAttribute("DASHBOARD_CONTEXT");
      if (db_ctx != null) {
         return db_ctx;
      }

      String reqEntityKey = request.getParameter("saspfs_sessionid");
      SessionContextInterface remoteSessionContext = null;
      HttpSession session = request.getSession(true);

      // This attribute may hold either a live session context or a String entity key; the String
      // case overrides the saspfs_sessionid request parameter below.
      Object o = session.getAttribute("com.ralnoro.services.session.remote.SessionContextInterface");
      SessionContextInterface sesCtxFromHttpSession = null;
      
      if (o instanceof SessionContextInterface) {
         //If it looks like we've got a SessionContextInterface store it for later
         sesCtxFromHttpSession = (SessionContextInterface)o;
      }else {
         // When only the "son_of_brock_hack" attribute holds a context, it is copied back under
         // the primary attribute name, so later requests find it there directly.
         Object sonOfBrockObject = session.getAttribute("son_of_brock_hack");
         if (sonOfBrockObject instanceof SessionContextInterface) {
            sesCtxFromHttpSession = (SessionContextInterface)sonOfBrockObject;
            session.setAttribute("com.ralnoro.services.session.remote.SessionContextInterface", sesCtxFromHttpSession);
            logger.debug("USING SON_OF_BROCK_HACK");
         }
      }
      if (o instanceof String) {         
         reqEntityKey = (String)o;
      }

      // A session context stored in the HTTP session wins; only without one is the remote context
      // looked up by entity key as the admin user.
      if (sesCtxFromHttpSession == null && reqEntityKey != null) {
         //If not try to get a SessionContextInterface by using a passed in key
         remoteSessionContext = remoteSessionService.getSessionContext(adminUC, reqEntityKey);
      } else if (sesCtxFromHttpSession != null && sesCtxFromHttpSession instanceof SessionContextInterface) {
         //If the user has logged in with a SessionContextInterface store it for later
         remoteSessionContext = sesCtxFromHttpSession;
      }

      //If we are missing a SessionContextInterface send me back to login
      if (remoteSessionContext == null) {
         // A null result tells the caller there is no usable session context.
         return null;
      }

      String rscEntityKey = null;
      try {
         // If the entity key cannot be read, the remote context is treated as gone: the HTTP
         // session is invalidated and null is returned.
         rscEntityKey = remoteSessionContext.getEntityKey();
      } catch (Exception e) {
         logger.debug("problem with remote SessionContext: " + e.getMessage(), e);
         session.invalidate();
         return null;
      }

      // before we forget, register any session for this remote context, so we can invalidate them if/when
      // this session context gets destroyed.
      registerHttpSessionForRemoteSessionContext(rscEntityKey, session);

      // One listener per entity key, for example "bidashboard_ABC_sessionContextListener"; the
      // attribute check attaches it only once per remote context.
      String sesListenerKey = "bidashboard_" + rscEntityKey + "_sessionContextListener";
      
      if (remoteSessionContext.getAttribute(sesListenerKey) == null) {
         remoteSessionContext.setAttribute(sesListenerKey, new SessionContextListener(session));

      }
      SASDashboardContext ctx = getDashboardContextFromMetadata(request, remoteSessionContext);
      
      // A locale already in the HTTP session overrides the one chosen during context creation and
      // is also pushed to the user context; a ServiceException there is ignored.
      java.util.Locale locale = (Locale)request.getSession().getAttribute("sas.framework.Locale");
      if (locale != null) {
         request.setAttribute("sas.framework.Locale", locale);
         ctx.setLocale(locale);

         UserContextInterface uc = ctx.getUserContext();
         if (uc != null) {
            try {
               uc.setLocale(locale);
            } catch (ServiceException e) {
               // do nothing 
            }
         }         
      }

      // Without a theme URL in the session, the context falls back to the default theme root from
      // init.
      if (session.getAttribute("THEME_URL") == null) {
         ctx.setThemeRootProp(themeRoot);
      }
      
      String referer = request.getHeader("Referer");
      if (referer != null) {
         ctx.setReferer(referer);
      }

      ctx.setDashboardRootProp(dashboardRoot);
      ctx.setHttpServletRequest(request);
      ctx.setCharEncoding(appConfig.getDisplayCharEncoding());

      ctx.setPortalRoot(portalRoot);

      // JSR168 integration Code Handling
      String jsr168Ret = request.getParameter("jsr168return");
      // jsr168return wins; PURL is used only when jsr168return is missing or empty, and an empty
      // PURL sets nothing.
      if (jsr168Ret == null || jsr168Ret.length() == 0) {
         jsr168Ret = request.getParameter("PURL");
         if (jsr168Ret != null && jsr168Ret.length() > 0) {
            ctx.setJsr168ReturnUrl(jsr168Ret);
         }
      } else {
         ctx.setJsr168ReturnUrl(jsr168Ret);
      }

      // Place the DashboardContext into the request.
      request.setAttribute("DASHBOARD_CONTEXT", ctx);

      // ALL DONE: Cache the remoteSessionContext key for later.
      request.getSession().setAttribute("sas.framework.SessionEntityKey", rscEntityKey);
      return ctx;
   }


   /**
    * Stored process links whose URL template is their SBIP path.
    */
   public List getStoredProcessLinks(DashboardContext ctx) {
      // Searches every repository; each link's URL template is then replaced by its SBIP path, so
      // links to stored processes are addressed by path, not by entity key.
      List list = getPortalItems(ctx, "StoredProcess", true);
      for (int i=0; list!=null && i<list.size(); i++) {
         LinkInfo lI = (LinkInfo)list.get(i);
         lI.setUrlTemplate(lI.getSBIPPath());
      }
      return list;
   }


   /**
    * When searchAll is set, the items of all repositories are returned, otherwise
    * only those of the configured repository.
    */
   public List getPortalItems(DashboardContext ctx, String type, boolean searchAll) {
      // Lists are joined in TreeMap key order, so items come grouped by repository name in
      // ascending order; no repositories give an empty list.
      if( searchAll ) {
         ArrayList retList = new ArrayList();
         TreeMap reposList = getAllPortalItems( ctx, type );
         if( reposList != null && reposList.size() > 0 ) {
            Iterator itor = reposList.keySet().iterator();
            while(itor.hasNext() ) {
               String reposName = (String)itor.next();
               List infoList = (List)reposList.get(reposName);
               retList.addAll( infoList );
            }
         }
         return retList;
      } else {
         return getPortalItems( ctx, type );
      }
   }


   /**
    * The configured repository is probed with searchTreeFromBase; a ServiceException there is
    * taken as a sign the handle may be stale, and the repository is fetched again. Other
    * exceptions leave the handle as it is, and a null repository ends in an empty list.
    */
   public List getPortalItems(DashboardContext ctx, String type) {

      SessionContextInterface session = ctx.getSessionContext();
      RepositoryInterface repositoryInterface = null;
      try {
         UserContextInterface uc = session.getUserContext();
         repositoryInterface = uc.getRepository(appConfig.getRepository());
      } catch (Throwable t) {
         logger.debug(t);
      }
      boolean isRepositoryPossiblyDestroyed = false;
      try {
         repositoryInterface.searchTreeFromBase((String)null, (String)null);
      } catch (Exception e) {
         if (e instanceof com.ralnoro.services.ServiceException) {
            isRepositoryPossiblyDestroyed = true;
         }
      }
      if (isRepositoryPossiblyDestroyed) {
         try {
            UserContextInterface uc = session.getUserContext();
            repositoryInterface = uc.getRepository(appConfig.getRepository());
         } catch (Throwable t) {
            logger.debug(t);
         }
      }
      return getPortalItems(session, type, repositoryInterface);
   }

   /**
    * Returns repository name to item list; an error part way through is logged and the
    * repositories gathered so far are returned, and two repositories with the same name keep only
    * the later list.
    */
   public TreeMap getAllPortalItems(DashboardContext ctx, String type) {

      SessionContextInterface session = ctx.getSessionContext();
      TreeMap reposMap = new TreeMap();
      try {
         UserContextInterface uc = session.getUserContext();
         List reposes = uc.getRepositories();

         Iterator reposesIter = reposes.iterator();
         while( reposesIter.hasNext() ) {
            RepositoryInterface rep = (RepositoryInterface)reposesIter.next();
            String repName = rep.getISName();
            logger.debug("getPortalItems of type:"+type+" in repository: "+repName);
            List tmpList = getPortalItems( session, type, rep );
            reposMap.put(repName, tmpList);
         }
      } catch (Throwable t) {
         logger.debug(t);
      }

      return reposMap;
   }


   /**
    * Uses the private getRepository, so an unknown name falls back to the first repository; any
    * exception yields an empty list.
    */
   public List getPortalItems(SessionContextInterface session, String type, String reposName) {
      try {
         UserContextInterface uc = session.getUserContext();
         RepositoryInterface ri = getRepository(uc, reposName);
         return getPortalItems(session, type, ri);
      } catch (Exception e) {
         logger.debug("getPortalItems of type:"+type+" in repository: "+reposName+" failed.  returning empty list.");
         return new ArrayList();
      }
   }


   /**
    * With session caching on and a repository given, results are stored under
    * "ObjectQueryResults_" + type + repository id; for type "Report" and id "A5X" the key is
    * "ObjectQueryResults_ReportA5X". A cache hit returns the stored list object itself, so changes
    * a caller makes to its LinkInfo items stay in the cache.
    */
   public List getPortalItems(SessionContextInterface session, String type, RepositoryInterface rep) {

      ArrayList retList = new ArrayList();
      String resultSessionKey = null;
      Object sessionLock = null;
      try {

         // Cache the Query for faster performance
         if (appConfig.isKeepObjectQueryResultsInSession() && rep != null) {
            String repId = rep.getUniqueId();
            StringBuffer k = new StringBuffer();
            k.append("ObjectQueryResults_");
            k.append(type);
            k.append(repId);
            
            resultSessionKey = k.toString();
            Object o = session.getAttribute(resultSessionKey);
            if (o != null && o instanceof List) {
               return (List)o;
            }
         }

         Filter filter = null;
        
         // Without a type filter the folders are searched recursively.
         if (!appConfig.isAlwaysUseFullRecursiveObjectSearch()) {
            // A type with no mapping makes makeFilterForType return null, which, like the
            // full-search setting, selects the recursive folder walk below.
            filter = makeFilterForType( type );     
         }

         // The session lock covers the whole metadata search and is released in finally, even
         // after a failure.
         sessionLock = session.lock("com.ralnoro.bi.dashboard");

         if( filter != null ) {
            List browseSearchList = rep.browseSearch( filter );
            if( browseSearchList != null ) {
               
               Iterator itor = browseSearchList.iterator();
               while( itor.hasNext() ) {
                  BrowseMetadataInterface bM = (BrowseMetadataInterface)itor.next();
                  String entityKey = null;
                  try {
                     if( bM != null ) {
                        entityKey = bM.getISEntityKey();
                        // PortalPage keys that start with "null" are rewritten before the fetch:
                        // "nullX/Column;id=7" becomes "PortalPageX/Column;id=7" and then
                        // "PortalPageX/PSPortalPage;id=7", since only the first "Column" is
                        // replaced.
                        if ((type.equals("PortalPage")) && entityKey != null && entityKey.startsWith("null")) {
                           entityKey = "PortalPage"+entityKey.substring(4, entityKey.length());
                           entityKey = entityKey.replaceFirst("Column","PSPortalPage");
                        }
                        // Each browse hit is fetched again as a full metadata object; a failure
                        // for one item is logged as a warning and the loop goes on with the next.
                        MetadataInterface mI = rep.fetch(entityKey);
                        if( mI != null ) {
                           logger.debug("Adding object with key: "+mI.getEntityKey()+" and name: "+mI.getName());
                           LinkInfo linkInfo = makeLinkInfo( mI );
                           retList.add(linkInfo);
                        }
                     }
                  } catch( Exception fetchE ) {
                     logger.warn("Error getting metadata object"+(entityKey==null?": ":" for "+entityKey+": ")+
                                    fetchE.getMessage());
                  } 
               }
            }
         } else {
            // Without a filter, every root folder is walked depth-first, collecting items of the
            // type name itself.
            List rootFolders = rep.getRootFolders();
            logger.debug("Got "+rootFolders.size()+" root folders.");
            Iterator itor = rootFolders.iterator();
            while(itor.hasNext()) {
               Object obj = itor.next();
               FolderInterface folder = (FolderInterface)obj;
               getFolderItemsRecursive(folder, retList, type );
            }
         }

         // Lets cache our object query results into the Session so we don't need to hit the metadata 
         // again, until the sessions expire.
         if (retList != null) {
            // Only a search that finished is cached; an exception jumps past this step, so partial
            // lists are returned but never stored.
            if (appConfig.isKeepObjectQueryResultsInSession() && resultSessionKey != null) {
               session.setAttribute(resultSessionKey, retList);
            }
            
         }
         
      } catch (Throwable t) {
         // Any Throwable is logged at debug level and the items gathered so far are returned.
         logger.debug(t);
      } finally {
         if (sessionLock != null) {
            try {
               session.unlock(sessionLock);
            } catch (Throwable t) {
               logger.debug(t);
            }
         }
      }
      return retList;
   }



   /**
    * Maps a dashboard item type to a metadata type plus an optional attribute match; for example
    * "Report" becomes type Transformation with TransformRole "Report". Null or unmapped types
    * return null, which callers treat as a request for a recursive folder search.
    */
   private Filter makeFilterForType(String type) {

      if (type == null) {
         return null;
      }
      if (type.equals("Report")) {
         Filter filter = new Filter("TransformRole", 0, "Report");
         filter.setType("Transformation");
         return filter;
      }
      if (type.equals("BriefInformationMap")) {
         Filter filter = new Filter("TransformRole", 0, "InformationMap");
         filter.setType("Transformation");
         return filter;
      }
      if (type.equals("StoredProcess")) {
         Filter filter = new Filter("TransformRole", 0, "StoredProcess");
         filter.setType("ClassifierMap");
         return filter;
      }
      if (type.equals("Portlet")) {
         Filter filter = new Filter();
         filter.setType("PSPortlet");
         return filter;
      }
      if (type.equals("PortalPage")) {
         Filter filter = new Filter();
         filter.setType("PSPortalPage");
         return filter;
      }
      if (type.equals("DataExploration")) {
         Filter filter = new Filter("TransformRole", 0, "DataExploration");
         filter.setType("Transformation");
         return filter;
      }
      if (type.equals("Link")) {
         Filter filter = new Filter("TextRole", 0, "Portal Link");
         filter.setType("Document");
         return filter;
      }
      if (type.equals("Channel")) {
         Filter filter = new Filter();
         filter.setType("ITChannel");
         return filter;
      }
      if (type.equals("Library")) {
         Filter filter = new Filter("PublicType", 0, "Library");
         filter.setType("SASLibrary");
         return filter;
      }

      return null;
   }



   /**
    * Holds one lock object per user, keyed "JDBC" + user name; it is created by init from the
    * "JDBCSyncObjects" cache.
    */
   private Cache syncObjectCache = null;
   /**
    * Returns null, without an exception, when the context, user context or person is missing;
    * throws IllegalStateException when no pool is registered for the key, listing the registered
    * keys, for example "[a,b]".
    */
   public Connection getSqlConnection(String providerKey, DashboardContext ctx)
           throws SQLException, SqlConnectionCreationException, RemoteException {

      logger.debug("step 1: getAvailableConnection");
      if (ctx == null)
         return null;
      UserContextInterface uc = ctx.getUserContext();
      if (uc == null)
         return null;
      IdentityInterface person = uc.getPerson();
      if (person == null)
         return null;
      String syncKey = "JDBC"+uc.getName();


      SqlConnectionPool pool = connectionPoolTable.get(providerKey);
      if (pool == null) {
         String allkeys = null;
         try {
            Iterator<String> keys = connectionPoolTable.keySet().iterator();
            
            while (keys.hasNext())
              allkeys = (allkeys == null) ? keys.next() : allkeys + "," + keys.next();
         } catch (Exception e) { }
         throw new IllegalStateException("Couldn't get JDBC connection for provider: " + providerKey +
                                           ((allkeys == null) ? "" : "[" + allkeys + "]"));
      }
      
      // Double-checked creation under this bean's monitor, so that concurrent requests of one user
      // share a single lock object.
      Object syncObject = syncObjectCache.get(syncKey);
      if (syncObject == null) {
        // Synchronize here so only one instance of syncObject is used at a time
        synchronized (DashboardServices.this) {
          if ((syncObject = syncObjectCache.get(syncKey)) == null) { // now we make sure the object is really null.
            syncObject = new Object();
            syncObjectCache.put(syncKey, syncObject);
          }
        }
      }
      Connection conn = null;
      // Requests of the same user run one at a time: first the pool is tried, then, if it allows
      // more for this person, a connection is added and fetched from the pool again. The
      // connection returned by addConnectionsToPool is not used directly.
      synchronized (syncObject) {
          if ((conn = pool.getConnection(person)) != null) {
             return conn;
          }
          else if (pool.canAddConnections(person)) {
            // The pool doesn't currently have a connection to give us AND
            // we've been granted the privilege of adding a new connection, so lets add one.
             addConnectionsToPool(providerKey, ctx);
             conn = pool.getConnection(person);
          } 
      }

      // Reached when the pool had none and could not add one, or the add step produced none.
      if (conn == null)
         throw new IllegalStateException("Couldn't get JDBC connection");
      
      return conn;
   }



   /**
    * Finds the newest package in the channel whose description matches the table name and returns
    * the ResultSet of its first dataset entry; any failure is logged and gives null.
    */
   public ResultSet getPublishedResultSet(DashboardContext ctx, String channelName, String table)
           throws NoChannelFoundException {

      DatasetEntryInterface dataset;
      try {
         Object obj = getPublishedObject(ctx, channelName, table, Class.forName("com.ralnoro.services.publish.DatasetEntryInterface"));
         dataset = (DatasetEntryInterface)obj;
         return (dataset != null) ? dataset.getResultSet() : null;
      } catch (Exception e) {
         logger.debug(e);
         return null;
      }
   }


   public String getPublishedImage(DashboardContext ctx, String channelName, String name)
           throws NoChannelFoundException {

      HTMLEntryInterface html;
      try {
         // The entry is matched as a binary file entry and then cast to HTMLEntryInterface for its
         // URL; a failed cast is caught and gives null.
         Object obj = getPublishedObject(ctx, channelName, name, Class.forName("com.ralnoro.services.publish.BinaryFileEntryInterface"));
         html = (HTMLEntryInterface)obj;
         return (html != null) ? html.getURL() : null;
      } catch (Exception e) {
         logger.debug(e);
         return null;
      }
   }




   /**
    * Looks the channel up by name with the trusted user, takes the first hit that is a
    * ChannelInterface, and returns its packages sorted by LatestPackageComparator; null when
    * nothing is found or any error occurs.
    */
   public List getChannelItems(DashboardContext ctx, String channelName, Class expectedObjectType)
           throws NoChannelFoundException {

      SessionContextInterface sharedSession = null;
      Object sessionLock = null;
      try {
         UserContextInterface uc = getTrustedUser();
         RepositoryInterface rep = getRepository(uc);
        
         // The filter matches on name only, so hits of other types with the same name are skipped
         // by the instanceof loop.
         Filter filter = new Filter();
         filter.setName(channelName);
         List searchList = rep.search(filter);
        
         if (searchList == null || searchList.size() == 0) {
            logger.error("Channel " + channelName + " is not found, contact Admin to check!");
            return null;
         }
        
         logger.debug("Got " + searchList.size() + " results");
        
         Iterator searchItor = searchList.iterator();
         ChannelInterface channel = null;
        
         while (searchItor.hasNext()) {
             
            Object o = searchItor.next();
            logger.debug("Channel: " + o);
            if (o instanceof ChannelInterface) {
                
               channel = (ChannelInterface)o;
               break;
                
            }
            
         }
        
         LatestPackageComparator latestPackageComparator = new LatestPackageComparator();
         List packages = (channel == null) ? null : channel.packageList(latestPackageComparator);
         if (packages == null)
            logger.error("Channel " + channelName + " is not found, contact Admin to check!");
         return packages;
         
      } catch (Exception e) {
         logger.error(e.getClass().toString() + "(" + e.getMessage() + ") when trying to read channel " + channelName + " is found, contact Admin to check!");
      } finally {
         if (sharedSession != null)
            try {
               sharedSession.unlock(sessionLock);
            } catch (Throwable t) {
               logger.debug(t);
            }
      }
      return null;
   }


   /**
    * Package descriptions are returned as names, without duplicates. A description is added only
    * once one of its packages has an entry of the expected type: with two "Sales" packages where
    * only the second has such an entry, the second still adds "Sales". Any failure becomes
    * NoChannelFoundException.
    */
   public List getUniquePackageNamesFromChannel(DashboardContext ctx, String channelName, Class expectedObjectType)
           throws NoChannelFoundException {
      try {
         List items = getChannelItems(ctx, channelName, expectedObjectType);
         if (items == null)
            return null;
         ArrayList names = new ArrayList();
         Iterator itor = items.iterator();
         while (itor.hasNext()) {
            PackageInterface pI = (PackageInterface)itor.next();
            ResultPackageInterface svObj = (ResultPackageInterface)pI.newServiceObject();
            String name = svObj.getDescription();
            if (!names.contains(name)) {
               logger.debug("Examining PackageInterface: " + name);
               logger.debug("Object: " + svObj);
               Object o = findFirstTypedEntry(svObj, expectedObjectType);
               if (o != null)
                  names.add(name);
            }
         }
         return names;
      } catch (Exception e) {
         logger.debug(e);
         throw new NoChannelFoundException("No Channel Found Exception: " + e.getMessage(), e);
      }
   }




   public MetadataInterface getMetadataObjectByKey(SessionContextInterface session, String key)
           throws DashboardServicesException, RemoteException {
      // A null session gives null rather than an exception.
      if (session == null)
         return null;
      return getMetadataObjectByKey(session.getUserContext(), key);
   }


   public MetadataInterface getMetadataObjectByKey(DashboardContext ctx, String key)
           throws DashboardServicesException {
      if (ctx == null)
         return null;
      return getMetadataObjectByKey(ctx.getUserContext(), key);
   }



   public List getMetadataObjectsByNameandType(DashboardContext ctx, String name, String type, String otherSearch)
           throws DashboardServicesException {
      if (ctx == null)
         return null;
      return getMetadataObjectsByNameandType(ctx.getUserContext(), name, type, otherSearch);
   }


   public List getMetadataObjectsByNameandType(UserContextInterface uc, String name, String type, String otherSearch)
           throws DashboardServicesException {
      if (uc == null || name == null || name.length() == 0 || type == null || type.length() == 0)
         return null;
      if (otherSearch == null)
         otherSearch = "";
      BaseAssociationFilter filter = new BaseAssociationFilter();
      filter.setXMLSelect("<XMLSelect search=\"" + type + "[@Name=\'" + name + "\'" + otherSearch + "]\"" + "/>");
      List searchList = null;
      try {
         RepositoryInterface rep = getRepository(uc);
         searchList = rep.search(filter);
      } catch (Exception e) {
         logger.debug("getMetadataObjectsByNameandType Exception  " + name + " : " + type, e);
      }
      return searchList;
   }




   public long getConfigObjSessionCacheHits() {
      return configObjSessionCacheHits;
   }


   /**
    * These increments stop at Long.MAX_VALUE instead of overflowing.
    */
   protected void incrementConfigObjSessionCacheHits() {
      if (configObjSessionCacheHits < Long.MAX_VALUE)
         ++configObjSessionCacheHits;
   }


   public long getWebAppContextParamsCreates() {
      return webAppContextCreates;
   }


   protected void incrementWebAppContextParamsCreates() {
      if (webAppContextCreates < Long.MAX_VALUE)
         ++webAppContextCreates;
   }


   public long getNumDashboardRequests() {
      return numDashboardRequests;
   }


   public void incrementNumDashboardRequests() {
      if (numDashboardRequests < Long.MAX_VALUE)
         ++numDashboardRequests;
   }


   public long getConfigObjSessionCacheMisses() {
      return configObjSessionCacheMisses;
   }


   public void incrementConfigObjSessionCacheMisses() {
      if (configObjSessionCacheMisses < Long.MAX_VALUE)
         ++configObjSessionCacheMisses;
   }


   public void incrementSharedSessionCreates() {
      if (sharedSessionCreates < Long.MAX_VALUE)
         ++sharedSessionCreates;
   }


   public long getSharedSessionCreates() {
      return sharedSessionCreates;
   }




   /**
    * Uses the private getRepository with its first-repository fallback; every failure, including a
    * null repository, becomes a DashboardServicesException with the localized message keyed
    * "error.general.metadata.txt".
    */
   public MetadataInterface getMetadataObjectByKey(UserContextInterface uc, String key)
           throws DashboardServicesException {
      try {
         RepositoryInterface rep = getRepository(uc);
         return getMetadataObjectByKey(uc, key, rep);
      } catch (Exception e) {
         logger.debug(e);
         throw new DashboardServicesException(RB.formatString("error.general.metadata.txt", key), e);
      }

   }


   public MetadataInterface getMetadataObjectByKey(UserContextInterface uc, String key, String reposName)
           throws DashboardServicesException {
      try {
         return getMetadataObjectByKey(uc, key, uc.getRepository(reposName));
      } catch (Exception e) {
         logger.debug(e);
         throw new DashboardServicesException(RB.formatString("error.general.metadata.txt", key), e);
      }
   }


   /**
    * The user context is not read here; the fetch runs on the given repository.
    */
   public MetadataInterface getMetadataObjectByKey(UserContextInterface uc, String key, RepositoryInterface rep)
           throws DashboardServicesException {

      try {
         return rep.fetch(key);
      } catch (Exception e) {
         logger.debug(e);
         throw new DashboardServicesException(RB.formatString("error.general.metadata.txt", key), e);
      }
   }


   // Does not throw exception.
   public MetadataInterface getMetadataObjectByKeyQuietly(DashboardContext ctx, String key) {
      // Any failure, including a null context, is logged at debug level and gives null.
      MetadataInterface mI = null;
      try {
         RepositoryInterface rep = getRepository(ctx.getUserContext());
         mI = rep.fetch(key);
      } catch (Exception e) {
         logger.debug(e.getMessage());
      }
      return mI;
   }


   public MetadataInterface getMetadataObjectByOMRId(UserContextInterface uc, String id)
           throws DashboardServicesException {
      try {
         // Puts the shared information service into isolated mode before fetching by id.
         InformationServiceInterface infoService = ServicesFacade.getInformationService();
         infoService.setIsolated();
         return infoService.fetchEntityByKey(uc, id);
      } catch (Exception e) {
         logger.debug(e);
         throw new DashboardServicesException("Exception occurred in getMetadataObjectByOMRId for id: " + id, e);
      }
   }


   /**
    * Failures are logged at error level and wrapped with the requested path in the message.
    */
   public MetadataInterface getMetadataObjectByUrl(UserContextInterface uc, PathUrl url)
           throws DashboardServicesException {
      try {
         RepositoryInterface rep = getRepository(uc);
         return getMetadataObjectByUrl(uc, url, rep);
      } catch (Exception e) {
         logger.error("Metadata retrieval error: " + url, e);
         throw new DashboardServicesException("Error retrieving metadata object at path " + url, e);
      }

   }


   public MetadataInterface getMetadataObjectByUrl(UserContextInterface uc, PathUrl url, String reposName)
           throws DashboardServicesException {
      try {
         return getMetadataObjectByUrl(uc, url, uc.getRepository(reposName));
      } catch (Exception e) {
         logger.error("Metadata retrieval error: " + url, e);
         throw new DashboardServicesException("Error retrieving metadata object at path " + url, e);
      }
   }


   public MetadataInterface getMetadataObjectByUrl(UserContextInterface uc, PathUrl url, RepositoryInterface rep)
           throws DashboardServicesException {

      try {
         return rep.getObjectByPath(url);
      } catch (Exception e) {
         logger.error("Metadata retrieval error: " + url, e);
         throw new DashboardServicesException("Error retrieving metadata object at path " + url, e);
      }
   }




   /**
    * Get an Object within a channel.
    */
   public Object getPublishedObject(DashboardContext ctx, String channelName, String objName, Class expectedObjectType)
           throws NoChannelFoundException {

      // Searches the channel as the trusted user, so results do not depend on the request's user.
      try {
         UserContextInterface uc = getTrustedUser();
         RepositoryInterface rep = getRepository(uc);
        
         Filter filter = new Filter();
         filter.setName(channelName);
         List searchList = rep.search(filter);
        
         if (searchList == null || searchList.size() == 0) {
            logger.error("Channel " + channelName + " is not found, contact Admin to check!");
            return null;
         }
        
         logger.debug("Got " + searchList.size() + " results");
        
         Iterator searchItor = searchList.iterator();
         ChannelInterface channel = null;
        
         while (searchItor.hasNext()) {
             
            Object o = searchItor.next();
            logger.debug("Channel: " + o);
            if (o instanceof ChannelInterface) {
                
               channel = (ChannelInterface)o;
               break;
            }
         }

         if (channel == null) {
            logger.error("Channel " + channelName + " is not found, contact Admin to check!");
            return null;
         }
         // Sorts packages by creation date in ascending order, the same order as
         // LatestPackageComparator.
         List packages = channel.packageList(new Comparator() {
              public boolean equals(Object o) {
                 return this == o;
              }

              public int compare(Object o1, Object o2) {
                 try {
                    PackageInterface p1 = (PackageInterface)o1;
                    PackageInterface p2 = (PackageInterface)o2;
                    if (p1 == null || p2 == null) {
                       return -2;
                    }
                    long diff = p1.getCreationDate() - p2.getCreationDate();
                    if (diff == 0) {
                       return 0;
                    }
                    return (diff >= 0) ? 1 : -1;
                 } catch (Exception e) {
                    logger.debug(e);
                    return -2;
                 }
              }
           });
         if (packages != null) {
            // Walks from the end of the sorted list, so the newest package whose trimmed
            // description equals objName, ignoring case, wins. For packages "Sales" and a newer
            // "sales ", the newer one is checked first and matches.
            for (int pkgIndx = packages.size() - 1; pkgIndx >= 0; --pkgIndx) {
               PackageInterface pkg = (PackageInterface)packages.get(pkgIndx);
               logger.debug("Creation date: " + pkg.getCreationDateString());
               ResultPackageInterface svObj = (ResultPackageInterface)pkg.newServiceObject();
               String name = svObj.getName();
               logger.debug("ResultPackage name: " + name);
               logger.debug("ResultPackage desc: " + svObj.getDescription());
               EntryInterface[] entries = svObj.getEntries();
               logger.debug("Number of entries: " + entries.length);
                
               String desc = svObj.getDescription();
               if (desc != null) {
                    
                  desc = desc.trim();
                  desc = desc.toLowerCase();
                    
               }
                
               // objName is used here before its null check, so a null name throws, ends in the
               // catch below, and gives null.
               logger.debug("Comparing:" + objName.toLowerCase().trim() + ": to:" + desc);
                
               if (objName != null && desc != null && objName.trim().equalsIgnoreCase(desc)) {
                    
                  for (int entriesIndx = 0; entriesIndx < entries.length; entriesIndx++) {
                     EntryInterface entry = entries[entriesIndx];
                     logger.debug("Entry url: " + entry.getURL());
                     logger.debug("Entry description: " + entry.getDescription());
                     AttributeMapInterface map = entry.getNameValuePairs();
                     if (map != null) {
                        String[] attribs = map.listAttributeNames();
                        int attribIndex = 0;
                        while (attribIndex < attribs.length) {
                           logger.debug("attrib name: " + attribs[attribIndex] + ", val: " + map.getAttribute(attribs[attribIndex]));
                           ++attribIndex;
                        }
                    
                     }
                        
                     // A null expected type accepts the first entry of the matching package.
                     if (expectedObjectType == null || expectedObjectType.isAssignableFrom(entry.getClass())) {
                        logger.debug("Found: " + entry.getClass() + " for: " + expectedObjectType);
                        return entry;
                     }
                     
                  }
                    
               }
                
            }
             
         }
         // Reached when no package description matches or the matching package has no entry of the
         // wanted type.
         logger.error("Channel " + channelName + " is not found, contact Admin to check!");
         return null;
      } catch (Exception e) {
         logger.error(e.getClass().toString() + "(" + e.getMessage() + ") when trying to read channel " + channelName + " is found, contact Admin to check!");
      }
      return null;
   }




   public boolean doesDashboardFrameworkMetadataTreeExist(String rootFolder)
           throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
      return doesDashboardFrameworkMetadataTreeExist(rootFolder, appConfig.getRepository());
   }


   /**
    * Checks as the trusted user whether the named root folder exists in the repository.
    */
   public boolean doesDashboardFrameworkMetadataTreeExist(String rootFolder, String someRepositoryName)
           throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
      UserContextInterface uc = getTrustedUser();
      RepositoryInterface rep = uc.getRepository(someRepositoryName);
      FolderInterface fI = rep.getRootFolder(rootFolder);
      return fI != null;
   }



   public void createDashboardFrameworkMetadataTree(String rootFolder)
           throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
      createDashboardFrameworkMetadataTree(rootFolder, appConfig.getRepository());
   }


   public void createDashboardFrameworkMetadataTree(String rootFolderName, String someRepositoryName)
           throws RemoteException, ServiceException, ServicesBootstrapException, TrustedUserException {
      logger.debug("creating DashboardFramework metadata tree: " + rootFolderName + " in repository: " + someRepositoryName);
      UserContextInterface uc = getTrustedUser();
      uc.getRepository(someRepositoryName);
   }


   public void syncDashboardFrameworkEntityToMetadata(String rootFolderName, String subFolderName, String name)
           throws MetadataSyncException {
      syncDashboardFrameworkEntityToMetadata(appConfig.getRepository(), rootFolderName, subFolderName, name);
   }


   /**
    * Ensures the subfolder exists under the root folder and that the item exists in it, creating
    * the subfolder and a "File" item when absent; any failure becomes a MetadataSyncException.
    */
   public void syncDashboardFrameworkEntityToMetadata(String someRepositoryName, String rootFolderName, String subFolderName,
                                                      String name) throws MetadataSyncException {
      try {
         logger.debug("Syncing object to metadata. Repository: " + someRepositoryName + ", rootFolder: " + rootFolderName + ", subFolder: " + subFolderName + ", object: " + name);
         UserContextInterface uc = getTrustedUser();
         RepositoryInterface rep = uc.getRepository(someRepositoryName);
         FolderInterface rootFolder = rep.getRootFolder(rootFolderName);
         logger.debug("rootFolder: " + rootFolder);
         if (rootFolder == null) {
            createDashboardFrameworkMetadataTree(rootFolderName, someRepositoryName);
         }
        
         FolderInterface subFolder = rootFolder.getSubfolder(subFolderName);
         logger.debug("subFolder: " + subFolder);
         if (subFolder == null) {
             
            subFolder = rootFolder.makeSubfolder(subFolderName);
             
         }
         logger.debug("folder entity key: " + subFolder.getEntityKey());
         logger.debug("folder entity url: " + subFolder.getEntityURL());
         logger.debug("folder path: " + subFolder.getPathUrl().getPath());
        
         MetadataInterface newMI = subFolder.getItem(name);
         if (newMI == null) {
            newMI = subFolder.addNewItem(name, "File");
         }
        
         logger.debug("new entity key: " + newMI.getEntityKey());
         logger.debug("new entity url: " + newMI.getEntityURL());
         logger.debug("new path: " + newMI.getPathUrl().getPath());
        
      } catch (Exception e) {
         logger.debug(e);
         throw new MetadataSyncException("Metadata sync failed: " + e.getMessage(), e);
      }
   }




    /**
     * These getters pass values straight through from the application configuration.
     */
    public String getSoftwareComponentURL(String compName) {
        return  appConfig.getSoftwareComponentRoot(compName);
    }

    public String getSoftwareComponentContext(String compName) {
        return  appConfig.getSoftwareComponentContext(compName);
    }

    public String getAppVersion() {
        return  appConfig.getSASBIDashboardVersion();
    }

   public String getAdminGroupName() {
      return appConfig.getMetadataAdminGroup();
   }

   public String getUserGroupName() {
      return appConfig.getMetadataUserGroup();
   }

   public String getMobileAdminGroupName() {
	  return appConfig.getMetadataMobileAdminGroup();
   }
   
   public String getAdminRoleName() {
      return appConfig.getMetadataAdminRole();
   }



   /**
    * Kept in the HTTP session under "DF_SESSION_CTX" by getLocalSession; by the servlet binding
    * rules valueUnbound runs when the attribute is removed or replaced or the session ends, so the
    * local session context lives as long as its HTTP session.
    */
   class SessionContextInterfaceWrapper implements HttpSessionBindingListener, Serializable {

      private SessionContextInterface localSession;

      public SessionContextInterfaceWrapper(SessionContextInterface localSession) {
         this.localSession = localSession;
      }

      public SessionContextInterface getLocalSession() {
         return localSession;
      }

      public void valueBound(HttpSessionBindingEvent evt) {}

      /**
       * Destroys the wrapped local session context; errors are only logged as warnings.
       */
      public void valueUnbound(HttpSessionBindingEvent evt) 
      {
        logger.debug("ValueUnbound called.");
        try {
          localSession.destroy();
        } catch (Exception e) {
          logger.warn("Exception destroying SessionContext: " + e.getMessage());
        } 
      }

    }


   public boolean isPortletShowManageLink() {
      return appConfig.isPortletShowManageLink();
   }
    
   
   public void sessionLogoff(SessionContextInterface ctx)
   {
   }

   
   public String setAppConfigProperty(UserContextInterface uc, String propToSet, String valueToSet, Properties props) {
     ServletContext servctx = getServletContext();
     String compName = servctx.getInitParameter("application-name");

     String other = "][AssociatedPropertySet/PropertySet[@Name=\'" + 
                      "Application Configuration" + 
                      "\']/OwningObject/SoftwareComponent[@Name=\'" + compName + "\']";
                      
    try {
      List mIList = getMetadataObjectsByNameandType(uc, propToSet, "Property", other); 
      // A failed search returns null here, which throws and ends in the logged catch below.
      if (!mIList.isEmpty()) {
        // Only the first matching property is changed.
        MetadataInterface mi = (MetadataInterface)mIList.get(0);
        Property miProperty = (Property) mi.getRepositoryEntity();
        
        String defaultValue = miProperty.getDefaultValue();
        miProperty.setDefaultValue(valueToSet);
        miProperty.updateMetadataAll();
        
        // If we got this far we must have succeeded.  Now lets update the 
        // properties table
        props.setProperty(propToSet, valueToSet);
        
        logger.info("Property value changed for: " + propToSet + ", New Value/OldValue : " + valueToSet + " / " + defaultValue
                    + " for " + compName + " Application Configuration"); 
       } else
          logger.warn("Property:" + propToSet + " not found for:  " + compName + " Application Configuration");
          
        } 
        
       catch (Exception dse) { logger.error(dse.getMessage()); }
     return null;
     
     }

   
   
   /**
    * Orders packages by creation date, oldest first; equal dates compare as 0.
    */
   class LatestPackageComparator implements Comparator, Serializable {

      public boolean equals(Object o) {
         return this == o;
      }

      public int compare(Object o1, Object o2) {
         try {
            PackageInterface p1 = (PackageInterface)o1;
            PackageInterface p2 = (PackageInterface)o2;
            if (p1 == null || p2 == null) {
               return -2;
            }
            // Only the sign of the difference is used, so the result is 1 or -1.
            long diff = p1.getCreationDate() - p2.getCreationDate();
            if (diff == 0) {
               return 0;
            }
            return (diff >= 0) ? 1 : -1;
         } catch (Exception e) {
            logger.debug(e);
            return -2;
         }
      }

   }


   public void setThemeResolverInterface(ThemeResolverInterface themeResolverInterface) {
      this.themeResolverInterface = themeResolverInterface;
   }

   public void setThemeServiceInterface(ThemeServiceInterface themeServiceInterface) {
      this.themeServiceInterface = themeServiceInterface;
   }

   public void setLocaleResolverInterface(LocaleResolverInterface localeResolverInterface) {
      this.localeResolverInterface = localeResolverInterface;
   }


   /**
    * Fetches the "portalServiceClientBID" bean from the web application context; getSession()
    * creates an HTTP session if the request has none.
    */
   public PortalServiceClient getPortalServiceClient(HttpServletRequest resquest) {
      PortalServiceClient retval = null;

      WebApplicationContext appContext = WebApplicationContextUtils.getWebApplicationContext(resquest.getSession().getServletContext());
      retval = (PortalServiceClient)appContext.getBean("portalServiceClientBID");
      return retval;
   }



   // ==================================================  //
   // This section is for handling local session context  //
   // ================================================== //
   public SessionContextInterface getRemoteSessionContext() {
      // An instance-wide value on the shared bean, separate from the per-request contexts built by
      // getDashboardContext.
      return remoteSessionContext;
   }

   public void setRemoteSessionContext(SessionContextInterface remoteSessionContext) {
      this.remoteSessionContext = remoteSessionContext;
   }

   private SessionContextInterface remoteSessionContext;


   /**
    * Builds a context that acts as the admin user, with the trusted user name as user and user id,
    * the admin session as local session, and the admin flag set; any failure, such as a missing
    * admin context, becomes ContextCreationException.
    */
   public DashboardContext getAdminDashboardContext() throws ContextCreationException {

      String user = null;
      SASDashboardContext ctx = new SASDashboardContext(this);
      ctx.setUser(trustedUserName);
      ctx.setUserId(trustedUserName);
      
      try { 
         logger.debug("Getting trusted user: "+trustedUserName); 
         UserContextInterface trustedUC = getTrustedUser();
         logger.debug("trusted user: "+trustedUC.getName());         
         ctx.setLocalSessionContext(getTrustedSession());
         user = adminUC.getName();    
         logger.debug("user: "+user);
      
       
         ctx.setIsDashboardAdminContext(true);    
         return ctx;
      } catch (Throwable t) { 
         logger.debug(t); 
         throw new ContextCreationException("Couldn't create DashboardContext: "+t.getMessage(), t);
      }
   }
    

   /**
    * Like getAdminDashboardContext but using the unrestricted session from init; it is flagged as
    * an admin context too.
    */
   public DashboardContext getUnrestrictedDashboardContext() throws ContextCreationException {

      SASDashboardContext ctx = new SASDashboardContext(this);
      ctx.setUser(unrestrictedUserName);
      ctx.setUserId(unrestrictedUserName);
      
      try {                  
         ctx.setLocalSessionContext(unrestrictedSession);      
       
         ctx.setIsDashboardAdminContext(true);    
         return ctx;
      } catch (Throwable t) { 
         logger.debug(t); 
         throw new ContextCreationException("Couldn't create DashboardContext: "+t.getMessage(), t);
      }
   }



   /**
    * Depth-first: the folder's own items of the type come first, then each subfolder that is a
    * Folder is searched in turn.
    */
   private void getFolderItemsRecursive(FolderInterface folder, List aggregrate, String type) throws Exception {
      List items = folder.getItemsByType(type);
      addItems(aggregrate, items);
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
    * Builds a tree under a localized "links.txt" root; items with a metadata path are placed under
    * folder nodes made by getParentFolder, and others hang directly under the root. Folder nodes
    * collected in list are added to the root only at the end, after the plain items.
    */
   public DefaultTreeModel getLinkItemsTreeModel(List items, DashboardContext ctx)
   {
     Vector list = new Vector();         
     TreeNode root = new TreeNode(null, RB.getString("links.txt", ctx.getLocale()));
     if( items != null && items.size() > 0 )
     {
       Iterator it = items.iterator();
       while( it.hasNext() )
       {
         LinkInfo item = (LinkInfo)it.next();
         TreeNode parent = null;
         MetadataInterface metaObj = item.getMetadataObject(); // e.g. com.ralnoro.services.information.metadata.Document
         if( metaObj != null )
         {
           try
           {
             PathUrl sbipPath = metaObj.getPathUrl(); // e.g. SBIP://CA/BI/Foldertest33.html
             String path = sbipPath.getPath(); 
             String sbipRootPath = (path!=null)?(sbipPath.getRootTree()+"/"+path):sbipPath.getRootTree(); // e.g. SBIP://CA/BI
             parent = getParentFolder( list, sbipRootPath );
           }
           catch( Exception e )
           {
             // A path failure is only printed, and the item then goes under the root.
             e.printStackTrace();
           }
         }        
         
         TreeNode node = new TreeNode( item.getUrlTemplate(), item.getName() );
         node.setDescription( item.getDescription());         
         node.setTitle( item.getDescription());
         
         String img = null;         
         String type = item.getType();
         // The icon is picked by exact type name; the types are distinct, so at most one matches,
         // and an unknown type keeps the TreeNode default image.
         if( "InformationMap.OLAP".equals( type ) )
         {
           img = "InformationMapOLAP.gif";
         }
         if( "InformationMap.Relational".equals( type ) )
         {
           img = "InformationMapRelational.gif";
         }
         if( "Report".equals( type ) )
         {
           img = "Report.gif";
         }
         if( "PSPortlet".equals( type ) )
         {
           img = "Portlet.gif";
         }
         if( "PSPortalPage".equals( type ) )
         {
           img = "Page.gif";
         }
         if( "Document".equals( type ) )
         {
           img = "LinkTo.gif";
         }
         if( "StoredProcess".equals( type ) )
         {
           img = "StoredProcess.gif";
         }
         if( img != null )
         {
           node.setDefaultImage( img );
         }

         if ( parent != null )
           parent.add(node);
         else
           root.add(node);
       }           
     }
     
     root.addItems( list.elements() );         
     return new DefaultTreeModel( root );
   }
   
   private TreeNode getParentFolder( Vector rootNodes, String sbipPath )
   {
     TreeNode parent = null;     
     
     String rootFolder = null;
     TreeNode rootFolderNode = null;
     TreeNode currentFolder = null;
     String currentFolderName = null;
     StringTokenizer st = new StringTokenizer( sbipPath, "/" );
     if( st != null && st.hasMoreTokens() )
     {
       rootFolder = st.nextToken();               
       // Top-level nodes are matched on their user object equal to the first token; with no match,
       // a new top-level node is added to rootNodes.
       for( int i=0; rootNodes!=null && i<rootNodes.size(); i++ )
       {
         TreeNode node = (TreeNode)rootNodes.get(i);
         if( node.getUserObject().equals( rootFolder ) )
         {
           rootFolderNode = node;
         }
       }
       
       if( rootFolderNode == null )
       {
         rootFolderNode = new TreeNode( null, rootFolder );
         rootFolderNode.setUserObject( rootFolder );
         rootNodes.add( rootFolderNode );
       }
       
       
       if( st.hasMoreTokens() )
       {
         currentFolder = rootFolderNode;
         currentFolderName = (String)currentFolder.getUserObject();
         while( st.hasMoreTokens() )
         {
           String folderText = st.nextToken(); 
           String folderName = currentFolderName+"/"+folderText;           
           
           TreeNode folderNode = null;
           // Children are matched on the full joined path kept as user object, not on the display
           // text.
           for( int i=0; i<currentFolder.getChildCount(); i++ )
           {
             TreeNode node = (TreeNode)currentFolder.getChildAt(i);
             if( node.getUserObject() != null && node.getUserObject().equals( folderName ) )
             {
               folderNode = node;
             }
           }
           
           if( folderNode == null )
           {
             folderNode = new TreeNode( null, folderText );
             folderNode.setUserObject( folderName );
             currentFolder.add( folderNode );
           }
           
           currentFolder = folderNode;
           currentFolderName = (String)currentFolder.getUserObject();
         }
         parent = currentFolder;
       }
       else
       {
         parent = rootFolderNode;
       }
     }
     else
     {
       return null;
     }
     
     return parent;
   }


   
   /**
    * Tries three lookups in order: fetch by configured id, search by configured name, then the
    * first LogicalServer with a fixed class identifier. Failures are logged at debug level and the
    * next step runs, so null is returned only when all three find nothing.
    */
   public LogicalServerInterface getWorkspaceServer(RepositoryInterface rep)
           throws RemoteException, ServiceException {

      LogicalServerInterface logicalServer = null;
      if (workspaceServerId != null && workspaceServerId.length() > 0) {


         try {
            // The fetch key is the id with "/LogicalServer" appended, so "A5.AS01" becomes
            // "A5.AS01/LogicalServer".
            MetadataInterface mI = rep.fetch(workspaceServerId + "/LogicalServer");
            if (mI instanceof LogicalServerInterface) {
                
               logicalServer = (LogicalServerInterface)mI;
               if (logicalServer != null) {
                   
                  logger.debug("Found workspace server: " + logicalServer.getReposKey());
                  return logicalServer;
                   
               }
                
            }
            
         } catch (Exception e) {
            logger.debug("Exception getting workspace server with id: " + workspaceServerId);
            logger.debug(e);
         }
        
         
      }
      if (workspaceServerName != null && workspaceServerName.length() > 0) {


         Filter filter = new Filter();
         filter.setName(workspaceServerName);
         filter.setType("LogicalServer");
         try {
            List searchList = rep.search(filter);
            Iterator searchItor = searchList.iterator();
            while (searchItor.hasNext()) {
                
               Object o = searchItor.next();
               if (o instanceof LogicalServerInterface) {
                    
                  logicalServer = (LogicalServerInterface)o;
                  break;
               }
                
            }
            
         } catch (Exception e) {
            logger.debug("Exception getting workspace server with id: " + workspaceServerId);
            logger.debug(e);
         }
        
         if (logicalServer != null) {
            logger.debug("Found workspace server: " + logicalServer.getReposKey());
            return logicalServer;
         } else
            logger.debug("Didn't find workspace server for id: " + workspaceServerId + ", name: " + workspaceServerName);
      }
      
      // Last Ditch effort, just grab the first server.
      // example of sbipFilter: <XMLSelect search="Realization.GeneralizationName='Report'" />
      String classid = "440196d4-90f0-11d0-9f41-00a024bb830c";
      // Last try: the first LogicalServerInterface with the class identifier above.
      BaseAssociationFilter filter = new BaseAssociationFilter();
      filter.setXMLSelect("<XMLSelect search=\"LogicalServer[@ClassIdentifier=\'" + classid  + "\']\" />");
      try {
         List searchList = rep.search(filter);
         Iterator searchItor = searchList.iterator();
         while (searchItor.hasNext()) {
             
            Object o = searchItor.next();
            if (o instanceof LogicalServerInterface) {
                
               logicalServer = (LogicalServerInterface)o;
               break;
            }
         }
      } catch (Exception e) {
         logger.debug("Exception getting workspace server with id: " + classid);
         logger.debug(e);
      }
      if (logicalServer != null) {
         logger.debug("Found workspace server: " + logicalServer.getReposKey());
      } else
         logger.debug("Didn't find workspace server for id: " + workspaceServerId + ", name: " + workspaceServerName);
      return logicalServer;

   }



   private RepositoryInterface getRepository(UserContextInterface uc)
           throws RemoteException, ServiceException {
      return getRepository(uc, appConfig.getRepository());
   }


   /**
    * A null user context gives null; an unknown name falls back to the first repository the user
    * can see, and null only if there are none.
    */
   private RepositoryInterface getRepository(UserContextInterface uc, String reposName)
           throws RemoteException, ServiceException {
      if (uc == null) {
         logger.debug("UserContext is null. Can't get repository");
         return null;
      }
      RepositoryInterface rI = uc.getRepository(reposName);
      if (rI != null) {
         logger.debug("Found repository for: " + reposName);
         return rI;
      }
      logger.debug("No repository for: " + reposName);
      // If our specified repo isn't around, just return the first we find.
      List repositories = uc.getRepositories();
      if (repositories != null && repositories.size() > 0) {
         rI = (RepositoryInterface)repositories.get(0);
         if (rI != null) {
            logger.debug("Returning first repository found: " + rI.getISName());
            return rI;
         }
      }
      logger.debug("Didn't find a repository for user context: " + uc.getName());
      return null;
   }


   /**
    * Each item becomes a LinkInfo; an exception for one item stops the whole call and is thrown to
    * the caller.
    */
   private void addItems(List aggregrate, List items) throws Exception {
      Iterator itor = items.iterator();
      while (itor.hasNext()) {
         MetadataInterface item = (MetadataInterface)itor.next();
         item.getType();
         String itemEntityKey = item.getEntityKey();
         logger.debug("name: " + item.getName() + ", type: " + item.getType() + ", class: " + item.getClass().getName());
         logger.debug("id: " + itemEntityKey);
         logger.debug("Adding item: " + item.getName());
         aggregrate.add(makeLinkInfo(item));
      }
   }


   private LinkInfo makeLinkInfo(MetadataInterface item) throws Exception {
      if (item == null) {
         return null;
      }
      LinkInfo linkInfo = new LinkInfo();
      String key = item.getEntityKey();
      linkInfo.setKey(key);
      key = URLEncoder.encode(key, "UTF-8");
      String type = item.getType();
      String urlTemplate;
      if ("PSPortalPage".equals(type)) {
         // Portal pages are linked without the "PS" prefix
         if (key.startsWith("PSPortalPage")) {
            urlTemplate = key.substring(2);
         } else {
            urlTemplate = key;
         }
      } else {
         urlTemplate = key;
      }
      linkInfo.setUrlTemplate(urlTemplate);
      linkInfo.setType(type);
      linkInfo.setName(item.getName());
      linkInfo.setDescription(item.getDescription());
      linkInfo.setMetadataObject(item);
      // Path and SBIP path are set only when the item has a path URL.
      PathUrl path = item.getPathUrl();
      if (path != null) {
         logger.debug("path for key: " + key + ": " + path.toString());
         linkInfo.setPath(path.getPath());
         linkInfo.setSBIPPath(path.toString());
      }
      return linkInfo;
   }


   /**
    * Created lazily by the private getPlatformConnectionFactory and set to null by
    * addConnectionsToPool after a failed connection, so the retry builds a new manager.
    */
   PlatformConnectionFactoryManager cxfManager = null;
   

   /**
    * Creates a read-only connection for the user of ctx, adds it to the pool as available and
    * returns it, holding the user's session lock throughout. Any Throwable becomes
    * SqlConnectionCreationException, and the lock is released in finally.
    */
   private Connection addConnectionsToPool(String providerKey, DashboardContext ctx) throws SqlConnectionCreationException {

      Properties driverProps = connectionPropsTable.get(providerKey);      
      String driverClassname = connectionDriverClassesTable.get(providerKey);
      String driverUrl = connectionDriverUrlsTable.get(providerKey);      
      
      com.ralnoro.services.session.SessionContextInterface session = ctx.getSessionContext();
      Object sessionLock = null;
      UserContextInterface uc = null;
      try {
         sessionLock = session.lock("addConnectionsToPool");
    
         // MVA connections through the workspace server.
         if (driverClassname == null || "com.ralnoro.rio.MVADriver".equals(driverClassname)) {
         
            // Workspace-server path: a platform connection factory for the workspace server gives
            // a ConnectionInterface for the user.
            PlatformConnectionFactoryInterface cxf = getPlatformConnectionFactory(ctx);
         
            uc = ctx.getUserContext();

           ConnectionInterface cx = null;

           try {
             cx = cxf.getConnection(uc);
           } catch (Exception e) {
              // Force a reset of the PlatformConnectionManager
              logger.debug("Caught Exception getting Connection, reseting manager: "+e.getMessage(), e);              
              
              // A failed first attempt resets the shared manager and tries once more; an
              // IllegalArgumentException on the retry returns null, and other exceptions reach the
              // outer catch.
              cxfManager = null;
              cxf = getPlatformConnectionFactory(ctx);
              
              try {
                cx = cxf.getConnection(uc);                            
              } catch (IllegalArgumentException e2) {
                logger.warn("Couldn't get JDBC connection", e2);   
                cxf = null;                              
                return null;
              }
           }
          
           org.omg.CORBA.Object obj = cx.getObject();
            
           // The remote object is narrowed to a workspace, whose data service backs the
           // MVAConnection.
           IWorkspace iWorkspace = IWorkspaceHelper.narrow(obj);
           IDataService rio = iWorkspace.DataService();     
     
           // Add connections here
           int i = 0;
           while (i < DashboardServices.USER_CONN_POOL_SIZE) {
              Connection newConn = new MVAConnection(rio, driverProps);
              newConn.setReadOnly(true);
              // The ConnectionInterface is stored with the pooled connection so the pool keeps the
              // workspace connection alongside it.
              addConnectionToPool(providerKey, uc, cx, newConn, true);
              // assume first connection should be returned
              if(i == 0) {return newConn;}
              i++;
           }
         }
         else {
            // Plain JDBC driver connections.
       
            logger.debug("Adding "+driverClassname+" Connections...");
           
            // Loads the driver class so DriverManager can find it for the registered URL.
            Class.forName(driverClassname);
            uc = ctx.getUserContext();
       
            // Add connections here
         int i = 0;
           while (i < DashboardServices.USER_CONN_POOL_SIZE) {
          	  logger.debug("Adding Connection "+i+": "+driverUrl+" ("+(driverProps == null ? null : driverProps.keySet())+")");
         
     			  Connection newConn = DriverManager.getConnection(driverUrl, driverProps);
              newConn.setReadOnly(true);
              addConnectionToPool(providerKey, uc, null, newConn, true);
           
              // assume first connection should be returned
              if(i == 0) {return newConn;}
              i++;
           }
         }
      } catch (Throwable t) {
         logger.debug(t);
         throw new SqlConnectionCreationException("Exception creating connection for workspace server: " + workspaceServerName + ", props: " + (driverProps == null ? null : driverProps.keySet()), t);
      }
    
      finally {
         if (sessionLock != null) {
            try {
               session.unlock(sessionLock);
            } catch (Throwable t) {
               logger.debug(t);
            }
         }
      }
      return null;
   }


   /**
    * Reuses one manager across calls and asks it for the factory matching a configuration built
    * from the server.
    */
   private PlatformConnectionFactoryInterface getPlatformConnectionFactory(LogicalServerInterface logicalServer)
           throws ConnectionFactoryException {
    
      if (cxfManager == null)
         cxfManager = new PlatformConnectionFactoryManager();
    
      ConnectionFactoryConfiguration cxfConfig = new PlatformConnectionFactoryConfiguration(logicalServer);
      return cxfManager.getPlatformFactory(cxfConfig);
   }


   /**
    * Finds the workspace server with the request user's repository; if that lookup throws, it is
    * repeated with the admin context's repository. No server found ends in
    * SqlConnectionCreationException naming the configured server.
    */
   public PlatformConnectionFactoryInterface getPlatformConnectionFactory(DashboardContext ctx)
           throws Exception {
    
      SessionContextInterface session = ctx.getSessionContext();
      UserContextInterface uc = session.getUserContext();
      RepositoryInterface rep = getRepository(uc);
      LogicalServerInterface logicalServer = null;
      try {
         logicalServer = getWorkspaceServer(rep);
      } catch (Exception e) {
         logger.error("ERROR: Couldn't get Workspace Server.");
         UserContextInterface adminUC = getAdminDashboardContext().getUserContext();
         rep = getRepository(adminUC);
         logicalServer = getWorkspaceServer(rep);
      }
      if (logicalServer == null) {
         logger.error("ERROR: Workspace Server not found!");
         throw new SqlConnectionCreationException("Workspace server: " + workspaceServerName);
      }
    
      return getPlatformConnectionFactory(logicalServer);
   }


   /**
    * Stores driver settings for the key and installs a new pool; an existing pool first has its
    * timeout thread stopped and is then replaced, so re-registering always starts with an empty
    * pool.
    */
   public void registerConnectionProps(String key, String driverClassname, String driverUrl, Properties props,
                                       int maxPoolSize, long maxWaitForPoolSize, long lingerTime) {
      connectionPropsTable.put(key, props);
      connectionDriverClassesTable.put(key, driverClassname);
      connectionDriverUrlsTable.put(key, driverUrl);
      
      // Check to see if we already have a connection pool in place
      if (connectionPoolTable.containsKey(key)) {
      	SqlConnectionPool connPool = connectionPoolTable.get(key);
      	connPool.killTimeoutThread();
      }
      
      // construct and initiate the connection pool
    	connectionPoolTable.put(key, new SqlConnectionPool(key,maxPoolSize, maxWaitForPoolSize, lingerTime));
   }



   
   // ______________________________________________________________________________ //
   // _____________     JDBC CONNECTION POOL     __________________________________ //
   // ______________________________________________________________________________ //

   
   private void addConnectionToPool(String key, UserContextInterface uc, ConnectionInterface cx, Connection conn, boolean available) throws SqlConnectionCreationException, RemoteException {

      // A missing pool is an error, but a missing user context or person makes the call return
      // without pooling the connection.
      SqlConnectionPool pool = connectionPoolTable.get(key);

      if (pool != null ) {        
        if (uc == null) {
        	return;
        }
        IdentityInterface person = uc.getPerson();
         
        if (person == null) {
          return;
        }
        
        pool.addConnection(person, cx, conn, available);

      } else {
        throw new SqlConnectionCreationException("No connection pool for key: " + key);
      }
   }

   /**
    * Connections are returned per person; nothing happens when the pool, context or user context
    * is missing, and isException is passed on to the pool.
    */
   public void returnSqlConnectionToPool(String poolKey, DashboardContext ctx, Connection conn, boolean isException)
           throws SQLException, RemoteException {

      SqlConnectionPool pool = connectionPoolTable.get(poolKey);
      logger.debug("returning to pool: " + pool);
      if (pool != null) {
     	
		  if (ctx != null) {
			  UserContextInterface uc = ctx.getUserContext();
			  if (uc != null) {
			      IdentityInterface person = uc.getPerson();
			      pool.returnConnection(person, conn, isException);
			  }
		  } 
      }
   }


   /**
    * Builds the per-request context: portlet request info cached in the HTTP session, locale,
    * theme root, any local session context, portlet ids and request attributes; it also counts the
    * request, and any Throwable becomes ContextCreationException.
    */
   private SASDashboardContext getDashboardContextFromMetadata(HttpServletRequest request, SessionContextInterface rsc)
           throws ContextCreationException {
      if (request == null) {
         return null;
      }
      HttpSession session = request.getSession(true);
      SASDashboardContext ctx = new SASDashboardContext(this);
      ctx.setSharedSessionContext(rsc);
      ctx.setHttpServletRequest(request);
      try {
         PortletRequestInfo portletRequestInfo = null;
         PortletRequestInfoKey portletRequestInfoKey = new PortletRequestInfoKey(request);
         String keyString = portletRequestInfoKey.getKeyString();
         String userTheme = null;
         if (session != null) {
            // The session caches PortletRequestInfo under a key string taken from the request, so
            // it is built only on the first request with that key.
            portletRequestInfo = (PortletRequestInfo)session.getAttribute(keyString);
            userTheme = (String)session.getAttribute("sas.framework.Theme");
         }
         if (portletRequestInfo == null) {
            portletRequestInfo = makePortletRequestInfo(request, portletRequestInfoKey, rsc);
            if (session != null) {
               keyString = portletRequestInfoKey.getKeyString();
               session.setAttribute(keyString, portletRequestInfo);
            }
         }

         // Locale from the user profile, else from the resolver or the request.
         Locale locale = null;
         // Locale choice: no profile means the resolver's user locale; a profile without
         // "Locale.DefaultLocale" means the request locale; otherwise the value is split on "_".
         // "fr" gives Locale("fr"), "en_US" gives Locale("en","US"), and "de_DE_X" drops the third
         // part. Any exception falls back to the request locale.
         try {
            SessionContextInterface userSession = ctx.getSessionContext();
            SASProfileInterface profile = SASProfileUtil.getProfile(userSession);
            if (profile == null) {
               locale = localeResolverInterface.getUserLocale();
            } else {
               String sLoc = profile.getAttributeValueAtPersonLevel("Locale.DefaultLocale");
               if (sLoc == null) {
                  locale = request.getLocale();
               } else {
                  String[] parts = sLoc.split("_");
                  if (parts.length == 1) {
                     locale = new Locale(sLoc);
                  } else {
                     locale = new Locale(parts[0], parts[1]);
                  }
               }
            }
         } catch (Exception e) {
            locale = request.getLocale();
         }
         // The locale goes to the context, the request and the session; a locale resolver is
         // created once per servlet context with this locale, and later requests update
         // LocaleHolder instead. Failures here are ignored.
         try {
            ctx.setLocale(locale);
            FrameworkHelper.setLocale(request, locale);
            request.setAttribute("sas.framework.Locale", locale);
            session.setAttribute("sas.framework.Locale", locale);
            ServletContext context = session.getServletContext();
            LocaleResolverInterface lri = (LocaleResolverInterface)context.getAttribute("sas_locale_resolver");
            if (null == lri) {
               lri = new SimpleLocaleResolver();
               ((SimpleLocaleResolver)lri).setUserLocale(locale);
               context.setAttribute("sas_locale_resolver", lri);
            } else {
               LocaleHolder.setLocale(locale);
            }
         } catch (Exception e) {}

         Theme theme = null;
         // The theme name is looked up only when the session does not have it yet, then stored in
         // both session and request.
         if (userTheme == null) {
            theme = getUserTheme(rsc);
            if (theme != null && theme.getName() != null) {
               userTheme = theme.getName();
               session.setAttribute("sas.framework.Theme", userTheme);
               request.setAttribute("sas.framework.Theme", userTheme);
            } else {
               logger.warn("Theme service not available.");
            }
         }
         if (request.getAttribute("sas.framework.Theme") == null) {
            request.setAttribute("sas.framework.Theme", userTheme);
         }
         // The theme URL is cached in the session; a theme object fetched above is reused, and the
         // init fallback themeRoot is not stored, so the lookup runs again on the next request.
         String themeUrl = (String)session.getAttribute("THEME_URL");
         if (themeUrl == null) {
            theme = (theme != null) ? theme : getUserTheme(rsc);
            if (theme != null) {
               themeUrl = theme.getURIPath();
               session.setAttribute("THEME_URL", themeUrl);
            } else {
               themeUrl = themeRoot;
            }
         }
         ctx.setThemeRootProp(themeUrl);

         // A local session context is attached only when a wrapper already exists; a pending or
         // unreachable one is replaced through getLocalSession, which may return null.
         SessionContextInterfaceWrapper localSessCtxWrapper = (SessionContextInterfaceWrapper)session.getAttribute("DF_SESSION_CTX");
         if (localSessCtxWrapper != null) {
            SessionContextInterface localSessCtx = localSessCtxWrapper.getLocalSession();
            boolean isLocalSessCtxGood = true;
            try {
               if (localSessCtx.isDestroyPending()) {
                  isLocalSessCtxGood = false;
               }
            } catch (RemoteException e) {
               isLocalSessCtxGood = false;
            }
            if (!isLocalSessCtxGood) {
               localSessCtx = getLocalSession(rsc, request);
            }
            ctx.setLocalSessionContext(localSessCtx);
         }

         // The ddid parameter and the extension parameter override the portlet id only when
         // non-empty.
         String ddid = request.getParameter("ddid");
         if (ddid != null && ddid.length() > 0) {
            ctx.setPortletId(ddid);
         }
         String ddidext = request.getParameter("sasportal_portletid_ext");
         if (ddidext != null && ddidext.length() > 0) {
            ctx.setPortletIdExt(ddidext);
         }
         ctx.setPortletRequestInfo(portletRequestInfo);
         setupRequestAttributes(request, ctx);
         incrementNumDashboardRequests();
         return ctx;
      } catch (Throwable t) {
         logger.debug(t);
         throw new ContextCreationException("Couldn't create DashboardContext: " + t.getMessage(), t);
      }
   }


   /**
    * A SecurityContext built from the remote session's entity key is installed only when the
    * holder has none, so the theme services can run for this user. A failed theme name lookup uses
    * "default", and a failed theme lookup returns null.
    */
   public Theme getUserTheme(SessionContextInterface remoteSession) {
      if (SecurityContextHolder.getSecurityContext() == null) {
         try {
            SecurityContext sc = new SecurityContext(remoteSession.getEntityKey());
            SecurityContextHolder.setSecurityContext(sc);
         } catch (RemoteException e) {
            logger.error("Failed to prepare security to get user theme.", e);
         }
      }
      String userThemeName = null;
      try {
         userThemeName = themeResolverInterface.getCurrentThemeName();
      } catch (Exception e) {
         userThemeName = "default";
         logger.warn("Failed to get user theme name, default to 'default'.", e);
      }
      Theme retval = null;
      try {
         retval = themeServiceInterface.getTheme(userThemeName);
      } catch (Exception e) {
         logger.error("Failed to obtain theme for user.", e);
      }
      return retval;
   }


   /**
    * Copies theme and locale from the session into the request and derives RequestThemeRoot by
    * cutting the last directory off the image path: "/themes/Plateau/images/" becomes
    * "/themes/Plateau/". Without a theme name in the session, nothing is set.
    */
   private void setupRequestAttributes(HttpServletRequest request, DashboardContext ctx) {
      if (request == null) {
         return;
      }
      HttpSession session = request.getSession();
      if (session == null) {
         return;
      }
      String theme = (String)session.getAttribute("sas.framework.Theme");
      if (theme == null) {
         return;
      }
      request.setAttribute("sas.framework.Theme", theme);
      request.setAttribute("sas.framework.Locale", session.getAttribute("sas.framework.Locale"));
      try {
         // Theme root is the image path without its last directory
         String themePath = ThemeHelper.getThemePath("IMAGE", true, request);
         // Searching from length-2 skips the trailing slash, so the slash before the last
         // directory is found.
         int pos = themePath.lastIndexOf("/", themePath.length() - 2);
         themePath = themePath.substring(0, pos + 1);
         request.setAttribute("RequestThemeRoot", themePath);
      } catch (Throwable t) {
         logger.debug("Couldn't set Theme");
      }
   }


   /**
    * Returns null when there is no trusted user; otherwise the session context comes from
    * WebappContextParams built for the trusted user and this request.
    */
   protected SessionContextInterface makeSharedSessionContext(HttpServletRequest request)
           throws InitializationException, RemoteException, ServiceException {
      UserContextInterface trustedUC = getTrustedUser();
      if (trustedUC == null) {
         return null;
      }
      WebappContextParams params = new WebappContextParams(trustedUC, request, true);
      return params.getSessionContext();
   }


   /**
    * Starts from the configured portlet root; with a remote session it also fills in user, user id
    * and originating host data and stores the user context, entity key and session context in the
    * HTTP session. A null session context leaves only the portlet root set.
    */
   private PortletRequestInfo makePortletRequestInfo(HttpServletRequest request, PortletRequestInfoKey key,
                                                     SessionContextInterface rsc)
           throws RemoteException, InitializationException, ServiceException {
      PortletRequestInfo portletRequestInfo = new PortletRequestInfo(key);
      portletRequestInfo.setPortletRoot(portletRoot);
      if (rsc != null) {
         RemotePortletContext remotePortletCtx = (RemotePortletContext)rsc.getAttribute("com.ralnoro.portal.remote.portlet.context");
         UserContextInterface userContext = rsc.getUserContext();
         String user = userContext.getName();
         List identities = userContext.getIdentities();
         String userId;
         // The user id is the principal of the first identity, or the user name when there are no
         // identities.
         if (identities != null && identities.size() > 0) {
            UserIdentityInterface id = (UserIdentityInterface)userContext.getIdentities().get(0);
            userId = (String)id.getPrincipal();
         } else {
            userId = user;
         }
         HttpSession session = request.getSession();
         session.setAttribute("sas.framework.UserContext", userContext);
         session.setAttribute("saspfs_sessionid", rsc.getEntityKey());
         session.setAttribute("com.ralnoro.services.session.remote.SessionContextInterface", rsc);
         // For a non-null value of this declared type the check is always true, so both session
         // attributes hold the same object.
         if (rsc instanceof SessionContextInterface) {
            session.setAttribute("son_of_brock_hack", rsc);
         }
         logger.debug("user: " + user);
         if (user != null) {
            portletRequestInfo.setUser(user);
         }
         if (userId != null) {
            portletRequestInfo.setUserId(userId);
         }
         String remotePortletEntityKey = null;
         if (remotePortletCtx != null) {
            remotePortletEntityKey = remotePortletCtx.getPortletEntityKey();
            if (remotePortletEntityKey != null) {
               // The portlet id is the text after the last "id=": "...PSPortlet;id=A5.12" gives
               // "A5.12". Without "id=", lastIndexOf returns -1 and the first two characters are
               // dropped.
               String code = remotePortletEntityKey.substring(remotePortletEntityKey.lastIndexOf("id=") + 3,
                                                              remotePortletEntityKey.length());
               portletRequestInfo.setPortletId(code);
            }
            String orgHost = remotePortletCtx.getOriginatingHost();
            int port = remotePortletCtx.getOriginatingPort();
            logger.debug("Setting originating host to: " + orgHost);
            logger.debug("Setting originating port to: " + port);
            String protocol = remotePortletCtx.getProtocol();
            String configedProtocol = null;
            try {
               URL portletRootURL = new URL(portletRoot);
               configedProtocol = portletRootURL.getProtocol();
            } catch (MalformedURLException e) {}
            // A relative portlet root is resolved against the originating host.
            if (configedProtocol != null) {
               portletRequestInfo.setPortletRoot(portletRoot);
            } else {
               portletRequestInfo.setPortletRoot(protocol + "://" + orgHost + ":" + port + portletRoot);
            }
            logger.debug("resolved portlet root: " + portletRequestInfo.getPortletRoot());
            portletRequestInfo.setProtocol(protocol);
            portletRequestInfo.setOriginatingHost(orgHost);
            portletRequestInfo.setOriginatingPort(port);
            portletRequestInfo.setOriginatingWebContext(remotePortletCtx.getOriginatingWebContext());
         } else {
            // Without a remote portlet context, the root is looked up in the session, then a
            // request attribute (saved to the session), then the configuration; the portlet id is
            // looked up in the session, a request attribute and then a parameter, and is saved to
            // the session.
            String portletRootx = (String)session.getAttribute("DashboardPortletRoot");
            if (portletRootx == null) {
               portletRootx = (String)request.getAttribute("DashboardPortletRoot");
               if (portletRootx != null) {
                  session.setAttribute("DashboardPortletRoot", portletRootx);
               } else {
                  portletRootx = portletRoot;
               }
            }
            portletRequestInfo.setPortletRoot(portletRootx);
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
            portletRequestInfo.setOriginatingWebContext(appConfig.getSASPortalRoot());
         }
      }
      return portletRequestInfo;
   }


   protected SessionContextInterface getLocalSession(SessionContextInterface sharedSession, HttpServletRequest request) {
      return getLocalSession(sharedSession, request, authDomain);
   }


   public void setPortalRoot(String portalRoot) {
      this.portalRoot = portalRoot;
   }

   public String getPortalRoot() {
      return portalRoot;
   }

   public String getDashboardRoot() {
      return dashboardRoot;
   }


   /**
    * Returns null when no remote session service was injected.
    */
   public SessionContextInterface getRemoteSessionContext(UserContextInterface userContext)
           throws RemoteException, InitializationException {
      SessionContextInterface remoteContext = null;
      if (remoteSessionService != null) {
         remoteContext = remoteSessionService.newSessionContext(userContext);
      }
      return remoteContext;
   }


   /**
    * Reuses the local session context kept in the HTTP session unless its destroy is pending or
    * the check fails remotely. Otherwise the shared user is copied into the local user service
    * through its byte form, and a new local session is wrapped and stored. Replacing the old
    * wrapper triggers its valueUnbound, which destroys the old context.
    */
   private SessionContextInterface getLocalSession(SessionContextInterface sharedSession, HttpServletRequest request,
                                                   String authDomain) {
      HttpSession session = request.getSession(true);
      SessionContextInterfaceWrapper localSessCtxWrapper = (SessionContextInterfaceWrapper)session.getAttribute("DF_SESSION_CTX");
      if (localSessCtxWrapper != null) {
         SessionContextInterface localSessCtx = localSessCtxWrapper.getLocalSession();
         boolean isLocalSessCtxGood = true;
         try {
            if (localSessCtx.isDestroyPending()) {
               isLocalSessCtxGood = false;
            }
         } catch (RemoteException e) {
            isLocalSessCtxGood = false;
         }
         if (isLocalSessCtxGood) {
            return localSessCtx;
         }
      }
      // Create a local copy of the shared user and keep its session in the HTTP session.
      try {
         UserContextInterface sourceUser = sharedSession.getUserContext();
         UserContextInterface localUserContext = localUserService.fromByteArray(sourceUser.toByteArray());
         SessionContextInterface sessionContext = localSessionService.newSessionContext(localUserContext);
         localSessCtxWrapper = new SessionContextInterfaceWrapper(sessionContext);
         session.setAttribute("DF_SESSION_CTX", localSessCtxWrapper);
         return sessionContext;
      } catch (Exception e) {
         // Creation failures return null; they are logged only when the request has no jsr168
         // parameter.
         String jsr168 = request.getParameter("jsr168");
         boolean isJsr168 = jsr168 != null;
         if (!isJsr168) {
            logger.debug("Exception creating local session: " + e.getMessage());
            logger.debug(e);
         }
         return null;
      }
   }

    
   /**
    * Returns the first entry whose class is assignable to the expected type, or null when the
    * package or its entries are missing; unlike getPublishedObject, a null expected type is not
    * accepted here and throws.
    */
   private EntryInterface findFirstTypedEntry(ResultPackageInterface svObj, Class expectedObjectType) throws Exception {
      if (svObj == null)
         return null;
      EntryInterface[] entries = svObj.getEntries();
      if (entries == null)
         return null;
      for (int entriesIndx = 0; entriesIndx < entries.length; ++entriesIndx) {
         EntryInterface entry = entries[entriesIndx];
         logger.debug("Entry url: " + entry.getURL());
         logger.debug("Entry description: " + entry.getDescription());
         AttributeMapInterface map = entry.getNameValuePairs();
         if (map != null) {
            String[] attribs = map.listAttributeNames();
            int attribIndex = 0;
            while (attribIndex < attribs.length) {
               logger.debug("attrib name: " + attribs[attribIndex] + ", val: " + map.getAttribute(attribs[attribIndex]));
               ++attribIndex;
            }
         }
         logger.debug("Checking assignability: " + expectedObjectType + " to " + entry.getClass());
         if (expectedObjectType.isAssignableFrom(entry.getClass())) {
            logger.debug("Found: " + entry.getClass() + " for: " + expectedObjectType);
            return entry;
         }
      }
      return null;
   }


   /**
    * Membership is an exact, case-sensitive match against the group and role names from
    * getGroupsForUser; a null user context or group name gives false.
    */
   public boolean isUserMemberOfGroup(UserContextInterface userContext, String groupName) throws DashboardServicesException {

      if (userContext == null || groupName == null) {
         return false;
      }

      boolean isMember = false;

      List groupList = getGroupsForUser(userContext);
      if (groupList == null) {
         return false;
      }
      Iterator iter = groupList.iterator();
      while (iter.hasNext()) {
         if (groupName.equals(iter.next())) {
            isMember = true;
            break;
         }
      }
      return isMember;
   }


   public boolean isUserMemberOfLimitedGroup(UserContextInterface userContext) throws DashboardServicesException {
      return isUserMemberOfGroup(userContext, appConfig.getMetadataLimitedUserGroup());
   }


   /**
    * Collects the names of the principals that are group or role principals; a null user context
    * gives an empty list, and a RemoteException becomes DashboardServicesException.
    */
   public List getGroupsForUser(UserContextInterface userContext)
           throws DashboardServicesException {

      Set groupSet = null;
      List groupList = new ArrayList();

      if (userContext == null) {
         return groupList;
      }

      try {
         groupSet = userContext.getPrincipals();
         if (groupSet != null) {
            Iterator it = groupSet.iterator();
            while (it.hasNext()) {
               Object p = it.next();
               if (p != null && (p instanceof PFSGroupPrincipal) || p instanceof PFSRolePrincipal) {
                  Principal prin =
                     (Principal)p;
                  String name = prin.getName();
                  groupList.add(name);
               }
            }
         }
         return groupList;
      } catch (RemoteException e) {
         String rmtMsg = "Exception occured in getGroupsForUser" + e.getMessage();
         logger.error(rmtMsg);
         throw new DashboardServicesException(rmtMsg, e);
      }
   }


   public boolean canUpdatePortlet(UserContextInterface uc, String portletId) {

      if (!appConfig.isEnforcePortletSecurity() ) {
         return true;
      }
           
      if( uc == null || portletId == null )
      {
        return false;
      }
      
      boolean canUpdate = true;
      ArrayList protocols = new ArrayList();
      protocols.add("omi");
      
      try
      {
         String remotePortletEntityKey = "Portlet+omi://"+appConfig.getRepository()+
                                         "/reposname="+appConfig.getRepository()+
                                         "/PSPortlet;id="+portletId;

         RepositoryInterface repository = getRepository(uc);

         MetadataInterface portlet = null;
         try {
           portlet = repository.fetch(remotePortletEntityKey);
         } catch (com.ralnoro.services.ServiceException se) {
           portlet = null;
         }
         if (portlet != null) {
            boolean hasAccess = (boolean)portlet.isAuthorized("WriteMetadata");
         
            if( hasAccess ) { canUpdate = true; } else { canUpdate = false; } 
         } else {
           boolean inrole = uc.isInRole(appConfig.getMetadataAdminRole());
           if (inrole)  canUpdate = true; else canUpdate = false;   
         }
         
      }
      catch( Exception e )
      {
        // Any failure while checking access means the user cannot update.
        canUpdate = false;
      }

      return canUpdate;
   }

}
