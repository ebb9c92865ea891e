package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Dashboard ids exception for persistence operations.
 */
public class AppIdentifiersException extends DashboardException {

    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for identifiers exception.
     * @param msg Exception message.
     */
    public AppIdentifiersException(String msg) {
        // The message is passed unchanged to DashboardException.
        super(msg);
    }

    /**
     * Constructor for identifiers exception.
     * @param msg Exception message.
     * @param t Exception thrown from lower layers.
     */
    public AppIdentifiersException(String msg, Throwable t) {
        // The cause is kept for callers.
        super(msg, t);
    }
}
