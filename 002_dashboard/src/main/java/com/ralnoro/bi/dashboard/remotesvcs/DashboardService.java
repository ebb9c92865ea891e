/*
 * Serves the web-service calls of a mobile dashboard client: session setup, configuration,
 * resources, themes, dashboards, indicators, comments, staleness checks and logoff. Each public
 * method finds the current HTTP request through the Axis2 message context or the user's
 * DashboardContext, works on that request's session, and delegates to singleton managers that are
 * fetched lazily. setInitMobileParams must run first in a session, since it caches the
 * authorization flag and stores the device type, screen size and RuntimeDefinition as session
 * attributes; the theme, dashboard and comment calls read them back later. Failures are logged,
 * and checked throwables are wrapped in RuntimeException before they reach the service layer.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.audit.LogonAuditManager;
import com.ralnoro.bi.dashboard.audit.LogonRecord;
import com.ralnoro.bi.dashboard.comment.CommentGroup;
import com.ralnoro.bi.dashboard.comment.CommentManager;
import com.ralnoro.bi.dashboard.common.BaseDashboardConfig;
import com.ralnoro.bi.dashboard.common.BlacklistHelper;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardEntityRequestRef;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.MobileTheme;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.BasicImageIndicator;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorDTO;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.param.MapParamResolver;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.bi.dashboard.timestamp.TimestampManager;
import com.ralnoro.bi.dashboard.timestamp.Timestamped;
import com.ralnoro.svcs.comments.manager.CommentServiceFacade;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.codec.binary.Base64;

/**
 * Holds lazily cached manager references and two user-agent flags as instance state, so calls that
 * share one instance also share these fields.
 */
public class DashboardService {
	
	private static Logger logger = Logger.getLogger(DashboardService.class);
	
	/**
	 * The manager fields stay null until their private getter first runs; code should go through
	 * the getters rather than read these fields directly.
	 */
	private AppConfig appConfig;
	
	private LogonAuditManager logonAuditManager;
	
	private CommentManager commentManager;
	
	private TimestampManager timestampManager;
	
	private RuntimeManager runtimeManager; 
	
	private DashboardManager dashboardManager;
	
	private IndicatorManager indicatorManager;
	
	/**
	 * Set by checkUserAgent and read right afterwards by getApplicationTheme to pick the theme
	 * folder and the resolution rules.
	 */
	boolean useragent_IPHONE = false;
	boolean useragent_BB = false;
	boolean useragent_WINMO = false;
	
	/**
	 * Pixel limits for Windows Mobile themes: below 480 in both dimensions is not large, and below
	 * 320 in both is small.
	 */
	private final int WINMO_MAX_SMALL_RES_WIDTH = 240;
	private final int WINMO_MAX_SMALL_RES_HEIGHT = 240;
	private final int WINMO_MAX_MEDIUM_RES_WIDTH = 320;
	private final int WINMO_MAX_MEDIUM_RES_HEIGHT = 320;
	private final int WINMO_MAX_LARGE_RES_WIDTH = 480;
	private final int WINMO_MAX_LARGE_RES_HEIGHT = 480;
	/**
	 * Session attribute names; setMobileSessionParams writes these keys and the other service
	 * methods read them back.
	 */
	private final String OS_VERSION = "os_version";
	private final String LOCALE = "locale";
	private final String DEVICE_TYPE = "device_type";
	private final String RUNTIME_DEFINITION = "runtime_definition";
	private final String DEVICE_MODEL = "device_model";
	private final String MOBILE_APP_VERSION = "mobile_app_version";
	private final String DEVICE_RESOLUTION_WIDTH = "device_resolution_width";
	private final String DEVICE_RESOLUTION_HEIGHT = "device_resolution_height";
	private final String DEVICE_CAREER = "device_career";
	/**
	 * Session key for the cached Boolean result of the role check, so the check runs once per
	 * session.
	 */
	private final String ISAUTHDASHBOARDUSER = "bidashboard.auth.user";
	/**
	 * A theme request in the form settings_themes_<color>.txt is reduced to its color, which
	 * becomes a folder under THEME_PATH.
	 */
	private final String THEME_START_TOK = "settings_themes_";
	private final String THEME_END_TOK = ".txt";
	private final String THEME_WINDOWS_MOBILE = "winmo";
	private final String THEME_BLACKBERRY = "bb";
	private final String THEME_RES_SMALL = "smallres";	
	private final String THEME_RES_MED = "mediumres";
	private final String THEME_RES_LARGE = "largeres";
	private final String THEME_PATH = "/themes";
	private final String THEME_FILE = "bid_mobile_application_themes.xml";
	private final String THEME_DEFAULT = "blue";
	/**
	 * Locale requests in the form settings_locale_ll[_CC].txt are split on these tokens;
	 * LOCALE_LOCATION is the base name of the bundle that gets loaded.
	 */
	private final String LOCALE_START_TOK = "settings_locale_";
	private final String LOCALE_END_TOK = ".txt";
	private final String LOCALE_LOCATION = "com/ralnoro/bi/dashboard/m18n/AppResources";
	/**
	 * Status strings returned to the client by setInitMobileParams.
	 */
	private static final String DEVICE_COMPROMISED = "DEVICE_COMPROMISED";
	private static final String UNAUTHORIZED_USER = "UNAUTHORIZED_USER";
	private static final String SESSION_OK_UPDATE_NEEDED = "SESSION_OK_UPDATE_NEEDED";
	private static final String SESSION_OK_UPDATE_AVAILABLE = "SESSION_OK_UPDATE_AVAILABLE";
	private static final String SESSION_OK_VERSION_OK = "SESSION_OK_VERSION_OK";
	private static final String SESSION_CREATION_FAILED = "SESSION_CREATION_FAILED";	
	/**
	 * Created on first use by getFacade and reused for every later comment-tree lookup.
	 */
	private CommentServiceFacade facade;
	
	/**
	 * Dotted version number split into major, minor and sub parts, each defaulting to 0 when the
	 * string has fewer parts.
	 */
	class ClientVersion{
		int Maj = 0;
		int Min = 0;
		int Sub = 0;
		
		ClientVersion() {}
		
		ClientVersion(String ver) {
			getVersion(ver);			
		}

		void getVersion(String ver) {
			String[] tok = ver.split("[.]");

			if (tok.length >= 1)
				Maj = Integer.parseInt(tok[0]);
			if (tok.length >= 2)
				Min = Integer.parseInt(tok[1]);
			if (tok.length >= 3)
				Sub = Integer.parseInt(tok[2]);
		}
		
		/**
		 * Compares only major and minor, so 2.1.0 and 2.1.7 count as supported against each other.
		 */
		boolean isSupported(ClientVersion cv) {
			if (Maj == cv.Maj
					&& Min == cv.Min)
				return true;
			
			return false;
		}
		
		boolean isEqual(ClientVersion cv) {
			if (Maj == cv.Maj
					&& Min == cv.Min
					&& Sub == cv.Sub)
				return true;
			return false;			
		}
		
		/**
		 * Lexicographic comparison of major, then minor, then sub; for example 2.1.3 against 2.2.0
		 * gives true at the minor step. Equal versions give false.
		 */
		boolean isOlder(ClientVersion cv) {
			if (Maj < cv.Maj)
				return true;
			
			if (Maj == cv.Maj)
			{
				if (Min < cv.Min)
					return true;

				if (Min == cv.Min)
				{
					if (Sub < cv.Sub)
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Mirror of isOlder: true only when this version is strictly greater, so equal versions
		 * give false.
		 */
		boolean isNewer(ClientVersion cv) {
			if (Maj > cv.Maj)
				return true;
			
			if (Maj == cv.Maj)
			{
				if (Min > cv.Min)
					return true;
				
				if (Min == cv.Min)
				{
					if (Sub > cv.Sub)
						return true;
				}				
			}
			return false;			
		}			
	}	
	
	/**
	 * 
	 * @return AppConfig instance
	 */
	private AppConfig getAppConfig() {
		// Lazy getters: each singleton is fetched once and kept in its field.
		if (appConfig == null) {
			appConfig = AppConfig.getInstance();
		}
		return appConfig;
	}
	
	/**
	 * 
	 * @return LogonAuditManager instance
	 */
	private LogonAuditManager getLogonAuditManager() {
		if (logonAuditManager == null) {
			logonAuditManager = LogonAuditManager.getInstance();
		}
		return logonAuditManager;
	}
	/**
	 * 
	 * @return CommentManager instance
	 */
	private CommentManager getCommentManager() {
		if (commentManager == null) {
			commentManager = CommentManager.getInstance();
		}
		return commentManager;
	}

	/**
	 * 
	 * @return TimestampManager instance
	 */
	private TimestampManager getTimestampManager() {
		if (timestampManager == null) {
			timestampManager = TimestampManager.getInstance();
		}
		return timestampManager;
	}
	
	/**
	 * 
	 * @return RuntimeManager instance
	 */
	private RuntimeManager getRuntimeManager() {
		if (runtimeManager == null) {
			runtimeManager = RuntimeManager.getInstance();
		}
		return runtimeManager;
	}	
	
	/**
	 * 
	 * @return DashboardManager instance
	 */
	private DashboardManager getDashboardManager() {
		if (dashboardManager == null) {
			dashboardManager = DashboardManager.getInstance();
		}
		return dashboardManager;
	}
	
	/**
	 * 
	 * @return IndicatorManager instance
	 */
	private IndicatorManager getIndicatorManager() {
		if (indicatorManager == null) {
			indicatorManager = IndicatorManager.getInstance();
		}
		return indicatorManager;
	}
	
	/**
	 * Possible results are UNAUTHORIZED_USER, DEVICE_COMPROMISED or SESSION_OK_VERSION_OK. Any
	 * throwable is logged and rethrown wrapped in a RuntimeException.
	 */
	public String setInitMobileParams(MobileParametersObject mobileParms) {
		try {	
			// Get the current message context
			MessageContext context = MessageContext.getCurrentMessageContext();
			// Locate the req object
			HttpServletRequest req = (HttpServletRequest) context
					.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			String useragent = req.getHeader("User-Agent");
			if (logger.isDebugEnabled())
				logger.debug("UserAgent-" + useragent);
			
			// A missing or empty device id is recorded as "n/a" in the audit record and in the
			// blacklist lookup.
			String deviceId = mobileParms.getDeviceID();			
			if (deviceId == null || deviceId.equals(""))
			{
				deviceId = "n/a";
			}			
			DashboardContext ctx = DashboardUtil.getUserDashboardContextForService();
			Boolean isAuthDashboardUser = (Boolean) req.getSession().getAttribute(ISAUTHDASHBOARDUSER);		
			// Authorization is checked once per session and cached
			if (isAuthDashboardUser == null)
			{
				// A user counts as authorized when any one of the three role checks passes; the
				// result goes into the session, so a later role change only takes effect in a new
				// session.
				isAuthDashboardUser = new Boolean (ctx.isBIDUser() || ctx.isBIDAdminRole() || ctx.isBIDAdmin());
				req.getSession().setAttribute(ISAUTHDASHBOARDUSER, isAuthDashboardUser);
				if (!isAuthDashboardUser) {				
					if (logger.isInfoEnabled()) {
						String userid = ctx.getUserId();
						String notAuthorizedtxt = RB.getString("unauthorized.user.error.txt");			
						logger.info("Userid: " + userid + " " + notAuthorizedtxt);	
					}
				}
			}
			if (!isAuthDashboardUser) {
				return UNAUTHORIZED_USER;
			}
			// The logon is audited before the blacklist check, so attempts from blacklisted
			// devices are still recorded.
			getLogonAuditManager().addLogonRecord(new LogonRecord(System.currentTimeMillis(), ctx.getUserId(), mobileParms.getDeviceType(),
					mobileParms.getDeviceModel(), deviceId, mobileParms.getMobileAppVersion(), mobileParms.getMobileOSVersion()));
			if (BlacklistHelper.isDeviceBlacklisted(deviceId)) {
				return DEVICE_COMPROMISED;
			}
			if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN setInitMobileParams().");
			// Refreshes the shared user-agent flags from this request's User-Agent header.
			checkUserAgent();			
			String sLocale = mobileParms.getLocale();			
			Locale mobileLocale = DashboardUtil.getLocaleFromString(sLocale);
			if (mobileLocale == null) {
				mobileLocale = DashboardUtil.DEFAULT_LOCALE;
			}
			// The context gets the locale of the bundle that was returned, which can be a fallback
			// rather than the exact requested locale, so later text matches the resources that are
			// available.
			ResourceBundle resBundle = com.ralnoro.bi.dashboard.m18n.RB.getResources(mobileLocale);
			if (ctx == null) {
				ctx = DashboardUtil.getUserDashboardContextForService();
			}
			ctx.setLocale(resBundle.getLocale());	
			if (logger.isDebugEnabled()) {
				logger.debug("SetinitMobileParams passed in locale:" + sLocale + " used locale:" + ctx.getLocale());				
			}
			// Stores the device details in the session; the dashboard, theme and comment calls
			// rely on these attributes.
			setMobileSessionParams(mobileParms);
			return SESSION_OK_VERSION_OK; 
		}		
		catch (Throwable th) {
				logger.error(th.getMessage(), th);
				throw new RuntimeException(th);
		}
	}

	/**
	 * Copies the device parameters into session attributes. The RuntimeDefinition is stored only
	 * when a device type is given, and getDashboard, getNumberOfComments and retrieveComments
	 * dereference it.
	 */
	private void setMobileSessionParams(MobileParametersObject mobileParms) {
		// Get the current message context
		MessageContext context = MessageContext.getCurrentMessageContext();
		// Locate the req object
		HttpServletRequest req = (HttpServletRequest) context
				.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		String useragent = req.getHeader("User-Agent");
		if (logger.isDebugEnabled())
			logger.debug("UserAgent-" + useragent);
		if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN setInitMobileParams().");
		req.getSession().setAttribute(OS_VERSION, mobileParms.getMobileOSVersion());
		req.getSession().setAttribute("sas.framework.Locale", mobileParms.getLocale());
		req.getSession().setAttribute(DEVICE_TYPE, mobileParms.getDeviceType());
		if (mobileParms.getDeviceType() != null ){
			String runtime = "flex";			

			DashboardContext ctx = DashboardUtil.getUserDashboardContextForService();
			// Looks up the runtime at the fixed "flex" location first and falls back to the
			// manager's lookup with a null location when that gives nothing.
			RuntimeDefinition runtimeDef = getRuntimeManager().getRuntime(ctx,
					ObjectLocation.fromPath(runtime));	
			if (runtimeDef == null) {
				runtimeDef = getRuntimeManager().getRuntime(ctx, null);	
			}
			req.getSession().setAttribute(RUNTIME_DEFINITION, runtimeDef);
				
		}
		req.getSession().setAttribute(DEVICE_MODEL, mobileParms.getDeviceModel());		
		req.getSession().setAttribute(MOBILE_APP_VERSION, mobileParms.getMobileAppVersion());
		req.getSession().setAttribute(DEVICE_RESOLUTION_WIDTH, mobileParms.getDeviceResolutionWidth());
		req.getSession().setAttribute(DEVICE_RESOLUTION_HEIGHT, mobileParms.getDeviceResolutionHeight());		
		req.getSession().setAttribute(DEVICE_CAREER, mobileParms.getDeviceCareer());
	}
	
	/**
	 * @param runtime
	 *            - runtime type; when empty, the device type stored in the session is used
	 * @return Returns the current mobile version, or an empty string if none is configured
	 */
	public String getUpdatableVersion(String runtime) {	
		// The runtime key is lowercased before lookup, and null is treated as empty.
		runtime = (runtime == null) ? "" : runtime.toLowerCase();
		String version = null;
		try {
			if (runtime.equals(""))
			{
				MessageContext context = MessageContext.getCurrentMessageContext();
				// Locate the req object
				HttpServletRequest req = (HttpServletRequest) context
				.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
				// With no runtime given, the device type saved by setMobileSessionParams is used
				// as stored, without lowercasing.
				runtime = (String) req.getSession().getAttribute(DEVICE_TYPE);;				
			}			
			version = getAppConfig().getMobileCurrentVersion(runtime);
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		// A version that is not configured comes back as an empty string, never null.
		if (version == null) {
			return "";
		}
		return version;
	}
	
	/**
	 * @param runtime
	 *            - runtime type used to look up the mobile application properties
	 * @return Returns system configuration property values as a Base64 encoded string
	 */
	public String getSystemConfigProperties(String runtime) {	
		// The payload is the update URL as a key=value line followed by the runtime's mobile
		// application properties, all sent Base64-encoded.
		runtime = (runtime == null) ? "" : runtime.toLowerCase();
		String szSystemConfigProps = null;
		try {

			String szUpdateURL = getAppConfig().getMobileUpdateURL();
			szSystemConfigProps = "MOB_BI_APP_UPDATE_URL=" + szUpdateURL + "\n";

			szSystemConfigProps = szSystemConfigProps
				+ getAppConfig().getMobileApplicationProperties(runtime);

			// getBytes uses the platform default charset; encodeBase64Chunked breaks the encoded
			// output into lines of 76 characters separated by CRLF.
			byte[] bytes = szSystemConfigProps.getBytes();
			szSystemConfigProps = WebServicesUtils.toString(Base64
					.encodeBase64Chunked(bytes));
			if (logger.isInfoEnabled()) logger.info(runtime + "-BEGIN-END getSystemConfigProperties().");
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		return szSystemConfigProps;
	}

	/**
	 * @param runtime
	 *            - runtime type used to look up the mobile application settings
	 * @return Returns configuration property values as a Base64 encoded string
	 */
	public String getApplicationSettings(String runtime) {
		// Returns the runtime's mobile application settings Base64-encoded in chunks; null
		// settings would throw at getBytes and come back wrapped in a RuntimeException.
		runtime = (runtime == null) ? "" : runtime.toLowerCase();
		String szApplicationSettings = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("Runtime-" + runtime);

			if (logger.isInfoEnabled()) logger.info(runtime + "-BEGIN getApplicationSettings().");
			szApplicationSettings = getAppConfig().getMobileApplicationSettings(runtime);

			byte[] bytes = szApplicationSettings.getBytes();
			szApplicationSettings = WebServicesUtils.toString(Base64
					.encodeBase64Chunked(bytes));
			if (logger.isInfoEnabled()) logger.info(runtime + "-END getApplicationSettings().");
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		return szApplicationSettings;
	}

	/**
	 * @param szLocale
	 *            - either a locale string such as "en" or "en_US", or a string in the form of settings_locale_ll[_CC].txt, where ll is a two letter language code and CC is a two letter country code.
	 * @return Returns application resources based on locale
	 */
	public String getApplicationResources(String szLocale) {
		// A null szLocale throws at length() and is rethrown as a RuntimeException.
		ResourceBundle messages;
		String resourceContent = null;
		try {
			// Get the current message context
			MessageContext context = MessageContext.getCurrentMessageContext();
			// Locate the req object
			HttpServletRequest req = (HttpServletRequest) context
					.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			String useragent = req.getHeader("User-Agent");			
			if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN getApplicationResources() - " + szLocale);	
			// Strings of length 2 or 5 are read as locale codes such as "fr" or "fr_CA"; when
			// parsing fails the default locale is used.
			if (szLocale.length() == 2 || szLocale.length() == 5) {
                Locale currentLocale = DashboardUtil.getLocaleFromString(szLocale);
    			if (currentLocale == null) {
    				currentLocale = DashboardUtil.DEFAULT_LOCALE;
    			}
    	    	messages = ResourceBundle.getBundle(LOCALE_LOCATION,
    	    			 currentLocale);
    		} else {
            // assume settings file name like string (settings_locale_ll_CC.txt)
	            String language = "en";
	            String country = "US";
				if (szLocale.startsWith(LOCALE_START_TOK) && szLocale.endsWith(LOCALE_END_TOK)) {
					// For example "settings_locale_fr_CA.txt" splits into "settings_locale_fr_CA"
					// and "txt", leaving "fr_CA" after the prefix, so language is fr and country
					// is CA; "settings_locale_de.txt" gives language de with no country.
					String [] token1 = szLocale.split("[.]");
					if (token1.length == 2) {
						String lang_country = token1[0].substring(LOCALE_START_TOK.length());
						String [] token2 = lang_country.split("[_]");
						if (token2.length == 1) {
							language = token2[0];
							country = null;
						}
						else if (token2.length == 2) {
							language = token2[0];
							country = token2[1];						
						}						
					}					
				}
				// A language alone loads the bundle for that language.
				if (country == null) {
					Locale currentLocale = new Locale(language);
	    			messages = ResourceBundle.getBundle(LOCALE_LOCATION, 
	    					currentLocale);
				}
	    		else if (country.equals("US") && language.equals("en")) {
	    			messages = ResourceBundle.getBundle(LOCALE_LOCATION);
	    		}
	    		else {
	            Locale currentLocale = new Locale(language, country);
    	    	messages = ResourceBundle.getBundle(LOCALE_LOCATION,
    	    			 currentLocale);
	    		}
			}
			// Flattens the bundle into key=value lines for the client.
			resourceContent = convertResourceBundleToString(messages);
			if (logger.isInfoEnabled()) logger.info(useragent + "-END getApplicationResources().");
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		// Always returns a string, empty when nothing was produced.
		if (resourceContent == null) {
			resourceContent = "";
		}		
		return resourceContent;
	}
	
	/**
	 * Returns a key/value list in a string
	 */
	private String convertResourceBundleToString(ResourceBundle resource) {
		
		// Builds one key=value line per key, including keys inherited from parent bundles, joined
		// with the platform line separator; an empty bundle gives "".
		String key = "";
		String value = "";
		String szResource = "";
		Enumeration keys = resource.getKeys();
		String newline = System.getProperty("line.separator");
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			szResource+=key;
			szResource+="=";
			value  = resource.getString(key);
			szResource+=value;
			szResource+=newline;
		}

		return szResource;
	}	
	
	/**
	 * @param szTheme
	 *            theme requested
	 * @return Returns theme based on device resolution, OS of the device, and color theme requested 
	 */
	public String getApplicationTheme(String szTheme) {

		String szDeviceWidth;
		String szDeviceHeight;		
		String szMobileTheme = null;
		String szFileStr = null;
		try {
			// Get the current message context
			MessageContext context = MessageContext.getCurrentMessageContext();
			// Locate the req object
			HttpServletRequest req = (HttpServletRequest) context
					.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			String useragent = req.getHeader("User-Agent");
			if (logger.isInfoEnabled()) {
				logger.info("UserAgent-" + useragent);
				logger.info("Mobile Request theme key-" + szTheme);
				logger.info(useragent + "-BEGIN getApplicationTheme().");
			}
			// The width and height must have been stored by setInitMobileParams; when they are
			// missing or not numeric, parseInt throws and the call fails wrapped in a
			// RuntimeException.
			szDeviceWidth = (String) req.getSession()
					.getAttribute(DEVICE_RESOLUTION_WIDTH);
			szDeviceHeight = (String) req.getSession()
					.getAttribute(DEVICE_RESOLUTION_HEIGHT);
			// The flags used below come from this request's User-Agent, set by this call.
			checkUserAgent();
			
			szFileStr = THEME_PATH;
			
			// The path starts at /themes, with /winmo or /bb added for those devices and nothing
			// added otherwise.
			if (useragent_WINMO)
				szFileStr = szFileStr + "/" + THEME_WINDOWS_MOBILE;
			else if (useragent_BB)
				szFileStr = szFileStr + "/" + THEME_BLACKBERRY;
			
			// The color comes from a settings_themes_<color>.txt request and falls back to blue;
			// for example "settings_themes_red.txt" gives "/red".
			String color = "/" + THEME_DEFAULT;
			if (szTheme.startsWith(THEME_START_TOK) && szTheme.endsWith(THEME_END_TOK)) {
				String [] token = szTheme.split("[.]");
				if (token.length == 2) {
					color = "/" + token[0].substring(THEME_START_TOK.length());
				}
			}
			szFileStr = szFileStr + color;			
			
			// Windows Mobile: either dimension of 480 or more selects largeres; otherwise either
			// dimension of 320 or more selects mediumres; otherwise smallres. For example 400x300
			// selects mediumres and 240x320 also selects mediumres.
			if (useragent_WINMO) {
				if (Integer.parseInt(szDeviceWidth) < WINMO_MAX_LARGE_RES_WIDTH
						&& Integer.parseInt(szDeviceHeight) < WINMO_MAX_LARGE_RES_HEIGHT) {
					if (Integer.parseInt(szDeviceWidth) < WINMO_MAX_MEDIUM_RES_WIDTH
							&& Integer.parseInt(szDeviceHeight) < WINMO_MAX_MEDIUM_RES_HEIGHT) {
						if (Integer.parseInt(szDeviceWidth) >= WINMO_MAX_SMALL_RES_WIDTH
								&& Integer.parseInt(szDeviceHeight) >= WINMO_MAX_SMALL_RES_HEIGHT) 
							szFileStr = szFileStr + "/"	+ THEME_RES_SMALL;							
						else
							szFileStr = szFileStr + "/" + THEME_RES_SMALL;
					} else
						szFileStr = szFileStr + "/" + THEME_RES_MED;
				} else
					szFileStr = szFileStr + "/" + THEME_RES_LARGE;
			}
			else if (useragent_BB) {
				// BlackBerry: at most 320 wide and 240 high selects smallres; exactly 480x320 or
				// 360x480 selects mediumres; any other size selects largeres.
				if (Integer.parseInt(szDeviceWidth) <= 320
						&& Integer.parseInt(szDeviceHeight) <= 240) {
					szFileStr = szFileStr + "/" + THEME_RES_SMALL;
				} else if ((Integer.parseInt(szDeviceWidth) == 480
						&& Integer.parseInt(szDeviceHeight) == 320)
						|| Integer.parseInt(szDeviceWidth) == 360
						&& Integer.parseInt(szDeviceHeight) == 480)
					szFileStr = szFileStr + "/" + THEME_RES_MED;
				else
					szFileStr = szFileStr + "/" + THEME_RES_LARGE;
			}
			// For example a BlackBerry asking for red at 320x240 resolves to
			// /themes/bb/red/smallres/bid_mobile_application_themes.xml.
			szFileStr = szFileStr + "/" + THEME_FILE;
			if (logger.isInfoEnabled())
				logger.info("Mobile Application Theme Path--"
					+ szFileStr);
			// Theme content is loaded from the resolved path and returned Base64-encoded in
			// chunks.
			MobileTheme mt = MobileTheme.getInstance();
			szMobileTheme = mt.getThemeObject(szFileStr);
			byte[] bytes = szMobileTheme.getBytes();
			szMobileTheme = WebServicesUtils.toString(Base64
					.encodeBase64Chunked(bytes));
			if (logger.isInfoEnabled()) logger.info(useragent + "-END getApplicationTheme().");

		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		return szMobileTheme;
	}
	
	/**
	 * @param location
	 *            ObjectLocation for the dashboard config
	 * @return Returns a DashboardDTOWebSvc object
	 */
	public DashboardDTOWebSvc getDashboard(ObjectLocation location) {
		try {

			DashboardContext ctx = null;
			ctx = DashboardUtil.getUserDashboardContextForService();				
			HttpServletRequest req = ctx.getHttpServletRequest();
			String useragent = req.getHeader("User-Agent");
			if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN getDashboard().");
			BaseDashboardConfig dboardConfig = null;		
			// Requires the RuntimeDefinition saved during session setup; without it,
			// runtime.getLocation() throws and the error is logged and rethrown.
			RuntimeDefinition runtime = (RuntimeDefinition) req.getSession()
			.getAttribute(RUNTIME_DEFINITION);
			// The alert dashboard key builds its config from the alert.dtx template instead of
			// looking up a stored dashboard.
			if (location.getCustom() != null && location.getCustom().equals("_MOBILE_BI_ALERT_DASHBOARD")) {
			    dboardConfig = getDashboardManager().buildAlertDashboardConfigFromTemplate(ctx, runtime.getLocation(), 
			    		"alert.dtx");
			}
			else {
				dboardConfig = getDashboardManager().getDashboardConfig(ctx, location, runtime.getLocation());					
			}
			DashboardDTOWebSvc dashboardDTO = null;
			// Returns null when no config is found for the location.
			if (dboardConfig != null) {
				dashboardDTO = dboardConfig.getDTOWebSvc();
				// Thumbnail list layouts get their child dimensions scaled down before the DTO is
				// returned.
				adjustDimsForThumbnailLayouts(dboardConfig.getRootLayoutElement().getType(), dashboardDTO.getLayoutElements());
			}
			if (logger.isInfoEnabled()) logger.info(useragent + "-END getDashboard().");
			return dashboardDTO;
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;				
        } catch (Error e) {
			logger.error(e.getMessage(), e);
			throw e;	
        } catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		
	}
	
	/**
	 * Full detail: role mappings and ranges are both included.
	 */
	public IndicatorDTOWebSvc[] getIndicators(IndicatorRequestorObject[] iRequestorObjects) {
		
		return getIndicatorDetails(iRequestorObjects, true, true);
		
	}

	/**
	 * @param iRequestorObjects
	 *            IndicatorRequestorObjects indicator objects array
	 * @return Returns a IndicatorDTOWebSvc[] 
	 */
	public IndicatorDTOWebSvc[] getIndicatorDetails(IndicatorRequestorObject[] iRequestorObjects,
			boolean includeRoleMappings, boolean includeRanges) {

		DashboardContext ctx = null;
		try {
			ctx = DashboardUtil.getUserDashboardContextForService();	
			// With no user context, an empty array is returned rather than an exception.
			if (ctx == null) {
				return new IndicatorDTOWebSvc[0];
			}
			HttpServletRequest req = ctx.getHttpServletRequest();
			String useragent = req.getHeader("User-Agent");
			if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN getIndicators().");	
			// These two lists stay parallel to the request array: both are filled in the finally
			// block, which also runs on continue and on failure, so entry i always belongs to
			// request i.
			List<Indicator> indicators = new ArrayList();			
			ArrayList<Map<String,String>> indParamsMap = new ArrayList<Map<String,String>>();
			for (int i = 0; i < iRequestorObjects.length; i++) {
				
				Indicator indicator = null;
				Map<String,String> promptParamsMap = null;
				try {
					ObjectLocation location = iRequestorObjects[i].getObjectLocation();
					// check to see if there are parameters that must be put into map
					if (iRequestorObjects[i].getParams() != null) {
						// Request parameters become the prompt map given to the parameter
						// resolver; when none are sent, an empty map is used.
						promptParamsMap = WebServicesUtils.convertMapEntryToMap(iRequestorObjects[i].getParams());
					} else {
						promptParamsMap = new HashMap();
					}
					
					// locations with a custom key are skipped
					if (location.getCustom() != null)
						continue;	
					if (!location.equals("pipeline_forecast")) {
						ParamResolver paramResolver = new MapParamResolver(
								promptParamsMap);
						indicator = getIndicatorManager().getIndicator(location,
								ctx, paramResolver);
					}
				}
				catch (Throwable t) {
					logger.warn(t.getMessage(), t);
				} // ignore failures with one indicator
				finally {
					indParamsMap.add(promptParamsMap); 
					indicators.add(indicator);
				}
			}
			// The result has one slot per request; slots for skipped or failed indicators stay
			// null.
			IndicatorDTOWebSvc[] dtos = new IndicatorDTOWebSvc[iRequestorObjects.length];
			Iterator<Map<String,String>> itor = null;
			Iterator<Indicator> itor2 = indicators.iterator();
			// The iterator is null only when there were no requests.
			itor = (!indParamsMap.isEmpty())?indParamsMap.iterator():null;//get prompt parameters since they're per indicator
			
			for (int i = 0; i < dtos.length; i++) {
				IndicatorDTO dto = null;
				IndicatorDTOWebSvc dtoWebSvc = null;
				Map<String,String> indicatorPromptMap = null;
				// Every non-null indicator must be a BasicImageIndicator, since this cast sits
				// outside the per-indicator try and a mismatch would fail the whole call.
				BasicImageIndicator indicator = (BasicImageIndicator)itor2.next();
				if (itor != null)
					indicatorPromptMap = itor.next();
				if (indicator != null) {
					try {
						// An empty prompt map is passed as null, so the manager builds the DTO
						// without prompt values.
						if (indicatorPromptMap != null && !indicatorPromptMap.isEmpty()) {
							dto = getIndicatorManager().makeIndicatorDTO(
								indicator, null, ctx, indicatorPromptMap);
						}
						else {
							dto = getIndicatorManager().makeIndicatorDTO(
								indicator, null, ctx, null);
						}
							
	
						// The data URL and display family come from the indicator itself; graph
						// indicators also get their image URL on the graph config when one exists.
						dtoWebSvc = new IndicatorDTOWebSvc(dto, ctx, includeRoleMappings,
								includeRanges);
						dtoWebSvc.setDataURL(indicator.getIqDataUrl());
						dtoWebSvc.setDisplayTypeFamily(indicator.getDisplayTypeFamily());
						if (dtoWebSvc.getDisplayTypeFamily().equals("GRAPH")) {
							if (dtoWebSvc.getInfoGraphConfigWebSvc() != null) {
								dtoWebSvc.getInfoGraphConfigWebSvc().setUrl(indicator.getGraphImageUrl());
							}
						}
					}
					catch (Throwable t) {
						logger.warn(t.getMessage(), t);
					} // ignore failures with one indicator
				}				
				dtos[i] = dtoWebSvc;
				}			

			if (logger.isInfoEnabled()) logger.info(useragent + "-END getIndicators().");
			return dtos;
		}
		catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;				
        } catch (Error e) {
			logger.error(e.getMessage(), e);
			throw e;	
        } catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		
	
		
	}
	/**
	 * @return Returns a list of all dashboards
	 */
	public DashboardEntityRequestRef[] getDashboardList(String szDummy) {
		// Returns an empty array when the session has no RuntimeDefinition or the manager returns
		// no dashboard list.
		try {
			DashboardContext ctx = null;
			ctx = DashboardUtil.getUserDashboardContextForService();
			HttpServletRequest req = ctx.getHttpServletRequest();
			String useragent = req.getHeader("User-Agent");
			if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN getDashboardList().");
			List<DashboardConfig> dashboards = null;
			RuntimeDefinition runtime = (RuntimeDefinition) req.getSession()
					.getAttribute(RUNTIME_DEFINITION);
			if (runtime != null) {
				dashboards = getDashboardManager().getDashboardConfigs(ctx);
				if (dashboards != null) {
					// Each config becomes a reference carrying its location key as id, its name,
					// its location and a fixed type string.
					DashboardEntityRequestRef[] refs = new DashboardEntityRequestRef[dashboards.size()];
					Iterator<DashboardConfig> itor = dashboards.iterator();
					for (int i = 0; i < refs.length; i++) {
						DashboardConfig dboardConfig = itor.next();
						refs[i] = new DashboardEntityRequestRef();
						refs[i].setId(dboardConfig.getLocationKey());
						refs[i].setName(dboardConfig.getName());
						refs[i]
								.setType("sas.dashboard.DashboardConfig");
						refs[i].setLocation(dboardConfig.getLocation());
					}
					if (logger.isInfoEnabled()) logger.info(useragent + "-END getDashboardList().");
					return refs;
				}
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;				
        } catch (Error e) {
			logger.error(e.getMessage(), e);
			throw e;	
        } catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		return new DashboardEntityRequestRef[0];

	}

	/**
	 * 
	 * @return	CommentServiceFacade instance
	 */
	private CommentServiceFacade getFacade() {
		// Created on first use and then reused.
		if (facade == null) {			
			facade = new CommentServiceFacade();
		}
		return facade;
	}	
	
	/**
	 * Get the count of comments for the given dashboard.
	 * 
	 * @param location
	 *            ObjectLocation of the dashboard config
	 * @return Returns the number of comments
	 */
	public Integer getNumberOfComments(ObjectLocation location) {
		// Sums the comment counts of all groups for the location; with no groups the result is 0.
		// Needs the session's RuntimeDefinition, like getDashboard.
		try {
			DashboardContext ctx = DashboardUtil.getUserDashboardContextForService();
			HttpServletRequest req = ctx.getHttpServletRequest();
			RuntimeDefinition runtime = (RuntimeDefinition) req.getSession().getAttribute(RUNTIME_DEFINITION);
			List<CommentGroup> groups = getCommentManager().getCommentGroups(ctx, location, runtime.getLocation());
			int count = 0;
			
			for (CommentGroup cg : groups) {
				count+= cg.getCount();				
			}			
	
			return Integer.valueOf(count);
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;				
        } catch (Error e) {
			logger.error(e.getMessage(), e);
			throw e;	
        } catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
	}
	
	/**
	 * Get the comments for a given dashboard.
	 * 
	 * @param location
	 *            ObjectLocation of the dashlet config
	 * @return CommentTreeProxy[] Returns comment thread
	 */
	public CommentTreeProxy[] retrieveComments(ObjectLocation location) {		
		
		// Builds one comment tree per comment group, fetched through the facade by the group's
		// type and object ids and tagged with the group's location.
		List<CommentTreeProxy> trees = null;
		try {
			DashboardContext ctx = DashboardUtil.getUserDashboardContextForService();
			HttpServletRequest req = ctx.getHttpServletRequest();
			RuntimeDefinition runtime = (RuntimeDefinition) req.getSession().getAttribute(RUNTIME_DEFINITION);
			List<CommentGroup> groups = getCommentManager().getCommentGroups(ctx, location, runtime.getLocation());	
			trees = new ArrayList();
			for (CommentGroup cg : groups) {
				trees.add(new CommentTreeProxy(getFacade().getCommentTree(cg.getTypeId(), 
					cg.getObjectId()), cg.getLocation()));				
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;				
        } catch (Error e) {
			logger.error(e.getMessage(), e);
			throw e;	
        } catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		// An empty group list gives an empty array.
		return trees.toArray(new CommentTreeProxy[0]);	
	}	
	
	/**
	 * Checks the passed in objects for stale timestamps
	 * @param timeStampWebSvcObjects
	 * @return
	 * 		TimeStampWebSvcObject array
	 */
	public TimestampedWebSvcObject[] checkStaleness(TimestampedWebSvcObject[] timeStampWebSvcObjects) {
		// The User-Agent is read in its own try so it is available for the log lines; a missing
		// request context fails here, wrapped in a RuntimeException.
		String useragent;
		try {
			// Get the current message context
			MessageContext context = MessageContext.getCurrentMessageContext();
			// Locate the req object
			HttpServletRequest req = (HttpServletRequest) context
					.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			 useragent = req.getHeader("User-Agent");
		}
		catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}
		if (logger.isInfoEnabled()) logger.info(useragent + "-BEGIN checkStaleness().");
		try {
			List<Timestamped> timestampedObjects;
			DashboardContext ctx = DashboardUtil.getUserDashboardContextForService();
			// turn webService objects into timestamped implementation for delegate argument
			timestampedObjects = new ArrayList();		
			for (int i = 0; i < timeStampWebSvcObjects.length; i++) {
				timestampedObjects.add(new TimestampedWebSvcObjectExt(timeStampWebSvcObjects[i]));
			}
			// The returned list can differ in length from the input, and each element must be one
			// of these wrappers, since the loop below casts it back.
			timestampedObjects = getTimestampManager().checkStaleness(ctx, timestampedObjects);
			// convert back to the original WebSvcObjectType passed in
		    TimestampedWebSvcObject[] returnList = new TimestampedWebSvcObject[timestampedObjects.size()];
		    // Unwraps each result back to the web-service type the caller sent.
		    for(int i = 0; i < timestampedObjects.size(); i++) {
		    	returnList[i] = ((TimestampedWebSvcObjectExt)timestampedObjects.get(i)).getTimestampedWebSvcObject();
		    }
		    if (logger.isInfoEnabled()) logger.info(useragent + "-END checkStaleness().");
		    return returnList;
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;				
        } catch (Error e) {
			logger.error(e.getMessage(), e);
			throw e;	
        } catch (Throwable th) {
			logger.error(th.getMessage(), th);
			throw new RuntimeException(th);
		}

	}

	/**
	 * Reads the User-Agent in lowercase: "msie" selects Windows Mobile, while "midp", "rim" or
	 * "jsr172" select BlackBerry. Each match sets one flag and clears the other; a null header
	 * throws at toLowerCase.
	 */
	private void checkUserAgent() {
		logger.info("BEGIN checkUserAgent().");		
		MessageContext context = MessageContext.getCurrentMessageContext();
		HttpServletRequest req = (HttpServletRequest) context
				.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		String useragent = req.getHeader("User-Agent");
		useragent = useragent.toLowerCase();
		if (useragent.indexOf("msie") != -1) {
			if (logger.isDebugEnabled())
				logger.debug("Windows Mobile-" + useragent);
			useragent_WINMO = true;
			useragent_BB = false;
		}
		else 
		if (useragent.indexOf("midp") != -1) {
			if (logger.isDebugEnabled())
				logger.debug("Black Berry-" + useragent);
			useragent_BB = true;
			useragent_WINMO = false;
		}
		else if (useragent.indexOf("rim") !=-1) {
			if (logger.isDebugEnabled())
				logger.debug("Black Berry-" + useragent);
			useragent_BB = true;
			useragent_WINMO = false;
			
		}
		else if (useragent.indexOf("jsr172")!=-1) {
			if (logger.isDebugEnabled())
				logger.debug("Black Berry-" + useragent);
			useragent_BB = true;
			useragent_WINMO = false;
			
		}		
		logger.info("END checkUserAgent().");		
	}
	
	/**
	 * Manually reduce size of dashlet dims for thumbnailListContainer
	 * type of layout.
	 * 
	 */
	private void adjustDimsForThumbnailLayouts(String type, LayoutElementDTOWebSvc[] layoutElementDTOs) {
		// Fits each child into an 80-unit box that keeps its aspect ratio, only for the thumbnail
		// list container type.
		final int DIM_FACTOR = 80;
		
		if ("sas.bid.containers.thumbnailListContainer".equals(type)) {
			for (int i = 0; i < layoutElementDTOs.length; i++) {
				final LayoutElementDTOWebSvc childLayout = layoutElementDTOs[i];
				int height = childLayout.getHeight();
				int width = childLayout.getWidth();
				// A zero width is skipped to avoid dividing by zero.
				if (width == 0)
					continue;
				double ratio = (double) height / width;
				// Wide children get width 80 and height scaled by the ratio; for example 120x60
				// has ratio 0.5 and becomes 80 wide and 40 high.
				if (ratio < 1) {
					childLayout.setHeight((int) (DIM_FACTOR * ratio));
					childLayout.setWidth(DIM_FACTOR);
				} 
				else {
					// Otherwise height becomes 80 and width becomes 80 times the ratio, so 100
					// wide by 200 high (ratio 2) becomes 160 wide and 80 high.
					childLayout.setHeight(DIM_FACTOR);
					childLayout.setWidth((int) (DIM_FACTOR * ratio));
				}
			}
		}
	}	
	
	/**
	 * Logoff Operation.
	 */
	public void logoff(String szDummy) {
		// Ends the user's dashboard session through DashboardServices.
		DashboardContext ctx;
		try {
			ctx = DashboardUtil.getUserDashboardContextForService();
			DashboardServices.getInstance().logoff(ctx);
		}
		catch (Throwable th) {
			// Logoff failures are logged at info level and not passed on, so the client always
			// gets a normal response.
			logger.info(th.getMessage(), th);
		}
	
	}
}
