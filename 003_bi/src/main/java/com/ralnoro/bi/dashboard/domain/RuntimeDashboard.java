package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.domain.text.LocalizableTextBundle;

/**
 * Defines a configured dashboard together with its runtime localized text bundle.
 */
public class RuntimeDashboard extends BaseDashboard
{
    private static final long serialVersionUID = 1L;
    
    private LocalizableTextBundle runtimeTextBundle = null;

    /**
     * Constructor
     */
    public RuntimeDashboard() { }
    
    /**
     * Sets the localized text bundle
     * @param runtimeTextBundle - the localized text bundle
     */
    public void setRuntimeLocalizedTextBundle(LocalizableTextBundle runtimeTextBundle)
    {
        this.runtimeTextBundle = runtimeTextBundle;
    }
    
    /**
     * @return the localized text bundle
     */
    public LocalizableTextBundle getRuntimeLocalizedTextBundle()
    {
        return this.runtimeTextBundle;
    }
}
