/*
 * A DashboardException subtype whose only constructor passes its message to the parent.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class ModelCreationException extends DashboardException {

    public ModelCreationException(String msg) {
        super(msg);
    }
}
