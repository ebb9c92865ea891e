/*
 * Wraps one JDBC connection and its service connection with a checked-out flag, a last-returned
 * time and a disposed flag. getConnection hands the connection out once, and it can't be handed
 * out again until resetConnection takes it back. disposeConnection closes both connections and
 * leaves the wrapper unavailable for good. Check-out, return and disposal are synchronized on the
 * wrapper, but the flag getters are not.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionWrapper {

    private static Logger logger = Logger.getLogger(ConnectionWrapper.class);

    private Connection conn = null;
    private boolean available = true;
    private boolean disposed = false;
    /**
     * Stays -1 until the first return, so a wrapper that starts out available looks idle since the
     * epoch to any linger check.
     */
    private long lastUsed = -1;
    private com.ralnoro.services.connection.ConnectionInterface cx;
    private String user;

    public ConnectionWrapper(Connection conn, com.ralnoro.services.connection.ConnectionInterface cx, boolean avlbe, String user) {
        this.conn = conn;
        available = avlbe;
        this.cx = cx;
        this.user = user;
    }

    public String getUser() {
    	return user;
    }

    public String getConnectionId() {
        return conn.toString();
    }

    /**
     * Returns null when the connection is already checked out or disposed, so two callers can't
     * both receive the same connection.
     */
    public synchronized Connection getConnection() {
        if (available) {
            available = false;
            return conn;
        }
        else {
            return null;
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The identity check runs first, so a foreign connection fails as unmatched even if the
     * wrapper is available. After disposal conn is null, so any non-null connection that is
     * returned fails here.
     */
    public synchronized void resetConnection(Connection conn) {
        if (this.conn != conn) {
            throw new UnmatchedConnectionException("Returned connection doesn't match");
        }

        if (available) {
            throw new IllegalStateException("Returned a connection already marked as available");
        }

        available = true;
        lastUsed = System.currentTimeMillis();
        logger.debug("this wrapper: " + this + " available: " + isAvailable());
    }

    /**
     * The flags are set before closing, so the wrapper is unusable even if close throws. Nulling
     * the fields makes a second call skip both closes.
     */
    public synchronized void disposeConnection() throws SQLException {
        available = false;
        disposed = true;
        if (conn != null) {
            conn.close();
            conn = null;
        }
        if (cx != null) {
            cx.close();
            cx = null;
        }
    }

    public long getLastUsedTime() {
        return lastUsed;
    }

    public boolean isDisposed() {
    	return disposed;
    }

}
