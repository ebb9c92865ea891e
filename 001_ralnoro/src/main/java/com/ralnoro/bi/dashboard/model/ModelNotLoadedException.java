package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Indicates that there has been some kind of failure
 * when trying to load a underlying model.
 * This could be because of a problem with running a query,
 * or getting back unexpected metadata results
 */
public class ModelNotLoadedException extends DashboardException
{
	/**
	 * Thrown when a model cannot be loaded, for example when a query fails or metadata comes back
	 * unexpected.
	 */
	public ModelNotLoadedException(String msg)
	{
		super(msg);
	}
	public ModelNotLoadedException(String msg, Throwable t)
	{
		super(msg, t);
	}
}
