/*
 * Adds a string id and a localizable text bundle to the empty serializable base. Both stay null
 * until their setters run, and the setters store values unchecked, so nothing here ensures an id
 * is present or unique.
 */
package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.domain.text.LocalizableTextBundle;

public class DomainEntityObject extends DomainObject {
    
    private static final long serialVersionUID = 1L;
    
    private String id = null;
    private LocalizableTextBundle textBundle = null;

    public DomainEntityObject() {
        super();
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setLocalizedTextBundle(LocalizableTextBundle bundle) {
        textBundle = bundle;
    }

    public String getId() {
        return id;
    }
    
    public LocalizableTextBundle getLocalizedTextBundle () {
        return textBundle;
    }
}
