package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * Settings for a data source: provider class, caching and connection mode for cached data.
 */
public class DataSourceDef extends DashboardFrameworkEntity {

	private String providerClass = null;

	/**
	 * Defaults to the same value as JDBCDataSourceDef.CONNECT_AS_REQUEST_USER.
	 */
	private String connectAsStr = "REQUEST";
	/**
	 * Caching is allowed by default; setting null disables it, since AbstractProvider checks for
	 * Boolean.TRUE.
	 */
	private Boolean isCachingAllowed = Boolean.TRUE;

	private TimingCacheDirective defaultCacheDirective = null;

	//Controls which data provider class handles the query related to this
	//definition.
	public void setProviderClass(String classname) {
		this.providerClass = classname;
	}

	public String getProviderClass() {
		return this.providerClass;
	}

	/**
	 * Determines which connection mode is used when data extracted using
	 * queries constructed from this definition is cached.
	 */
	public void setConnectAsForCaching(String connectAsStr) {
		this.connectAsStr = connectAsStr;
	}

	public String getConnectAsForCaching() {
		return this.connectAsStr;
	}

	/**
	 * Determines whether data extracted using queries constructed from this
	 * definition can be cached by the IM cache manager.
	 */
	public void setIsCachingAllowed(Boolean b) {
		isCachingAllowed = b;
	}

	public Boolean getIsCachingAllowed() {
		return this.isCachingAllowed;
	}

	public TimingCacheDirective getDefaultTimingCacheDirective() {
		return defaultCacheDirective;
	}

	public void setDefaultTimingCacheDirective(TimingCacheDirective cacheDirective) {
		this.defaultCacheDirective = cacheDirective;
	}
}
