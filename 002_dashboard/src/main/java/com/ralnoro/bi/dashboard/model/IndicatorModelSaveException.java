package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * An exception that has occurred while saving a IndicatorModel.
 */
public class IndicatorModelSaveException extends DashboardException {

    /**
     * Creates new <code>IndicatorModelSaveException</code> with a message.
     * 
     * @param msg
     *            exception message.
     */
    public IndicatorModelSaveException(String msg) {
        // Creates the exception with a message only and no cause.
        super(msg);
    }

    /**
     * Creates new <code>IndicatorModelSaveException</code> with message and another
     * exception.
     * 
     * @param msg
     *            exception message.
     * @param t
     *            exception cause.
     */
    public IndicatorModelSaveException(String msg, Throwable t) {
        // The cause is passed to DashboardException, so the stack trace of the failure that
        // stopped the save is kept.
        super(msg, t);
    }

}
