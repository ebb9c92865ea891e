/*
 * Extends the base dashboard definition with a list of runtime dashboard configurations. The list
 * is null until set and is stored without copying, so it stays shared with the caller.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.List;

public class Dashboard extends BaseDashboard {
    
    private static final long serialVersionUID = 1L;
    private List<RuntimeDashboard> runtimeDashboardConfigs = null;
    
    public Dashboard() {
        super();
    }

    public List<RuntimeDashboard> getRuntimeDashboardConfigs() {
        return runtimeDashboardConfigs;
    }

    public void setRuntimeDashboardConfigs(List<RuntimeDashboard> runtimeDashboardConfigs) {
        this.runtimeDashboardConfigs = runtimeDashboardConfigs;
    }
}
