/*
 * DashboardException subtype with two constructors, message only and message plus cause, and
 * nothing more.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class TrustedUserException extends DashboardException {

    public TrustedUserException(String msg) {
        super(msg);
    }

    public TrustedUserException(String msg, Throwable t) {
        super(msg, t);
    }

}
