package com.ralnoro.bi.dashboard.common;

/**
 * Exception class for unique name exceptions.
 */
public class UniqueFileNameException extends DashboardException {

    /**
     * Constructor.
     * @param msg Error message.
     */
    public UniqueFileNameException(String msg) {
        // The message is passed unchanged to DashboardException.
        super(msg);
    }

    /**
     * Constructor.
     * @param msg Error message.
     * @param t Source exception.
     */
    public UniqueFileNameException(String msg, Throwable t) {
        super(msg, t);
    }
}
