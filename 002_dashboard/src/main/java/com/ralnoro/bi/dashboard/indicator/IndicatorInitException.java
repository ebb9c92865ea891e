/*
 * Signals a failure while initializing an indicator, carrying a message and optionally the
 * underlying cause through DashboardException.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception thrown during methods associated with initialization.
 * 
 */
public class IndicatorInitException extends DashboardException {

    public IndicatorInitException(String msg) {
        super(msg);
    }

    public IndicatorInitException(String msg, Throwable t) {
        super(msg, t);
    }
    
}
