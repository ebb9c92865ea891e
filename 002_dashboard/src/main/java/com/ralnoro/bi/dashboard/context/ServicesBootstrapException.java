/*
 * DashboardException subtype offering message and message-with-cause constructors; it defines no
 * extra behaviour.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class ServicesBootstrapException extends DashboardException {

    public ServicesBootstrapException(String msg) {
        super(msg);
    }

    public ServicesBootstrapException(String msg, Throwable t) {
        super(msg, t);
    }

}
