/*
 * Dashboard exception that takes a message only.
 */
package com.ralnoro.bi.dashboard.common;

public class DashboardInitException extends DashboardException {
    
    public DashboardInitException(String msg)
    {
    	super(msg);
    }
    
}
