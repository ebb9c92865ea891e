/*
 * IllegalStateException subtype thrown by ConnectionWrapper.resetConnection when a different
 * connection is handed back. SqlConnectionPool catches it before IllegalStateException, because
 * the reverse order would swallow it.
 */
package com.ralnoro.bi.dashboard.context;

public class UnmatchedConnectionException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	public UnmatchedConnectionException(String msg) {
        super(msg);
    }

    public UnmatchedConnectionException(String msg, Throwable t) {
        super(msg, t);
    }

}
