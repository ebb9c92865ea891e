package com.ralnoro.bi.dashboard.domain;

/**
 * A collection of common fields required by the different dashboard configuration artifacts
 */
public class SecuredDomainEntityObject extends VersionedDomainEntityObject
{
    private static final long serialVersionUID = 1L;
    private String shadowKey;

    /**
     * Set the shadow key, which is not intended for direct access
     * @param shadowKey
     */
    public void setShadowKey(String shadowKey)
    {
        this.shadowKey = shadowKey;
    }

    /**
     * Get the shadow key, which is not intended for direct access
     * @return the shadow key
     */
    public String getShadowKey()
    {
        return shadowKey;
    }
}
