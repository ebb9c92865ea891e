package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * ModelInitException throws an exception when the model can not be initialized
 *	               by the deriver class
 * 
 */
public class ModelInitException extends DashboardException {

    /**
     * Carries only a message; no cause is kept.
     */
    public ModelInitException(String msg) {
        super(msg);
    }
}
