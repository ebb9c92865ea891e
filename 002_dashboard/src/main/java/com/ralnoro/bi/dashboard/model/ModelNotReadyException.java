/*
 * A DashboardException subtype with one message-only constructor that defers to the parent.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class ModelNotReadyException extends DashboardException {

    public ModelNotReadyException(String msg) {
        super(msg);
    }
}
