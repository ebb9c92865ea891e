/*
 * Holds the four string settings of one dashboard parameter: the name it targets, a default value,
 * a source type and a source lookup. Every field starts as null. Each setter and getter pair
 * stores or returns one field as given, with no checks or conversion, so null or empty values pass
 * through unchanged.
 */
package com.ralnoro.bi.dashboard.param;

/**
 * Represents a metadata-driven parameter on a DashboardContainerEntity.
 * 
 */
public class DashboardParam
{
    private String targetName     = null;
    private String defaultValue   = null;
    private String sourceType     = null;
    private String sourceLookup   = null;

// **************************************
// *** Constructors
// **************************************

    public DashboardParam()
    {
    }

// **************************************
// *** Getters and setters
// **************************************

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue  = defaultValue;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setSourceLookup(String sourceLookup)
    {
        this.sourceLookup = sourceLookup;
    }

    public String getSourceLookup()
    {
        return sourceLookup;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    public String getSourceType()
    {
        return sourceType;
    }
}
