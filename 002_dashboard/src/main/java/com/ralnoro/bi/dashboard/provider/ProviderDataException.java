package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception thrown by a provider when it cannot retrieve data.
 *
 */
public class ProviderDataException extends DashboardException
{
	/**
	 * Constructor.
	 */
	public ProviderDataException(String message)
	{
		super(message);
	}

	/**
	 * Constructor that wraps a throwable.
	 */
	public ProviderDataException(String message, Throwable t)
	{
		super(message, t);
	}

	/**
	 * Constructor that wraps a throwable.
	 */
	public ProviderDataException(Throwable t)
	{
		super(t);
	}

	/**
	 * Constructor that takes the error code as to whether or not there is too much data
	 * 
	 * @param message
	 * @param isTooMuchData
	 */
	public ProviderDataException(String message, boolean isTooMuchData)
	{
		super(message, isTooMuchData);
	}
}
