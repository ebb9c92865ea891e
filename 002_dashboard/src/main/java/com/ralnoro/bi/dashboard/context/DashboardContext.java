/*
 * Per-request view of the dashboard user, portlet, sessions and environment, layered on
 * ParamResolver. It covers the user's identity and role flags, the theme, portlet, portal and
 * dashboard roots, and the originating host, port and web context. It also covers the user,
 * session and shared session contexts, locale and encoding, and a per-context store of shadowable
 * objects and cached write permissions. Implementations also carry mutable values: the locale, the
 * JSR 168 return URL and a global timestamp.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.persistence.ShadowableObject;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.webapp.themes.Theme;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public interface DashboardContext extends ParamResolver {

    public String getUser();

	public String getUserId();

	public String getFixedUserId();

    public String getPortletId();

	public String getPortletIdExt();

	public String resolveParameter(String parameter);

	public String getContextId();
	
	public String getThemeRoot();

    public String getPortletRoot();

    public String getPortalRoot();

    public String getDashboardRoot();

    public String getOriginatingHost();

    /**
     * The port is a primitive int, so an implementation can't report "unknown" as null.
     */
    public int getOriginatingPort();

    public String getOriginatingWebContext();

    public HttpServletRequest getHttpServletRequest();

    public String getReferer();

    public com.ralnoro.services.user.UserContextInterface getUserContext();

    public com.ralnoro.services.session.SessionContextInterface getSessionContext();

    public String getSessionContextKey();

    public com.ralnoro.services.session.SessionContextInterface getSharedSessionContext();

	/**
	 * This is the only getter here that declares RemoteException, so callers must handle it.
	 */
	public String getSharedEntityKey() throws RemoteException;

    public void setLocale(Locale locale);

    public Locale getLocale();

    public String getCharEncoding();
    
    public String getSaspfsRootSessionId();

    public String getSaspfsSessionId();

    public String getBipSessionId();

    /**
     * Role checks are separate booleans, one per role, and no combined role value is exposed.
     */
    public boolean isDashboardAdminContext();

    public boolean isBIDLimitedUser();

    public boolean isBIDAdminRole();

    public boolean isBIDAdmin();

    public boolean isBIDUser();

    public boolean isBIDMobileAdmin();

  public String getIndicatorRowNumber();
  public String getrangeRowNumber();
  public String getmodelRowNumber();

    public String getProtocol();

    public Theme getTheme();

    public ShadowableObject getShadowableObject(String key);

    public void setShadowableObject(String key, ShadowableObject value);

    public void cachePermission(String metadataObjectPath, boolean hasWritePermission);

    /**
     * The return type is a boxed Boolean, so implementations can return null as well as true or
     * false.
     */
    public Boolean getCachedPermission(String metadataObjectPath);

    public void lockResources(com.ralnoro.services.session.SessionContextInterface sescon);

    public void unlockResorces(com.ralnoro.services.session.SessionContextInterface sescon);

    public boolean canUpdatePortlet();

    public boolean canManageDashboards();

    public boolean canManageIndicators();

    public String getJsr168ReturnUrl();

    public void setJsr168ReturnUrl(String url);

    public void setGlobalTimestamp(long timestamp);

    /**
     * Returned as a long, the same type that setGlobalTimestamp takes.
     */
    public long getGlobalTimestamp();

    public RuntimeDefinition getRuntimeDefinition();

}
