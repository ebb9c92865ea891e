/*
 * Holds the context for one dashboard request. Values are pushed in through protected setters,
 * request-derived values are delegated to a PortletRequestInfo, and the HTTP session serves as a
 * cache for config objects and permission answers. Getters prefer an explicitly set value and fall
 * back to the request info or the servlet request, returning null or defaults when those are
 * absent. The local session context is created lazily from the shared one through
 * DashboardServices. Permission answers are computed through the services and stored in the
 * session under "_permission_" keys. lockResources and unlockResorces pair up around a stored lock
 * token.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.xmlbind.ShadowableObject;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.themes.Theme;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SASDashboardContext implements DashboardContext{
    URL orgHostURL = null;
    private String themeRoot;
    private String dashboardRoot;
  // Path for Portal
  private String portalRoot;
  
  private String dashboardRowNumber;
  
  private String indicatorRowNumber;
  
  private String modelRowNumber;
  
  private String rangeRowNumber;
  
  private String portletId = null;

  private String portletIdExt = null;

  private String referer = null;

  private SessionContextInterface localSessionCtx = null;

  /**
   * Token returned by the session lock in lockResources; it is held until unlockResorces releases
   * it and is then cleared.
   */
  private Object localSessionCtxLock = null;

  private SessionContextInterface  sharedSession = null;

  private boolean isAdminContext = false;

  /**
   * Request for the current call; when it is null, the session caches are bypassed and parameter
   * lookups return null.
   */
  private HttpServletRequest servletRequest;

  private String charEncoding = "UTF-8";

  // locale requested
  private Locale locale = null;

  // user theme info
  private Theme userTheme = null;


  /**
   * Used for cache hit and miss counters, permission and group checks, and building the local
   * session, so it must be non-null for those methods.
   */
  private DashboardServices svcs = null;

  /**
   * Source of request-derived values; each getter that only delegates to it returns null, or -1
   * for the port, while it is unset.
   */
  private PortletRequestInfo portletRequestInfo = null;
  private String user = null;
  private String userId = null;

   /**
   * This return page, when set, is where the admin user will be returned
   * after the requested action is performed.
   */
  private String jsr168ReturnUrl = null;

  /**
   * Only the services link is set here; the rest of the state arrives through the setters.
   */
  public SASDashboardContext(DashboardServices svcs) {

    // set a back link to the services
    this.svcs = svcs;
  }

  /**
   * allows override of the default user context session
   */
  public void setLocalSessionContext(SessionContextInterface localSessionCtx) {
    this.localSessionCtx = localSessionCtx;
  }

  /**
   * Looks up a cached config object in the HTTP session under its path and counts a hit or a miss.
   * A missing request, a missing session or an attribute of another type all count as a miss.
   */
  public ShadowableObject getShadowableObject(String path) {
    if(servletRequest != null) {
      HttpSession session = servletRequest.getSession();
      if(session != null) {
        Object o = session.getAttribute(path);
        if(o != null && o instanceof ShadowableObject) {
          svcs.incrementConfigObjSessionCacheHits();
          return (ShadowableObject) o;
        }
      }
    }
    svcs.incrementConfigObjSessionCacheMisses();
    return null;
  }
  
  public void setShadowableObject(String path, ShadowableObject obj) {
    if(servletRequest != null) {
      HttpSession session = servletRequest.getSession();
      if(session != null) {
        session.setAttribute(path, obj);
      }
    }
  }

  public void setCharEncoding(String charEncoding) {
    this.charEncoding = charEncoding;
  }

  /**
   * An explicitly set user, user id or portlet id overrides the value carried by the request info.
   */
  public String getUserId() {
  	if (userId != null) {
  		return userId;
  	}
    return (portletRequestInfo != null) ? portletRequestInfo.getUserId() : null;
  }

  public String getUser() {
  	if (user != null) {
  		return user;
  	}
    return (portletRequestInfo != null) ? portletRequestInfo.getUser() : null;
  }

  public String getPortletId() {
  	if (portletId != null) {
  		return portletId;
  	}
    return (portletRequestInfo != null) ? portletRequestInfo.getPortletId() : null;
  }

  /**
   * An explicitly set extension wins; otherwise the sasportal_portletid_ext request parameter is
   * used, with an empty string rather than null when neither is available.
   */
  public String getPortletIdExt() {
  	if (portletIdExt != null) {
  		return portletIdExt;
  	}

    if (servletRequest != null) {
      String ext = servletRequest.getParameter("sasportal_portletid_ext");
      return (ext == null) ? "" : ext;
    }
    return "";
  }

  protected void setPortletId(String portletId) {
    this.portletId = portletId;
  }

  protected void setPortletIdExt(String portletIdExt) {
    this.portletIdExt = portletIdExt;
  }

  /**
   * The current portlet's id doubles as the context id.
   */
  public String getContextId() {
    return getPortletId();
  }

  public String getPortletRoot() {
    return (portletRequestInfo != null) ? portletRequestInfo.getPortletRoot() : null;
  }

  public String getThemeRoot() {
    return themeRoot;
  }
  
  public String getDashboardRowNumber() { 
	  return dashboardRowNumber;
  }
  
  
  public String getDashboardRoot() {
    return dashboardRoot;
  }

  public HttpServletRequest getHttpServletRequest() {
    return servletRequest;
  }

  public String getReferer() {
    return referer;
  }

  protected void setReferer(String refererUrl) {
    this.referer = refererUrl;
  }

  public boolean isDashboardAdminContext() {
    return isAdminContext;
  }

  /**
   * Checks membership in the group named by the limitedUserGroup application property and caches
   * the answer in the session under a key built from the user name. With no user context the
   * result is false. Any exception during the lookup is treated as limited, and that answer is not
   * cached.
   */
  public boolean isLimitedUser() {
	  UserContextInterface uc = getUserContext();
	    if (uc == null) {
	      return false;
	    }

	    HttpSession session = null;
	    String permissionKey = "limitedUserGroup";
	    boolean isLimited = false;

	    try {
	      permissionKey = makePermissionKey(uc.getName(), "limitedUserGroup");

	      // check for a cached version of the permissions
	      if (servletRequest != null) {
	        session = servletRequest.getSession();
	        if (session != null) {
	          Boolean b = (Boolean) session.getAttribute(permissionKey);
	          if (b != null) {
	            return b.booleanValue();
	          }
	        }
	      }
	      // not in cache, compute
	      isLimited = svcs.isUserMemberOfGroup(uc, svcs.getApplicationProperties().getProperty("limitedUserGroup"));
	    } catch (Exception e) {
	      // treated as limited, not cached
	      return true;
	    }
	    // Reached only after a fresh computation, so a cached value is never rewritten here.
	    if (session != null) {
	    	session.setAttribute(permissionKey, new Boolean(isLimited));
	    }
	    return isLimited;
	  
}

  /**
   * Checks the admin role named by the services; any exception leaves the result false.
   */
  public boolean isAdminUser() {
	  UserContextInterface uc = getUserContext();
	    if (uc == null) {
	      return false;
	    }

	    boolean isAdmin = false;

	    try {
	   // test to see if in the admin role
	    	isAdmin = uc.isInRole(svcs.getAdminRoleName());
	    	
	    } catch (Exception e) {
	    }
	    return isAdmin;
  }

  
  /**
   * With no user context the result is false; with a user context but no portlet id it is true,
   * and nothing is cached.
   */
  public boolean canUpdatePortlet () {
	         UserContextInterface uci = getUserContext();
	         String portletId = getPortletId();
	         if(uci == null || portletId == null) {
	             return uci != null;
	         }
	      	  String permissionKey = null;
	           HttpSession session = null;
	          // For example, portlet p1 gives the key "_permission_p1_WriteMetadata".
	          permissionKey = makePermissionKey(portletId, "WriteMetadata");
	        // check for a cached version of the permissions
	        if (servletRequest != null) {
	          session = servletRequest.getSession();
	          if (session != null) {
	            Boolean b = (Boolean) session.getAttribute(permissionKey);
	            if (b != null) {
	              return b.booleanValue();
	            }
	          }
	        }
	        // not in cache, compute
	
	        boolean canUpdate = false;
	
	        // A failed check counts as no permission, and that false result is cached like any
	        // other.
	        try {
	            canUpdate = svcs.canUpdatePortlet(uci, portletId);
	            Logger.debug(this, "Portlet: " + portletId + " update allowed for userid: " + getUserId() + " : " + canUpdate);
	        }
	        catch (Exception e) {
	        }
	
	        if (session != null) {
	          session.setAttribute(permissionKey, new Boolean(canUpdate));
	        }
	        return canUpdate;
	      }
  

  /**
   * Both management rights come down to the admin role check.
   */
  public boolean canManageDashboards() {
	  return isAdminUser();
  }

  public boolean canManageIndicators() {
	  return isAdminUser();
  }

  public String getOriginatingHost() {
    return (portletRequestInfo != null) ? portletRequestInfo.getOriginatingHost() : null;
  }

  public int getOriginatingPort() {
    return (portletRequestInfo != null) ? portletRequestInfo.getOriginatingPort() : -1;
  }

  public String getOriginatingWebContext() {
    return (portletRequestInfo != null) ? portletRequestInfo.getOriginatingWebContext() : null;
  }

  public String getPortalRoot() {
	    if (portalRoot == null) {
	      try {
	        URL url = new URL(getProtocol(), getOriginatingHost(), getOriginatingPort(),  getOriginatingWebContext());
	        String retStr = url.toExternalForm();
	        portalRoot = ((retStr!=null) && !retStr.endsWith("/")) ? retStr+"/":retStr;
	      }
	      catch (MalformedURLException e) {
	        Logger.log(this, e);
	      }
	    }
	    return portalRoot;
  }

  public void setPortalRoot(String pr){
    portalRoot = pr;
  }
  
  public String getSASDocRoot() {
    return svcs.getSASDocRoot();
  }

  /**
   * Derived from the local session context; null when there is no session or when fetching the
   * user context throws.
   */
  public UserContextInterface getUserContext() {
    SessionContextInterface sess = getSessionContext();
    if (sess != null) {
      try {
        return sess.getUserContext();
      } catch(Exception e) {
        Logger.debug(this, "Exception getting user ctx: " + e.getMessage());
        return null;
      }
    }
    return null;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * Order of precedence: the explicitly set locale, then the sas.framework.Locale session
   * attribute, then the request's own locale, and the JVM default when there is no request.
   */
  public Locale getLocale() {
    if(locale != null) return locale;
    if(servletRequest != null) {
      Locale loc = (Locale) servletRequest.getSession().getAttribute("sas.framework.Locale");
      if(loc != null) {
        // The session locale is also copied onto the request attribute of the same name before it
        // is returned.
        servletRequest.setAttribute("sas.framework.Locale", loc);
        return loc;
      }
      return servletRequest.getLocale();
    } else {
      return Locale.getDefault();
    }
  }

  public String getCharEncoding() {
    return charEncoding;
  }

  public String resolveParameter(String param) {
  	if (servletRequest != null && param != null) {
  		return servletRequest.getParameter(param);
  	}
    return null;
  }

  /**
   * Resolves through the parameter's source lookup name, so both overloads end up reading plain
   * request parameters.
   */
  public String resolveParameter(DashboardParam dboardParam) {
  	if(dboardParam == null) {
  		return null;
  	}
    return resolveParameter(dboardParam.getSourceLookup());
  }

  protected void setThemeRootProp(String themeRoot) {
    this.themeRoot = themeRoot;
  }
  
	protected void setDashboardRowNumberProp(String dashboardRowNumber) {
		this.dashboardRowNumber = dashboardRowNumber;
	}
	
	protected void setIndicatorRowNumberProp(String indicatorRowNumber) {
		this.indicatorRowNumber = indicatorRowNumber;
	}
	protected void setModelRowNumberProp(String modelRowNumber) {
		this.modelRowNumber = modelRowNumber;
	}
	protected void setRangeRowNumberProp(String rangeRowNumber) {
		this.rangeRowNumber = rangeRowNumber;
	}

  protected void setDashboardRootProp(String dashboardRoot) {
    this.dashboardRoot = dashboardRoot;
  }  

  protected void setHttpServletRequest(HttpServletRequest request) {
    this.servletRequest = request;
  }

  protected void setIsDashboardAdminContext(boolean isAdminContext) {
    this.isAdminContext = isAdminContext;
  }

  public String getSaspfsRootSessionId() {
    return (portletRequestInfo != null) ? portletRequestInfo.getSaspfsRootSessionId() : null;
  }

  public String getSaspfsSessionId() {
    return (portletRequestInfo != null) ? portletRequestInfo.getSaspfsSessionId() : null;
  }

  public String getBipSessionId() {
    return (portletRequestInfo != null) ? portletRequestInfo.getBipSessionId() : null;
  }
  
  public String getProtocol() {
    return (portletRequestInfo != null) ? portletRequestInfo.getProtocol() : null;
  }

  protected void setUser(String user) {
    this.user = user;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  protected void setSharedSessionContext(SessionContextInterface sharedSession) {
    this.sharedSession = sharedSession;
  }

  public SessionContextInterface getSharedSessionContext() {
    return sharedSession;
  }

  /**
   * get the local (webserver tier) session context
   */
  public SessionContextInterface getSessionContext() {
    // Created on first use from the shared session through the services and then kept;
    // setLocalSessionContext can replace it. Without a shared session, null is returned and a
    // later call tries again.
    if(localSessionCtx == null) {
      SessionContextInterface sharedSessionCtx = getSharedSessionContext();
      if(sharedSessionCtx != null) {
        localSessionCtx = svcs.getLocalSession(sharedSessionCtx, servletRequest);
      }
    }
    return localSessionCtx;
  }

  public String getSharedEntityKey() throws RemoteException {
    return getSharedSessionContext().getEntityKey();
  }

  /**
   * check params names that are requested in the dashboard request
   */
  private boolean isParamValid(String name) {
  	return isParamValid(name, null, null, null);
  }
  
  private boolean isParamValid(String name, String dashboardId, String indicatorId, String modelId) {
  	if(name == null) return false;
  	if(!name.startsWith("_df")) {
  		return true;
  	}

  	return true;
  }
  
  /**
   * normalized param names.
   */
  private String fixParamName(String name) {
  	if(name == null) return name;
  	if(!name.startsWith("_df")) {
  		return name;
  	}

  	int lastDotPos = name.lastIndexOf(".");
  	if(lastDotPos == -1) {
  		return name;
  	}

  	if(lastDotPos >= name.length() - 1) {
  		return name;
  	}

  	return name.substring(lastDotPos + 1, name.length());
  }

  public Theme getTheme() {
    return userTheme;
  }

  protected void setTheme(Theme theme) {
    this.userTheme = theme;
  }

  private void makeOrgHostURL() {
    try {
      // watch out for this.. available if called after
      // setPortletRequestInfo
      orgHostURL = new URL(getProtocol(),
                           getOriginatingHost(),
                           getOriginatingPort(),
                           "/");
      Logger.log(this, Logger.LOG_LEVEL_DEBUG, "setting originating host URL to: " + orgHostURL.toExternalForm());
    } catch(MalformedURLException ex) {
      Logger.log(this, ex);
    }
  }

  /**
   * Replacing an existing info logs both portlet ids at debug level; passing null clears it, after
   * which the delegating getters fall back to their defaults.
   */
  protected void setPortletRequestInfo(PortletRequestInfo info) {
    if (this.portletRequestInfo != null && info != null){
      Logger.debug(this, "PortletRequestInfo: " + this.portletRequestInfo.getPortletId() + " overwritten with: " + info.getPortletId());
    }
    this.portletRequestInfo = info;
  }

  /**
   * add a permission
   * @param md
   * @param permission
   * @param b
   */
  public void cachePermission(MetadataInterface md, String permission, boolean b) {
    // getSession(true) creates a session if needed; the key is "_permission_" plus the metadata
    // entity key and the permission name. Any failure, including reading the entity key, is logged
    // and the permission is left uncached.
    try {
      if (servletRequest != null) {
        HttpSession session = servletRequest.getSession(true);
        String permissionKey = makePermissionKey(md, permission);
        session.setAttribute(permissionKey, new Boolean(b));
      }
    } catch (Exception e) {
      Logger.debug(this, "Exception caching permission: " + e.getMessage());
      Logger.log(this, e);
    }
  }

  /**
   * get a cached permission
   * @param md
   */
  public Boolean getCachedPermission(MetadataInterface md, String perm) {
    // Returns null when nothing is cached, when there is no request or when building the key
    // fails, so callers must treat null as unknown rather than denied.
    Boolean b = null;
    try {
      if (servletRequest != null) {
        HttpSession session = servletRequest.getSession();
        if (session != null) {
          String permissionKey = makePermissionKey(md, perm);
          b = (Boolean) session.getAttribute(permissionKey);
        }
      }
    } catch (Exception e) {
      Logger.debug(this, "Exception caching permission: " + e.getMessage());
      Logger.log(this, e);
    }
    return b;
  }

  /**
   * Returns null for null metadata; otherwise the key is "_permission_", the entity key, "_" and
   * the permission, so entity E with Read gives "_permission_E_Read".
   */
  private String makePermissionKey(MetadataInterface md, String permission) throws
      RemoteException, ServiceException {
    if (md == null) {
      return null;
    }
    String key = "_permission_";
    key += md.getEntityKey();
    key += "_" + permission;
    return key;
  }

  /**
   * Same layout built from a plain id string; isLimitedUser passes the user name here and
   * canUpdatePortlet passes the portlet id.
   */
  private String makePermissionKey(String mdId, String permission){
    if (mdId == null) {
      return null;
    }
    String key = "_permission_";
    key += mdId;
    key += "_" + permission;
    return key;
  }

  /**
   * lock our resources.  It is REQUIRED that you call unlockResources
   * in a finally block within the same method
   * 
   * @param sessionCtx
   */
  public void lockResources(SessionContextInterface sessionCtx) {
    // The lock is taken under a fixed name and its token is kept for unlockResorces; a failure is
    // only logged, and the stored token is not updated.
    if (sessionCtx != null) {
      try {
        localSessionCtxLock = sessionCtx.lock("com.ralnoro.bi.dashboard.DashboardContext");
      } catch (Exception e) {
        Logger.debug(this, "Exception locking resources: " + e.getMessage());
        Logger.log(this, e);
      }
    }
  }

  /**
   * unlockResources.. it is REQUIRED that appicableProcessors call this
   * method with a valid metadata session object to unlock resources
   * previously obtained.
   * in a finally block within the same method
   * 
   * @param sessionCtx
   */
  public void unlockResorces(SessionContextInterface sessionCtx) {
    // Releases only while a token is held, and clears the token only after a successful unlock, so
    // a failed unlock keeps it for another attempt.
    if (sessionCtx != null && localSessionCtxLock != null) {
      try {
        sessionCtx.unlock(localSessionCtxLock);
        localSessionCtxLock = null;
      } catch (Exception e) {
        Logger.debug(this, "Exception unlocking resources with lock: " + localSessionCtxLock +": " + e.getMessage());
        Logger.log(this, e);
      }
    }
  }

  /**
   * get the jsr 168 return url
   */
  public String getJsr168ReturnUrl() {
    return this.jsr168ReturnUrl;
  }

  /**
   * set the jsr 168 return url
   */
  public void setJsr168ReturnUrl(String jsr168ReturnUrl) {
    this.jsr168ReturnUrl = jsr168ReturnUrl;
  }

}
