package com.ralnoro.bi.dashboard.xmlbind;

/**
 * Thrown to indicate that a XMLBind problem exists.
 */
public class XMLBindFactoryException extends LocalStoreException {

	/**
	 * Constructor for XMLBindFactoryException
	 */
	public XMLBindFactoryException(String mesg, Throwable cause) {
		// Keeps the cause so callers can reach the underlying Castor or I/O failure.
		super(mesg, cause);
	}

	/**
	 * Constructor for XMLBindFactoryException
	 */
	public XMLBindFactoryException(String mesg) {
		super(mesg);
	}

}
