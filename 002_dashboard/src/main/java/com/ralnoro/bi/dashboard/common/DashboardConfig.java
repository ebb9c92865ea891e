/*
 * Dashboard configuration that owns a list of runtime configs. It keeps their timestamps in step
 * with its own and joins their runtime properties into one string.
 */
package com.ralnoro.bi.dashboard.common;

import java.util.Iterator;
import java.util.List;

public class DashboardConfig extends BaseDashboardConfig  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until set; setTimestamp skips propagation while it is null.
	 */
	private List <RuntimeDashboardConfig> runtimeDashboardConfigs = null;
	
	public DashboardConfig() {
	}

	/**
	 * @param runtimeDashboardConfigs the runtimeDashboardConfigs to set
	 */
	public void setRuntimeDashboardConfigs(
			List <RuntimeDashboardConfig> runtimeDashboardConfigs) {
		this.runtimeDashboardConfigs = runtimeDashboardConfigs;
	}
	/**
	 * @return the runtimeDashboardConfigs
	 */
	public List <RuntimeDashboardConfig> getRuntimeDashboardConfigs() {
		return runtimeDashboardConfigs;
	}
	
	/**
	 * Sets the timestamp and passes it on to all runtime dashboard configs.
	 */
	public void setTimestamp(long timestamp)
	{
		// The parent value is set first, then the same value is copied to each runtime config.
		super.setTimestamp(timestamp);
		if(runtimeDashboardConfigs != null)
			for(RuntimeDashboardConfig rtDC:runtimeDashboardConfigs)
				rtDC.setTimestamp(timestamp);
	}
	/**
	 * @see BaseDashboardConfig#buildPropertyRuntimes()
	 */
	protected String buildPropertyRuntimes()
	{
		// Stays null when no child yields a non-empty value, so callers get null rather than an
		// empty string.
		String runtimes = null;
		for(
				Iterator iterator = getRuntimeDashboardConfigs().iterator();
				iterator.hasNext();)
		{
			BaseDashboardConfig config = (RuntimeDashboardConfig)iterator.next();
			String configRuntimes = config.buildPropertyRuntimes();
			// Empty and null child results are skipped. Example: children giving `"a"`, `""` and
			// `"b"` produce `"a,b"`.
			if(configRuntimes != null && configRuntimes.length() > 0)
			{
				if(runtimes == null)
				{
					runtimes =configRuntimes;
				}
				else
				{
					runtimes += "," + configRuntimes;
				}
			}
		}
		return runtimes;
	}	

}
