/*
 * Copies the message and localized message of a comment manager exception into plain fields when
 * it is constructed. These strings can then be carried without the exception, and toString joins
 * them with <null> for missing values.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.svcs.comments.manager.CommentManagerException;

/**
 * Carries the message and localized message of a CommentManagerException.
 * 
 * @see CommentManagerException
 */
public class CommentManagerExceptionProxy {
	private static final String NULL = "<null>";
	private String message;
	private String localizedMessage;

	/**
	 * ex must be non-null; both strings are read once, here.
	 */
	public CommentManagerExceptionProxy(CommentManagerException ex) {
		this.message = ex.getMessage();
		this.localizedMessage = ex.getLocalizedMessage();
	}

	public String getMessage() {
		return this.message;
	}

	public String getLocalizedMessage() {
		return this.localizedMessage;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("Message=");
		if (message != null) {
			sb.append(message);
		} else {
			sb.append(NULL);
		}

		sb.append(",");

		// localizedMessage
		sb.append("localizedMessage=");
		if (localizedMessage != null) {
			sb.append(localizedMessage);
		} else {
			sb.append(NULL);
		}

		return sb.toString();
	}
}
