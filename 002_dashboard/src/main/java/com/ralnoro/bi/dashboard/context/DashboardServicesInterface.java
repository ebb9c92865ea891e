/*
 * Supplies three user contexts (trusted, unrestricted and admin) and dashboard contexts for the
 * admin and unrestricted users. Only the two context getters declare ContextCreationException.
 */
package com.ralnoro.bi.dashboard.context;

public interface DashboardServicesInterface {

	public com.ralnoro.services.user.UserContextInterface getTrustedUser();

    public com.ralnoro.services.user.UserContextInterface getUnrestrictedUC();

	public com.ralnoro.services.user.UserContextInterface getAdminUC();

	public DashboardContext getAdminDashboardContext() throws ContextCreationException;

	public DashboardContext getUnrestrictedDashboardContext() throws ContextCreationException;

}
