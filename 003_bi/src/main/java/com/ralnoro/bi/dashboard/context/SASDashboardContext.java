/*
 * Holds the per-request state of a dashboard portlet call and answers identity, permission,
 * locale, parameter and session questions from it. A value set directly on the context wins;
 * otherwise it comes from the PortletRequestInfo, the servlet request and its HTTP session, or the
 * DashboardServices given to the constructor. Some results are kept in fields once found (user id,
 * fixed user id, portal root, session context, session key), and permission answers are kept as
 * Boolean session attributes under keys built by makePermissionKey. Callers should therefore
 * install the request, the portlet info and the session contexts before asking. getGlobalTimestamp
 * and setGlobalTimestamp share one static repository key for a timestamp file, and the value read
 * is cached per request as a request attribute.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.persistence.ShadowableObject;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRIdentityGroup;
import com.ralnoro.services.information.metadata.OMRPerson;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.themes.Theme;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SASDashboardContext implements DashboardContext {

	private static Logger logger = Logger.getLogger(SASDashboardContext.class);

	URL orgHostURL = null;

	private String themeRoot;

	private String dashboardRoot;

	private String portalRoot;

	private String portletId = null;

	private String portletIdExt = null;

	private String referer = null;

	private SessionContextInterface localSessionCtx = null;
	
	/**
	 * Token returned by lockResources; unlockResorces needs it and clears it only after a
	 * successful unlock.
	 */
	private Object localSessionCtxLock = null;

	private SessionContextInterface sharedSession = null;

	/**
	 * Filled lazily by getSessionContextKey and never reset, so later changes to either session
	 * context do not change the returned key.
	 */
	private String sessionKey = null;

	private boolean isAdminContext = false;

	private HttpServletRequest servletRequest;

	private String charEncoding = "UTF-8";

	private Locale locale = null;

	private Theme userTheme = null;

	private DashboardServices svcs = null;

	/**
	 * Supplies portlet and user details that were not set directly on this
	 * context
	 */
	private PortletRequestInfo portletRequestInfo = null;

	private String user = null;

	private String userId = null;

	/**
	 * Computed once from getUserId; a later setUserId does not refresh it unless it was still
	 * null.
	 */
	private String fixedUserId = null;

	private String jsr168ReturnUrl = null;

	/**
	 * Static, so every context in the JVM shares it. Only getGlobalTimestamp sets it, and
	 * setGlobalTimestamp does nothing until it has been set.
	 */
	private static String globalTimestampKey = null;

	public SASDashboardContext(DashboardServices svcs) {
		this.svcs = svcs;
	}

	public void setLocalSessionContext(SessionContextInterface ctx) {
		localSessionCtx = ctx;
	}

	/**
	 * Looks up a per-session cached object under its path and counts a hit or a miss. An attribute
	 * of another type stored under the same path is reported as a miss and null is returned, as is
	 * a context with no request.
	 */
	public ShadowableObject getShadowableObject(String path) {
		if (servletRequest != null) {
			HttpSession session = servletRequest.getSession(); 
			if (session != null) {
				Object o = session.getAttribute(path);
				if (o != null && o instanceof ShadowableObject) {
					svcs.incrementConfigObjSessionCacheHits();
					return (ShadowableObject)o;
				}
			}
		}
		svcs.incrementConfigObjSessionCacheMisses();
		return null;
	}
	
	/**
	 * Stores the object in the HTTP session under its path, where getShadowableObject finds it.
	 * With no request set, nothing is stored and later lookups miss.
	 */
	public void setShadowableObject(String path, ShadowableObject obj) {
		if (servletRequest != null) {
			HttpSession session = servletRequest.getSession(); 
			if (session != null) {
				session.setAttribute(path, obj);
			}
		}
	}
	
	public void setCharEncoding(String charEncoding) {
		this.charEncoding = charEncoding;
	}

	/**
	 * Pulls the id from the portlet info on first use and keeps it, so a PortletRequestInfo
	 * installed later does not change an id already read.
	 */
	public String getUserId() {
		if (userId == null && portletRequestInfo != null) {
			userId = portletRequestInfo.getUserId();
		}
		return userId;
	}

	/**
	 * The conversion runs on the current getUserId result; if that is null, the conversion is
	 * retried on each call until it gives a non-null value.
	 */
	public String getFixedUserId() {
		if (fixedUserId == null) {
			fixedUserId = DashboardUtil.fixUserIdForGeneratedPasswordDomain(getUserId());
		}
		return fixedUserId;
	}

	public String getUser() {
		if (user != null) {
			return user;
		}
		return portletRequestInfo != null ? portletRequestInfo.getUser() : null;
	}

	public String getPortletId() {
		if (portletId != null) {
			return portletId;
		}
		return portletRequestInfo != null ? portletRequestInfo.getPortletId()
				: null;
	}

	/**
	 * Never returns null: an explicit value comes first, then the request parameter, and an empty
	 * string when neither exists.
	 */
	public String getPortletIdExt() {
		if (portletIdExt != null) {
			return portletIdExt;
		}

		if (servletRequest != null) {
			String ext = servletRequest
					.getParameter("sasportal_portletid_ext");
			return ext == null ? "" : ext;
		}
		return "";
	}

	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}

	protected void setPortletIdExt(String portletIdExt) {
		this.portletIdExt = portletIdExt;
	}

	public String getContextId() {
		return getPortletId();
	}

	public String getPortletRoot() {
		return portletRequestInfo != null ? portletRequestInfo.getPortletRoot()
				: null;
	}

	public String getThemeRoot() {
		return themeRoot;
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
		referer = refererUrl;
	}

	public boolean isDashboardAdminContext() {
		return isAdminContext;
	}

	/**
	 * 0. check permission key 1. check session 2. check dsn group 3. cache
	 * permission in session
	 */
	public boolean isBIDLimitedUser() {
		UserContextInterface uc = getUserContext();
		if (uc == null) {
			return false;
		}

		HttpSession session = null;
		String permissionKey = "limitedUserGroup";
		boolean isLimited = false;
		//
		// see if we have info in session
		//
		try {
			// Built before the session lookup so that the same key is used both to read the cached
			// answer and to write it back.
			permissionKey = makePermissionKey(uc.getName(),
					"limitedUserGroup");
			if (servletRequest != null) {
				session = servletRequest.getSession();
				if (session != null) {
					Boolean b = (Boolean) session.getAttribute(permissionKey);
					if (b != null) {
						return b.booleanValue();
					}
				}
			}

			isLimited = svcs.isUserMemberOfLimitedGroup(uc);
		} catch (Exception e) {
			logger.debug("Exception checking limited group: " + e.getMessage(), e);
			return true;
		}

		// populate session with info
		//
		if (session != null) {
			session.setAttribute(permissionKey, new Boolean(isLimited));
		}
		return isLimited;
	}

	/**
	 * The admin role check; an admin context always passes, no user context fails, and any
	 * exception from the role lookup leaves the answer false.
	 */
	public boolean isBIDAdminRole() {
		if (isAdminContext) {
			return true;
		}

		UserContextInterface uc = getUserContext();
		if (uc == null) {
			return false;
		}

		boolean isAdminRole = false;
		try {
			isAdminRole = uc.isInRole(svcs.getAdminRoleName());
		} catch (Exception ex) {
		}
		return isAdminRole;
	}

	/**
	 * Checks the configured admin group first directly and then through the nested-group search of
	 * isSASUSERSMember; an admin context passes at once and any exception counts as not a member.
	 */
	public boolean isBIDAdmin() {
		if (isAdminContext) {
			return true;
		}
		UserContextInterface uc = getUserContext();
		if (uc == null) {
			return false;
		}

		boolean isAdminGroup = false;
		try {
			String adminGroupName = svcs.getAdminGroupName();
			// The configured name with a space is rewritten to the space-free group name before
			// lookup, compared case-insensitively, so both spellings name the same group.
			if (adminGroupName.equalsIgnoreCase("SAS Administrators")) {
				adminGroupName = "SASAdministrators";
			}
			isAdminGroup = uc.isInGroup(adminGroupName);

			if (!isAdminGroup) {
				isAdminGroup = isSASUSERSMember(adminGroupName, uc);
			}

		} catch (Exception ex) {
		}

		return isAdminGroup;
	}

	/**
	 * Same flow as isBIDAdmin, applied to the configured user group name.
	 */
	public boolean isBIDUser() {
		if (isAdminContext) {
			return true;
		}
		UserContextInterface uc = getUserContext();
		if (uc == null) {
			return false;
		}

		boolean isUserGroup = false;
		try {
			String userGroupName = svcs.getUserGroupName();
			if (userGroupName.equalsIgnoreCase("SAS Administrators")) {
				userGroupName = "SASAdministrators";
			}
			isUserGroup = uc.isInGroup(userGroupName);

			if (!isUserGroup) {
				isUserGroup = isSASUSERSMember(userGroupName, uc);
			}

		} catch (Exception ex) {
		}
		return isUserGroup;
	}

	/**
	 * Same flow as isBIDAdmin, applied to the configured mobile admin group name.
	 */
	public boolean isBIDMobileAdmin() {
		if (isAdminContext) {
			return true;
		}
		UserContextInterface uc = getUserContext();
		if (uc == null) {
			return false;
		}

		boolean isMobileAdminGroup = false;
		try {
			String mobileAdminGroupName = svcs.getMobileAdminGroupName();
			if (mobileAdminGroupName.equalsIgnoreCase("SAS Administrators")) {
				mobileAdminGroupName = "SASAdministrators";
			}
			isMobileAdminGroup = uc.isInGroup(mobileAdminGroupName);
			if (!isMobileAdminGroup) {
				isMobileAdminGroup = isSASUSERSMember(mobileAdminGroupName, uc);
			}
		} catch (Exception e) {
		}
		return isMobileAdminGroup;
	}

	/**
	 * Search for the SASUSERS group and check if the user is a member of this
	 * group.
	 * 
	 * @param groupName
	 *            Restrict the search to one group.
	 * @param userContext
	 *            The current UserContextInterface.
	 * @return <code>true</code> if the group or one of the nested groups is the
	 *         SAS default user group.
	 */
	private boolean isSASUSERSMember(String groupName,
			UserContextInterface userContext) {
		try {
			// Check if user is a member of the default SASUsers group
			FilterComponent fc = new FilterComponent();
			// Only the first match of the name filter is examined, and only if it is an identity
			// group; any other result type or an empty list gives false.
			fc.setFilter("Name", 0, groupName);
			Filter f = new Filter();
			f.setFilterComponent(fc);
			f.setType("IdentityGroup");

			List<?> li = MetadataUtil.find(userContext, f);

			if (li != null && li.size() != 0 && li.get(0) instanceof OMRIdentityGroup) {
				OMRIdentityGroup grp = (OMRIdentityGroup) li.get(0);
				List<?> members = grp.getMembers();
				if (members != null) {
					Iterator<?> it = members.iterator();
					Object member;
					while (it.hasNext()) {
						member = it.next();
						// A member group with the default users name matches whatever the caller
						// is, so a configured group that nests that group grants membership to
						// every caller; other groups are searched recursively for the caller.
						if (member instanceof OMRIdentityGroup) {
							OMRIdentityGroup memberGroup = (OMRIdentityGroup) member;
							if ("SASUSERS".equalsIgnoreCase(memberGroup
									.getName())) {
								return true;
							} else {
								if (isSASUSERSMember(memberGroup,
										userContext.getPerson().getName())) {
									return true;
								}
							}
						} else if (member instanceof OMRPerson) {
							// People match on exact, case-sensitive name equality with the current
							// user context's person name.
							OMRPerson person = (OMRPerson) member;
							if (person.getName().equals(
									userContext.getPerson().getName())) {
								return true;
							}
						}
					}

				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Search for the SASUSERS group and check if the user is a member of this
	 * group.
	 * 
	 * @param grp
	 *            A potential member group of the SASUSERS group.
	 * @param userName
	 *            The current users name.
	 * @return <code>true</code> if the group or one of its member groups is the
	 *         SAS default user group.
	 */
	private boolean isSASUSERSMember(OMRIdentityGroup grp, String userName) {
		// Depth-first walk of the group's members with the same matching rules as the name-based
		// overload. The user name is passed in so it is read only once per search; any exception
		// ends the search as false.
		try {
			List<?> list = grp.getMembers();
			if (list != null) {
				Iterator<?> it = list.iterator();
				Object member;
				while (it.hasNext()) {
					member = it.next();
					if (member instanceof OMRIdentityGroup) {
						OMRIdentityGroup memberGroup = (OMRIdentityGroup) member;
						if ("SASUSERS".equalsIgnoreCase(memberGroup.getName())) {
							return true;
						} else {
							if (isSASUSERSMember(memberGroup, userName)) {
								return true;
							}
						}
					} else if (member instanceof OMRPerson) {
						OMRPerson person = (OMRPerson) member;
						if (person.getName().equals(userName)) {
							return true;
						}
					}
				}

			}

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 0. check permission cache 1. check session 2. check metdata permission
	 * 3. cache in session
	 */
	public boolean canUpdatePortlet() {
		UserContextInterface uci = getUserContext();
		String portletId = getPortletId();
		if (uci == null || portletId == null) {
			return uci != null;
		}
		
		String permissionKey = null;
		HttpSession session = null;

		// check session
		//
		permissionKey = makePermissionKey(portletId, "WriteMetadata");
		if (servletRequest != null) {
			session = servletRequest.getSession();
			if (session != null) {
				Boolean b = (Boolean) session.getAttribute(permissionKey);
				if (b != null)
					return b.booleanValue();
			}
		}

		// check metadata
		//
		boolean canUpdate = false;
		try {
			// If the metadata check throws, canUpdate stays false, and that false is still cached
			// for the rest of the session.
			canUpdate = svcs.canUpdatePortlet(uci, portletId);
			logger.debug("Portlet: " + portletId + " update allowed for userid: " + getUserId() 
					+ " : " + canUpdate);
		}
		catch (Exception e) {
		}
		// cache in session
		if (session != null) {
			session.setAttribute(permissionKey, new Boolean(canUpdate));
		}
		return canUpdate;
	}

	public boolean canManageDashboards() {
		return isBIDAdminRole();
	}

	public boolean canManageIndicators() {
		return isBIDAdminRole();
	}

	public String getOriginatingHost() {
		return portletRequestInfo != null ? portletRequestInfo
				.getOriginatingHost() : null;
	}

	public int getOriginatingPort() {
		return portletRequestInfo != null ? portletRequestInfo
				.getOriginatingPort() : -1;
	}

	public String getOriginatingWebContext() {
		return portletRequestInfo != null ? portletRequestInfo
				.getOriginatingWebContext() : null;
	}

	public String getPortalRoot() {
		if (portalRoot == null) {
			try {
				URL url = new URL(getProtocol(), getOriginatingHost(),
						getOriginatingPort(), getOriginatingWebContext());
				String retStr = url.toExternalForm();
				portalRoot = (retStr != null && !retStr.endsWith("/")) ? retStr
						+ "/" : retStr;
			} catch (MalformedURLException e) {
				logger.warn(e);
			}
		}

		return portalRoot;
	}

	public void setPortalRoot(String pr) {
		portalRoot = pr;
	}

	/**
	 * Obtains the user through getSessionContext, which may create the local session context;
	 * failures are logged and reported as null.
	 */
	public UserContextInterface getUserContext() {
		SessionContextInterface sess = getSessionContext();
		if (sess != null) {
			try {
				return sess.getUserContext();
			} catch (Exception ex) {
				logger.debug("Exception getting user ctx: " + ex.getMessage());
			}
		}
		return null;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Precedence is the explicit locale, then a locale stored in the HTTP session, then the
	 * request's own locale, and the default locale only when no request is set.
	 */
	public Locale getLocale() {
		// 1. if we have one set previous, return
		if (locale != null) {
			return locale;
		}
		// 2. if provided by portlet container
		if (servletRequest != null) {
			Locale loc = (Locale) servletRequest.getSession().getAttribute("sas.framework.Locale");
			if (loc != null) {
				// Copies the session locale onto the request so that code reading request
				// attributes sees the same locale.
				servletRequest.setAttribute("sas.framework.Locale", loc);
			} else {
				return servletRequest.getLocale();
			}
			return loc;
		}
		return DashboardUtil.DEFAULT_LOCALE;
	}

	public String getCharEncoding() {
		return charEncoding;
	}

	public String resolveParameter(String param) {
		if (servletRequest == null || param == null) {
			return null;
		}
		return servletRequest.getParameter(param);
	}

	public boolean hasMultipleValues(String param) {
		// not available
		return false;
	}

	public List<String> resolveParameters(String param) {
		// not available
		return null;
	}

	public boolean isAllValue(String param) {
		// not available
		return false;
	}

	/**
	 * Returns a new map on each call holding only the first value of each parameter; with no
	 * request it returns null, not an empty map.
	 */
	public Map<String, String> getParameterMap() {
		if (servletRequest == null) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();

		Enumeration<String> names = servletRequest.getParameterNames();
		while (names.hasMoreElements()) {			
			String name = names.nextElement();				
			map.put(name, servletRequest.getParameter(name));
		}

		return map;
	}

	/**
	 * Resolves the parameter through its source lookup name; a null parameter or a missing request
	 * gives null.
	 */
	public String resolveParameter(DashboardParam dboardParam) {
		if (dboardParam == null) {
			return null;
		}

		return resolveParameter(dboardParam.getSourceLookup());
	}

	protected void setThemeRootProp(String themeRoot) {
		this.themeRoot = themeRoot;
	}

	protected void setDashboardRootProp(String dashboardRoot) {
		this.dashboardRoot = dashboardRoot;
	}

	protected void setHttpServletRequest(HttpServletRequest request) {
		servletRequest = request;
	}

	protected void setIsDashboardAdminContext(boolean isAdminContext) {
		this.isAdminContext = isAdminContext;
	}

	public String getSaspfsRootSessionId() {
		return portletRequestInfo != null ? portletRequestInfo
				.getSaspfsRootSessionId() : null;
	}

	public String getSaspfsSessionId() {
		return portletRequestInfo != null ? portletRequestInfo
				.getSaspfsSessionId() : null;
	}

	public String getBipSessionId() {
		return portletRequestInfo != null ? portletRequestInfo
				.getBipSessionId() : null;
	}

	public String getProtocol() {
		return portletRequestInfo != null ? portletRequestInfo.getProtocol()
				: null;
	}

	protected void setUser(String user) {
		this.user = user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSharedSessionContext(SessionContextInterface sharedSession) {
		this.sharedSession = sharedSession;
	}

	public SessionContextInterface getSharedSessionContext() {
		return sharedSession;
	}

	/**
	 * Created on first use by the services from the shared session context and the current
	 * request, then reused; set the shared context and request first so creation uses them.
	 */
	public SessionContextInterface getSessionContext() {
		if (localSessionCtx == null) {
			SessionContextInterface sharedSessionCtx = getSharedSessionContext();
			localSessionCtx = svcs.getLocalSession(sharedSessionCtx,
					servletRequest);
		}
		return localSessionCtx;
	}

	/**
	 * Requires a shared session context to have been set; there is no fallback to the local one.
	 */
	public String getSharedEntityKey() throws RemoteException {
		return getSharedSessionContext().getEntityKey();
	}
	
	private boolean isParamValid(String name) {
		return isParamValid(name, null, null, null);
	}
	
	private boolean isParamValid(String name, String dashboardId,
			String indicatorId, String modelId) {
		if (name == null) {
			return false;
		}

		if (!name.startsWith("_df")) {
			return true;
		}

		return true;
	}

	private String fixParamName(String name) {
		if (name == null) {
			return name;
		}

		if (!name.startsWith("_df")) {
			return name;
		}

		int lastDotPos = name.lastIndexOf(".");
		if (lastDotPos == -1) {
			return name;
		}

		// Safety check to ensure ending doesn't end with a '.'
		if (lastDotPos >= name.length() - 1) {
			return name;
		}

		// Return the name with the _df... section stripped out
		return name.substring(lastDotPos + 1, name.length());
	}

	public Theme getTheme() {
		return userTheme;
	}

	protected void setTheme(Theme theme) {
		userTheme = theme;
	}

	private void makeOrgHostURL() {
		try {
			orgHostURL = new URL(getProtocol(), getOriginatingHost(),
					getOriginatingPort(), "/");
			logger.debug("setting originating host URL to: "
					+ orgHostURL.toExternalForm());
		} catch (MalformedURLException e) {
			logger.warn(e);
		}
	}

	/**
	 * Replacing existing info is only logged. Values already copied from the old info, such as the
	 * user id, are kept.
	 */
	protected void setPortletRequestInfo(PortletRequestInfo info) {

		if (portletRequestInfo != null && info != null) {
			logger.debug("PortletRequestInfo: "
					+ portletRequestInfo.getPortletId()
					+ " overwritten with: " + info.getPortletId());
		}

		portletRequestInfo = info;
	}

	/**
	 * Unlike getCachedPermission, this creates the HTTP session if none exists, so a cached
	 * permission is never dropped for lack of a session while a request is set.
	 */
	public void cachePermission(String permissionKey, boolean b) {
	
		try {
			if (servletRequest != null) {
				HttpSession session = servletRequest.getSession(true);
				session.setAttribute(permissionKey, new Boolean(b));
			}
 		} catch (Exception e) {
			logger.debug("Exception caching permission: " + e.getMessage(), e);
		} 
	}
	
	/**
	 * Returns null when the permission has not been cached, or when no request is set, so callers
	 * can tell unknown apart from false.
	 */
	public Boolean getCachedPermission(String permissionKey) {
		Boolean b = null;
		try {
			if (servletRequest != null) {
				HttpSession session = servletRequest.getSession();
				if (session != null) {
					b = (Boolean) session.getAttribute(permissionKey);
				}
			}
		} catch (Exception e) {
			logger.debug("Exception caching permission: " + e.getMessage(), e);
		}
		return b;
	}
	
	/**
	 * Example: mdId P1 and permission WriteMetadata give _permission_P1_WriteMetadata; a null mdId
	 * gives a null key.
	 */
	private String makePermissionKey(String mdId, String permission) {
		if (mdId == null) {
			return null;
		}
		
		String key = "_permission_";
		key += mdId;
		key += "_" + permission;
		return key;
	}

	/**
	 * Takes a named lock on the given session context and keeps the returned token for
	 * unlockResorces; a failure is logged and leaves any earlier token in place.
	 */
	public void lockResources(SessionContextInterface sessionCtx) {
		if(sessionCtx != null) {
			try {
				localSessionCtxLock = sessionCtx.lock("com.ralnoro.bi.dashboard.DashboardContext");
			} catch (Exception e) {
				logger.debug("Exception locking resources: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Does nothing unless a token is held; the token is cleared only after the unlock succeeds, so
	 * a failed unlock can be retried.
	 */
	public void unlockResorces(SessionContextInterface sessionCtx) {
		if(sessionCtx != null && localSessionCtxLock != null) {
			try {
				sessionCtx.unlock(localSessionCtxLock);
				localSessionCtxLock = null;
			} catch (Exception e) {
				logger.debug("Exception unlocking resources with lock: " + localSessionCtxLock + 
						": " + e.getMessage(), e);
			}
		}
		
	}

	public String getJsr168ReturnUrl() {
		return jsr168ReturnUrl;
	}

	public void setJsr168ReturnUrl(String jsr168ReturnUrl) {
		this.jsr168ReturnUrl = jsr168ReturnUrl;
	}

	/**
	 * Prefers the shared session's key, then the already created local context's key, without
	 * creating one. Failures leave the key null, so later calls try again.
	 */
	public String getSessionContextKey() {
		if (sessionKey == null) {
			if (sharedSession != null) {
				try {
					sessionKey = sharedSession.getEntityKey();
				} catch (Exception e) {
				}
			} else if (localSessionCtx != null) {
				try {
					sessionKey = localSessionCtx.getEntityKey();
				} catch (Exception e) {
				} 
			}
		}
		return sessionKey;
	}
	
	/**
	 * Writes the timestamp into the timestamp property of the global file, creating the property
	 * if absent, and mirrors it into the request attribute read by getGlobalTimestamp. It runs
	 * only after getGlobalTimestamp has resolved the static key; every failure is ignored.
	 */
	public void setGlobalTimestamp(long timestamp) {
		if (globalTimestampKey == null) {
			return;
		}
		try {
			DashboardServices ds = (DashboardServices) SpringApplicationContext.getBean("dashboardServices");
			UserContextInterface trustedUC = ds.getTrustedUser();		
			RepositoryInterface repository =  trustedUC.getRepository(AppConfig.getInstance().getRepository());
			MetadataInterface metadata = repository.fetch(globalTimestampKey + "/File");
			if (metadata != null) {
				List<PropertyInterface> props = metadata.getObjectProperties();
				boolean gotValueProperty = false;
				if (props != null && props.size() > 0) {
					for (PropertyInterface prop : props) {
						String pname = prop.getName();
						if (pname != null && "timestamp".equalsIgnoreCase(pname)) {
								gotValueProperty = true;	
								prop.setValue(String.valueOf(timestamp));
								prop.update();
								if (servletRequest != null) {
									servletRequest.setAttribute("GlobalTimestamp", new Long(timestamp));
								}
								break;
						}
					}
				}
				if (!gotValueProperty) {
					metadata.addObjectProperty("timestamp", 
							"timestamp", String.valueOf(timestamp),
							"String");
					metadata.update();
					if (servletRequest != null) {
						servletRequest.setAttribute("GlobalTimestamp", new Long(timestamp));
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * A value already placed on the request is returned first. Otherwise the file key is resolved
	 * once per JVM and the timestamp property is read, or created as 0. -1 is returned only when
	 * the repository could not be reached after the key was known.
	 */
	public long getGlobalTimestamp() {
		if (servletRequest != null) {   
			Object o = servletRequest.getAttribute("GlobalTimestamp");
			if (o != null && o instanceof Long) {
				return ((Long)o).longValue();
			}
		}
		
		long globalTimestamp = -1;
		DashboardServices ds = null;
		UserContextInterface trustedUC = null;
		AppConfig appConfig = null;
		RepositoryInterface repository = null;
		MetadataInterface metadata = null;
		
		try {
			ds = (DashboardServices) SpringApplicationContext.getBean("dashboardServices");
			trustedUC = ds.getTrustedUser();		
			appConfig = AppConfig.getInstance();			
			repository =  trustedUC.getRepository(appConfig.getRepository());
		}
		catch (Exception e) {
		}
		
		//
		// get the global timestamp file entity key
		//
		if (globalTimestampKey == null) {
			//
			// double check the global timestamp key
			//
			synchronized (logger) {
				if (appConfig != null) {
					String systemFolder = appConfig.getConfigSystemFolder();
					String globalTSPath = null;
					if (systemFolder != null && systemFolder.length() > 0) {
						systemFolder =  DashboardUtil.getRootFolders(systemFolder, 
								"report");
						// A leading slash is dropped before the search order is computed, and the
						// first search-order entry is used as the folder.
						if (systemFolder.charAt(0) == '/') {
							systemFolder = systemFolder.substring(1);
						}

						List<String> systemFolderList = DashboardUtil.getSearchOrder(systemFolder);			
						// Get the fully qualified SystemFolder path depending on the RootFolder setting.
						systemFolder = (systemFolderList == null || systemFolderList.size()  <= 0)
								? null : systemFolderList.get(0);
						if(systemFolder != null) {
							// Example: metaserver M and folder Products/BI/ give a file path
							// ending /M/Products/BI/GlobalTimestamp.bid(File) and a folder path
							// ending /M/Products/BI(Folder); without the trailing slash, the code
							// inserts one between the folder and the file name.
							if (systemFolder.endsWith("/")) {
								globalTSPath = 
									"SBIP://" + appConfig.getMetaserver() + "/" +
									systemFolder + "GlobalTimestamp.bid" + "(File)";
								systemFolder =
									"SBIP://" + appConfig.getMetaserver() + "/" +
									systemFolder.substring(0, systemFolder.length() - 1) + "(Folder)";								
							}
							else {
								globalTSPath = 
									"SBIP://" + appConfig.getMetaserver() + "/" +
									systemFolder + "/" + "GlobalTimestamp.bid" + "(File)";
								systemFolder =
									"SBIP://" + appConfig.getMetaserver() + "/" +
									systemFolder + "(Folder)";								
							}
						}
					}
					
					if (globalTSPath != null) {
						try {
							metadata = repository.getObjectByPath(new PathUrl(globalTSPath));
							// A missing file is created in the system folder and saved, so later
							// calls find it by path.
							if (metadata == null) {
								FolderInterface fldMetadata = (FolderInterface) repository.getObjectByPath(new PathUrl(systemFolder));
								if (fldMetadata != null) {
									metadata = fldMetadata.addNewItem("GlobalTimestamp.bid",
											"File");   
									fldMetadata.addItem(metadata);
									metadata.update();
									fldMetadata.update();
								}
							}
							
							String entityKey = metadata.getEntityKey();
							// Keeps only the text after the last id= in the entity key; for a key
							// ending in id=XYZ the stored key is XYZ, which is later fetched as
							// XYZ/File.
							globalTimestampKey = entityKey.substring(entityKey.lastIndexOf("id=") + 3);	
						}
						catch (Exception e) {
						}
					}
					
					// When no key could be found, the timestamp is fixed at 0 for this request and
					// the repository read below is skipped.
					if (globalTimestampKey == null) {
						globalTimestamp = 0;
						if (servletRequest != null) {
							servletRequest.setAttribute("GlobalTimestamp", new Long(0));
						}
 					}
				}
			}
		}

		// Starts from 0 so that a missing file or a failed read gives 0 rather than -1.
		if (globalTimestamp == -1 && repository != null) {
			globalTimestamp = 0;
			
			if (metadata == null) {
				try {
					metadata = repository.fetch(globalTimestampKey + "/File");	
				}
				catch (Exception e) {
				}
			}
 			if (metadata != null) {
 				try {
 					List<PropertyInterface> props = metadata.getObjectProperties();
 					
 					PropertyInterface prop = null;
 					if (props != null && props.size() > 0) {
 						for (PropertyInterface p : props) {
 							String pname = p.getName();
 							if (pname != null && "timestamp".equalsIgnoreCase(pname)) {
								prop = p;
								break;
 							}
 						}
 					}
 					
 					String value = null;
 					//
 					// Set it to initial value if needed
 					//
					if (prop == null) {
						// A missing property is created with the value 0 and saved, so later reads
						// and setGlobalTimestamp find it.
						value = "0";
						metadata.addObjectProperty("timestamp", 
								"timestamp", value,
								"String");
						metadata.update();
					}
					else {
						value = prop.getValue();
					}
					if (value != null && value.length() > 0) {
						// A value that does not parse as a long throws inside the try and leaves
						// the result at 0.
						globalTimestamp = Long.parseLong(value);
					}
 				}
 				catch (Exception e) {
 				}
 			}
 			// Cached on the request so later calls in the same request skip the repository.
 			if (servletRequest != null) {
				servletRequest.setAttribute("GlobalTimestamp", new Long(globalTimestamp));
			}			
		}
		return globalTimestamp;
	}

	/**
	 * Requires a request to be set; the runtime definition is read from the HTTP session under a
	 * fixed attribute name.
	 */
	public RuntimeDefinition getRuntimeDefinition() {
		return (RuntimeDefinition) servletRequest.getSession().getAttribute(
				"runtime_definition");
	}
}
