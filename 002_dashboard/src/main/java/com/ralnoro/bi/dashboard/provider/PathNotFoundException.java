package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception thrown by a provider when it cannot satisfy a request for a specified table entry.
 *
 */
public class PathNotFoundException extends DashboardException
{
	/**
	* Constructor. 
	*/
	public PathNotFoundException(String message)
	{
		super(message);
	}

	/**
	* Constructor that wraps a throwable. 
	*/
	public PathNotFoundException(String message, Throwable t)
	{
		super(message,t);
	}

	/**
	* Constructor that wraps a throwable. 
	*/
	public PathNotFoundException(Throwable t)
	{
		super(t);
	}
}
