package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;

/**
 * Manages the objects shared by the whole application: the mobile settings and the mobile
 * properties. Loading one puts it into force in the AppConfig (they are Castable).
 */
public class CommonManager extends AbstractDashboardFrameworkManager {
	private static Logger logger = Logger.getLogger(CommonManager.class);

	private LocalStore mobileSettings = null;

	private LocalStore mobileProperties = null;

	public CommonManager() {
	}

	/**
	 * Specifies which object store will contain the mobile settings.
	 */
	public void setMobileSettingsStore(LocalStore store) {
		this.mobileSettings = store;
	}

	/**
	 * Specifies which object store will contain the mobile properties.
	 */
	public void setMobilePropertiesStore(LocalStore store) {
		this.mobileProperties = store;
	}

	/**
	 * Must run before any get, because it binds the stores to their classes.
	 */
	public void init() throws Exception {
		logger.info("Initializing common manager.");
		// Each store is given its class before its own init. A null store (setter never called)
		// fails here with a NullPointerException. If the first init throws, the second store is
		// never initialized.
		mobileSettings.setObjectClass(MobileSettings.class);
		mobileSettings.init();
		mobileProperties.setObjectClass(MobileProperties.class);
		mobileProperties.init();
		logger.info("Common manager has been initialized.");
	}

	/**
	 * Loads the mobile settings at the location. Returns null when they cannot be read; the
	 * failure is logged as a warning.
	 */
	public MobileSettings getMobileSetings(DashboardContext ctx, ObjectLocation location) {
		try {
			return (MobileSettings) mobileSettings.getObject(ctx, location);
		}
		catch (LocalStoreException e) {
			// A null location would throw here, inside the catch.
			logger.warn("Failed to read mobile settings at location: " + location.getPath(), e);
			return null;
		}
	}

	/**
	 * Loads the mobile properties at the location. Returns null when they cannot be read; the
	 * failure is logged as a warning.
	 */
	public MobileProperties getMobileProperties(DashboardContext ctx, ObjectLocation location) {
		try {
			return (MobileProperties) mobileProperties.getObject(ctx, location);
		}
		catch (LocalStoreException e) {
			logger.warn("Failed to read mobile properties at location: " + location.getPath(), e);
			return null;
		}
	}

	/**
	 * Gives the class of the object stored at the location, found from its file extension.
	 */
	public Class<?> getObjectClass(ObjectLocation location) {
		// Asks the mobile settings store for every location, whichever store the object belongs
		// to.
		return mobileSettings.getObjectClass(location);
	}

	/**
	 * Makes a URL relative to the dashboard web application absolute.
	 * @param ctx the request context, which knows the dashboard root (ending with "/")
	 * @param url the relative URL, for example "plugins/chart.swf" or "/plugins/chart.swf"
	 * @return the URL under the dashboard root
	 */
	public String generateDashboardUrl(DashboardContext ctx, String url) {
		// Only one leading slash is removed. For example, with root "/app/", "/plugins/chart.swf"
		// gives "/app/plugins/chart.swf", while "//x" gives "/app//x". A null url throws.
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		return ctx.getDashboardRoot() + url;
	}

	/**
	 * Returns the Spring-managed bean named "commonManager"; no instance is created here.
	 */
	public static synchronized CommonManager getInstance() {
		return (CommonManager) SpringApplicationContext.getBean("commonManager");
	}
}
