/*
 * Signals a failure while saving an indicator, carrying a message and optionally the underlying
 * cause through DashboardException.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception thrown during methods associated with saving.
 * 
 */
public class IndicatorSaveException extends DashboardException {

    public IndicatorSaveException(String msg) {
        super(msg);
    }

    public IndicatorSaveException(String msg, Throwable t) {
        super(msg, t);
    }
    
}
