/*
 * Entity adding no state to the inherited id and text bundle.
 */
package com.ralnoro.bi.dashboard.domain;

public class Choice extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;
    
    public Choice() {
        super();
    }
}
