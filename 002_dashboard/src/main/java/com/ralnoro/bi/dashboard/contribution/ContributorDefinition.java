package com.ralnoro.bi.dashboard.contribution;

import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;

/**
 * Any of these fields may be null for a given contributor.
 */
public class ContributorDefinition extends PersistedDashboardFrameworkEntity {
	//These are things that any contributor might want. For any given
	//contributor it might be the case that all of these are null.
	private String application;
	/**
	 * May be absolute or relative; ContributionManager turns a relative value into a dashboard
	 * URL.
	 */
	private String pluginUrl;
	private String propertiesXML;
	
	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getPluginUrl() {
		return pluginUrl;
	}

	public void setPluginUrl(String pluginUrl) {
		this.pluginUrl = pluginUrl;
	}

	public String getPropertiesXML() {
		return propertiesXML;
	}

	public void setPropertiesXML(String propertiesXML) {
		this.propertiesXML = propertiesXML;
	}
}
