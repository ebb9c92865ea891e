/*
 * DashboardException subtype that carries only a message and, through its second constructor, a
 * cause; it adds no fields.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class DashboardServicesException extends DashboardException {

    public DashboardServicesException(String msg) {
        super(msg);
    }

    public DashboardServicesException(String msg, Throwable t) {
        super(msg, t);
    }

}
