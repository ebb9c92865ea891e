/*
 * Persisted entity under the name "MBS" that adds itself to the AppConfig singleton on cast and
 * removes itself on removeCast. It keeps no content copy.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;

public class MobileSettings extends SimpleFrameworkEntity implements Castable
{
    private static final long serialVersionUID = 1L;
    public static final String NAME = "MBS"; 
    
    public MobileSettings()
    {
        super.setPersistedName(NAME);
    }
    
    /**
     * No copy is kept: setContentCopy ignores its argument and getContentCopy returns null.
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
        AppConfig.getInstance().addMobileSettings(this);
    }
    
    @Override
    public void removeCast()
    {
        // Undoes cast by removing this instance.
        AppConfig.getInstance().removeMobileSettings(this);
    }
    
}
