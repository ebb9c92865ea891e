package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception thrown by a provider when it cannot be initialized properly.
 *
 */
public class ProviderInitException extends DashboardException
{
	/**
	* Constructor. 
	*/
	public ProviderInitException(String message)
	{
		super(message);
	}

	/**
	* Constructor that wraps a throwable. 
	*/
	public ProviderInitException(String message, Throwable t)
	{
		super(message,t);
	}
}
