/*
 * Persisted entity under the name "MPR" that registers itself with the AppConfig singleton when
 * cast and unregisters when the cast is removed. It keeps no content copy.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;

public class MobileProperties extends SimpleFrameworkEntity implements Castable
{
    private static final long serialVersionUID = 1L;
    public static final String NAME = "MPR"; 
    
    public MobileProperties()
    {
        super.setPersistedName(NAME);
    }
    
    /**
     * No copy is kept: setContentCopy discards its input and getContentCopy returns null.
     */
    @Override
    public boolean isContentCopied()
    {
        return false;
    }
    @Override
    public void setContentCopy(byte[] content)
    {
    }
    @Override
    public byte[] getContentCopy()
    {
        return null;
    }
    
    // Castable
    @Override
    public void cast()
    {
        AppConfig.getInstance().addMobileProperties(this);
    }
    
    @Override
    public void removeCast()
    {
        // Removes the same instance that cast added.
        AppConfig.getInstance().removeMobileProperties(this);
    }
    
}
