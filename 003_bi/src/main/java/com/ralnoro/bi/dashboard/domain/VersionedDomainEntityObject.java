package com.ralnoro.bi.dashboard.domain;

/**
 * An entity that records the version of the form it was saved in, as the dashboard's own shadowed
 * entities do; the version starts null.
 */
public class VersionedDomainEntityObject extends DomainEntityObject {

    private static final long serialVersionUID = 1L;

    /**
     * No default is filled in, so an object that is never given a version reports null.
     */
    private String version = null;

    public VersionedDomainEntityObject() {
        super();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
