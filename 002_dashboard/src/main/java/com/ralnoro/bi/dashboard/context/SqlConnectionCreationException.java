/*
 * Carries a message and an optional cause up to DashboardException, and defines no fields or
 * methods of its own.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class SqlConnectionCreationException extends DashboardException {

    public SqlConnectionCreationException(String msg) {
        super(msg);
    }

    public SqlConnectionCreationException(String msg, Throwable t) {
        super(msg, t);
    }

}
