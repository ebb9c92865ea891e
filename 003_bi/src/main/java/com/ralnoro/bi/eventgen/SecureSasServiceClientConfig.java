package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;

/**
 * This config class stores the service client classname, endpoint and
 * admin user login for a secure service client.
 */
public class SecureSasServiceClientConfig
	extends PersistedDashboardFrameworkEntity
{
	// Implementation class of the service client.
	private String classname = null;

	private String serviceEndpointUrl = null;

	private String endpointSoftwareComponentName = null;

	/**
	 * Login of the admin user for the secure service client, read and written through the
	 * AdminUserLogin accessors.
	 */
	private String adminUser = null;

	/**
	 * All fields start as null until they are set.
	 */
	public SecureSasServiceClientConfig()
	{
		super();
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getEndpointSoftwareComponentName() {
		return endpointSoftwareComponentName;
	}

	public void setEndpointSoftwareComponentName(String endpointSoftwareComponentName) {
		this.endpointSoftwareComponentName = endpointSoftwareComponentName;
	}

	public String getServiceEndpointUrl() {
		return serviceEndpointUrl;
	}

	public void setServiceEndpointUrl(String serviceEndpointUrl) {
		this.serviceEndpointUrl = serviceEndpointUrl;
	}

	public String getAdminUserLogin() {
		return adminUser;
	}

	public void setAdminUserLogin(String adminUser) {
		this.adminUser = adminUser;
	}
}
