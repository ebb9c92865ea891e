/*
 * Checked exception for dashboard failures. It can carry a `tooMuchData` flag.
 */
package com.ralnoro.bi.dashboard.common;

public class DashboardException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private boolean tooMuchData = false;   

    public DashboardException(String msg) { 
        super(msg); 
    }        
    
    /**
     * When the cause is itself a DashboardException, its `tooMuchData` flag is carried over. The
     * cause-only constructor does not copy it.
     */
    public DashboardException(String msg, Throwable t) {
        super(msg, t);       
        if(t instanceof DashboardException) {
            DashboardException de = (DashboardException) t;
            tooMuchData = de.tooMuchData;
        }        
    } 

    public DashboardException(Throwable t) {
        super(t);        
    }    
    
    /**
     * This is the only constructor that sets the flag directly.
     */
    public DashboardException(String msg, boolean tooMuchData) {
        super(msg);    
        this.tooMuchData = tooMuchData;
    } 
    
    public boolean isTooMuchData() {
        return tooMuchData;
    }    
    
}
