/*
 * Adds no state to DashboardException; it is built from a message, optionally with a cause.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class MetadataSyncException extends DashboardException {

    public MetadataSyncException(String msg) {
        super(msg);
    }

    public MetadataSyncException(String msg, Throwable t) {
        super(msg, t);
    }

}
