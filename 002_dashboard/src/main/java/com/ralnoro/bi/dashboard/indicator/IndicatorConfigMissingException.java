/*
 * Reports that an IndicatorConfig is missing; both constructors pass the message, and the second
 * also the underlying throwable, unchanged to DashboardException.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * An exception thrown when an IndicatorConfig is missing.
 *
 */
public class IndicatorConfigMissingException extends DashboardException 
{
    private static final long serialVersionUID = 1L;

    public IndicatorConfigMissingException(String msg)
    {
        super(msg);
    } 
    public IndicatorConfigMissingException(String msg, Throwable t)
    {
        super(msg, t);
    } 
}
