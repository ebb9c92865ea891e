package com.ralnoro.bi.eventgen;

/**
 * Raised when a SessionContext is required but cannot be created
 * because of some other factor or error.
 */
public class SessionContextCreationException
	extends Exception
{
	/**
	 * Keeps the underlying cause so that the original error is still available to callers.
	 */
	public SessionContextCreationException(String msg, Throwable t)
	{
		super(msg, t);
	}
	public SessionContextCreationException(String msg)
	{
		super(msg);
	}
}
