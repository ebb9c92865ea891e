/*
 * Names one property to group by, plus an optional flag. The flag defaults to true, so a grouping
 * is optional unless setIsOptional(false) is called; the property starts null.
 */
package com.ralnoro.bi.dashboard.domain;

public class GroupByConfig extends DomainEntityObject {
       
    private static final long serialVersionUID = 1L;

    private String prop = null;
    private boolean isOptional  = true;
   
    public GroupByConfig() {
        super();
    }

    public void setGroupByProperty(String prop) {
        this.prop = prop;
    }

    public String getGroupByProperty() {
        return prop; 
    }
    
    public void setIsOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    public boolean getIsOptional() {
        return isOptional;
    }   
}
