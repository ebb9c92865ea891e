package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * General exception class that is thrown when an issue occurs during context creation.
 *
 */
public class ContextCreationException extends DashboardException {

    public ContextCreationException(String msg) {
        super(msg);
    }

    public ContextCreationException(String msg, Throwable t) {
        super(msg, t);
    }

}
