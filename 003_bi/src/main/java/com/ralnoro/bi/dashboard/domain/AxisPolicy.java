/*
 * Serializable entity carrying one policy string for an axis, null until setPolicy stores a value;
 * nothing here checks its content.
 */
package com.ralnoro.bi.dashboard.domain;

public class AxisPolicy extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    private String policy = null;

    public AxisPolicy() {
        super();
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getPolicy() {
        return policy;
    }   
}
