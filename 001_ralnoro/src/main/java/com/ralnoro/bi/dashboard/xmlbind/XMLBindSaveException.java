package com.ralnoro.bi.dashboard.xmlbind;

/**
 * Exception indicating some error inside XMLBind Save processing
 * 
 */

public class XMLBindSaveException extends LocalStoreException
{
	/**  Constructor */
	public XMLBindSaveException( String mesg, Throwable cause)
	{
		// The cause is kept in the chain so callers can inspect the underlying failure.
		super(mesg, cause);
	}

	/**  Constructor */
	public XMLBindSaveException( String mesg )
	{
		super(mesg);
	}
}
