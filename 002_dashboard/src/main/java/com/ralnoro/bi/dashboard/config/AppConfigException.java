package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception that is thrown when an error occurs that warrants deeper analysis.
 */
public class AppConfigException extends DashboardException {

    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for App Config exception.
     * 
     * @param msg Message related to the error.
     */
    public AppConfigException(String msg) {
        // The message is passed unchanged to DashboardException.
        super(msg);
    }

    /**
     * Constructor for App Config exception.
     * 
     * @param msg Message related to the error.
     * @param t Exception that was the cause of this exception.
     */
    public AppConfigException(String msg, Throwable t) {
        // The cause is kept so callers can inspect the lower-level failure.
        super(msg, t);
    }
}
