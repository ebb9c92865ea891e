/*
 * Signals a failed dashboard save, carrying a message and, optionally, the underlying cause.
 */
package com.ralnoro.bi.dashboard.common;

public class DashboardSaveException extends DashboardException {

    public DashboardSaveException(String msg) {
        super(msg);
    }

    public DashboardSaveException(String msg, Throwable t) {
        super(msg, t);
    }
}
