/*
 * Signals a failure while loading an indicator, carrying a message and optionally the underlying
 * cause through DashboardException.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception thrown during methods associated with loading.
 * 
 */
public class IndicatorLoadException extends DashboardException {

    public IndicatorLoadException(String msg) {
        super(msg);
    }

    public IndicatorLoadException(String msg, Throwable t) {
        super(msg, t);
    }
    
}
