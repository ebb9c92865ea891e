package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.xmlbind.ShadowableObject;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.themes.Theme;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>DashboardContext</code> represents the context information
 * of the dashboard request in progress.  This includes information
 * such as the user, locale, theme, request properties, data query
 * parameters, etc.
 */
public interface DashboardContext extends ParamResolver {
  /**
   * get user name
   *
   * @return user name
   */
  public String getUser();

  /**
   * get user id
   */
  public String getUserId();

  /**
   * get metadata id of the current portlet
   *
   * @return metadata id of the current portlet
   */
  public String getPortletId();

  /**
   * get the unique portlet id extension
   */
  public String getPortletIdExt();

  /**
   * Returns the value of a parameter of the current request.
   *
   * @param param
   *        parameter name
   *
   * @return parameter value
   */
  public String resolveParameter(String param);

  /**
   * get the metadata object id of the current context.
   *
   * @return metadata id or null if no such object
   */
  public String getContextId();

  /**
   * Returns the root path to the &quot;themes&quot; or resources of the dashboard
   * framework.
   *
   * @return the theme root
   */
  public String getThemeRoot();
  
  	/**
   * Returns the dashboard row number
   * 
   *
   * @return the dashboard row number
   */
  public String getDashboardRowNumber();
  
  /**
   * Logical root of the portlet deployment.
   *
   * @return portlet root
   */
  public String getPortletRoot();

  /**
   * returns the full URL for the portal root.
   *
   * @return URL
   */
  public String getPortalRoot();

  /**
   * get full URL to root of SAS doc server on the mid tier
   */
  public String getSASDocRoot();

  public String getDashboardRoot();

  /**
   * Returns the originating host name for this portal.
   *
   * @return host
   */
  public String getOriginatingHost();

  /**
   * get the originating port
   *
   * @return port number
   */
  public int getOriginatingPort();

  public String getOriginatingWebContext();

  /**
   * Request this context was built from; may be null, and request-based lookups then return null
   * or defaults.
   */
  public HttpServletRequest getHttpServletRequest();

  public String getReferer();

  /**
   * User of the local session context; null when there is no session or it cannot be read.
   */
  public UserContextInterface getUserContext();

  /**
   * get the local session context
   */
  public SessionContextInterface getSessionContext();

  /**
   * get the shared session context
   */
  public SessionContextInterface getSharedSessionContext();

  /**
   * Entity key of the shared session context; the remote session call may throw RemoteException.
   */
  public String getSharedEntityKey() throws RemoteException;

  /**
   * An explicitly set locale takes precedence over session and request locales.
   */
  public void setLocale(Locale locale);

  /**
   * Locale as requested by this framework.
   *
   * @return locale
   */
  public Locale getLocale();

  /**
   * get desired character encoding for the request
   */
  public String getCharEncoding();

  /**
   * Session ids of the current request; each is null when not supplied.
   */
  public String getSaspfsRootSessionId();

  public String getSaspfsSessionId();

  public String getBipSessionId();

  public boolean isDashboardAdminContext();

  /**
   * True when the user is in the configured limited-user group; a failed check counts as limited.
   */
  public boolean isLimitedUser();

  /**
   * True only when the user holds the admin role; false without a user context.
   */
  public boolean isAdminUser();

  /**
   * Protocol of the originating request, used with host, port and web context to build portal
   * URLs.
   */
  public String getProtocol();

  public Theme getTheme();

  /**
   * Returns the object cached under path for this session, or null when absent or of another type.
   */
  public ShadowableObject getShadowableObject(String path);
  
  /**
   * Stores obj under path so later getShadowableObject calls in the same session find it.
   */
  public void setShadowableObject(String path, ShadowableObject obj);

  /**
   * add a permission
   * @param md
   * @param permission
   * @param b
   */
  public void cachePermission(MetadataInterface md, String permission, boolean b);

  /**
   * get a cached permission
   * @param md
   */
  public Boolean getCachedPermission(MetadataInterface md, String permission);

  /**
   * lock our resources.  It is REQUIRED that you call unlockResources
   * in a finally block within the same method
   * 
   * @param sessionCtx
   */
  public void lockResources(SessionContextInterface sessionCtx);

  /**
   * unlockResources.. it is REQUIRED that appicableProcessors call this
   * method with a valid metadata session object to unlock resources
   * previously obtained.
   * in a finally block within the same method
   * 
   * @param sessionCtx
   */
  public void unlockResorces(SessionContextInterface sessionCtx);

  /**
   * is portlet update allowed for current user.
   *
   * @return true if user has WriteMetadata permission for the portlet,
   *         or if there is no user context or portlet id
   */
  public boolean canUpdatePortlet();

  /**
   * Granted to admin users, as is managing indicators.
   */
  public boolean canManageDashboards();

  public boolean canManageIndicators();

  /**
   * Page the admin user returns to after the requested action; null when unset.
   */
  public String getJsr168ReturnUrl();

  public void setJsr168ReturnUrl(String jsr168ReturnUrl);
}
