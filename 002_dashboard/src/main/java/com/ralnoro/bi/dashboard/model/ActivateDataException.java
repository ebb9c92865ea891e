package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception signalling a failure while activating data.
 */
public class ActivateDataException
        extends DashboardException
{
    /**
     * Constructs an <code>ActivateDataException</code> 
     * 
     * @param msg - the exception message
     */
    public ActivateDataException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ActivateDataException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

}
