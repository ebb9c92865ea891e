package com.ralnoro.bi.dashboard.xmlbind;

/**
 * ShadowObjectException is throw by local or shadow object persistence classes
 * when shadow actions can't be taken.
 */
public class ShadowObjectException extends Exception {

	/**
	 * Creates a new ShadowObjectException.
	 * @param mesg
	 * @param cause
	 */
	public ShadowObjectException(String mesg, Throwable cause) {
		// Keeps the cause so callers can reach the underlying metadata or remote error.
		super(mesg, cause);
	}

	/**
	 * Creates a new ShadowObjectException.
	 * @param mesg
	 */
	public ShadowObjectException(String mesg) {
		super(mesg);
	}

}
