package com.ralnoro.bi.dashboard.xmlbind;

/**
 * Exception indicating violation of optimistic locking
 * 
 *
 */

public class XMLBindOptimisticLockException extends XMLBindSaveException
{
	/** Constructor */
	public XMLBindOptimisticLockException( String mesg, Throwable cause )
	{
		// Cause is passed to the superclass so the underlying failure stays in the chain.
		super(mesg, cause);
	}

	/** Constructor */
	public XMLBindOptimisticLockException( String mesg )
	{
		super(mesg);
	}
}
