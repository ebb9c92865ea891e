/*
 * Signals a failure while reading dashboard properties; both constructors hand the message, and
 * optionally the cause, straight to DashboardException.
 */
package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Custom exception for reading properties errors
 */
public class DashboardPropertiesException extends DashboardException
{
	private static final long serialVersionUID = 1L;

	public DashboardPropertiesException(String msg)
	{
		super(msg);
	}

	public DashboardPropertiesException(String msg, Throwable t)
	{
		super(msg, t);
	}

}
