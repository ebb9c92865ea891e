package com.ralnoro.bi.dashboard.param;

/**
 * Offers basic parameter resolution capabilities to any type of request
 * object.
 * 
 */
public interface ParamResolver
{
    /**
     * Resolves a value either by a bare name or from a full parameter description.
     */
    String resolveParameter(String parameterName);

    String resolveParameter(DashboardParam param);
}
