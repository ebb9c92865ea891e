package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * Defines a specific aspect of a configured range
 */
public class Range extends DomainEntityObject
{
    private static final long serialVersionUID = 1L;

    private String target;
    private String secondaryTarget;
    private String scope;
    /**
     * Both locations are null until set and are held by reference, not copied.
     */
    private ObjectLocation gaugeAppearanceDefLocation     = null;
    private ObjectLocation rangeDefinitionLocation        = null;
    private String sortDirection;
    private String rangeDisplayFormat                     = null;
    /**
     * Starts as a non-null default instance. The setter below can replace it with null, so getters
     * may not always return an object.
     */
    private DynamicGaugePreferences dynamicGaugePrefs            = new DynamicGaugePreferences();

    /**
     * Sets the primary target value
     * @param target - the value to set
     */
    public void setTarget(String target)
    {
        // Targets are kept as strings and are not parsed as numbers here.
        this.target = target;
    }

    /**
     * Retrieves the primary target value
     * @return the primary target value
     */
    public String getTarget()
    {
        return target;
    }

    /**
     * Sets the secondary target value
     * @param secondaryTarget - the value to set
     */
    public void setSecondaryTarget(String secondaryTarget)
    {
        this.secondaryTarget = secondaryTarget;
    }

    /**
     * Retrieves the secondary target value
     * @return the secondary target value
     */
    public String getSecondaryTarget()
    {
        return secondaryTarget;
    }

    /**
     * @return the scope
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * @param scope
     *            the scope to set
     */
    public void setScope(String scope)
    {
        this.scope = scope;
    }

    /**
     * Set the ObjectLocation used by the gauge appearance definition
     * @param gaugeAppearanceDefLocation - the ObjectLocation to set
     */
    public void setGaugeAppearanceDefLocation(ObjectLocation gaugeAppearanceDefLocation)
    {
        this.gaugeAppearanceDefLocation = gaugeAppearanceDefLocation;
    }

    /**
     * Retrieve the ObjectLocation used by the gauage appearance definition
     * @return the ObjectLocation used by the gauage appearance definition
     */
    public ObjectLocation getGaugeAppearanceDefLocation()
    {
        return gaugeAppearanceDefLocation;
    }

    /**
     * Sets the range definition ObjectLocation
     * @param rangeDefinitionLocation - the range definition ObjectLocation to set
     */
    public void setRangeDefinitionLocation(ObjectLocation rangeDefinitionLocation)
    {
        this.rangeDefinitionLocation = rangeDefinitionLocation;
    }
    
    /**
     * Gets the range definition ObjectLocation
     * @return the range definition ObjectLocation
     */
    public ObjectLocation getRangeDefinitionLocation()
    {
        return rangeDefinitionLocation;
    }
    
    /**
     * Sets the sort direction
     * @param sortDirection - the sort direction to set
     */
    public void setSortDirection(String sortDirection)
    {
        this.sortDirection = sortDirection;
    }
    
    /**
     * Gets the sort direction
     * @return the sort direction
     */
    public String getSortDirection()
    {
        return sortDirection;
    }
    
    /**
     * Sets the range display format
     * @param rangeDisplayFormat - the range display format to set
     */
    public void setRangeDisplayFormat(String rangeDisplayFormat)
    {
        this.rangeDisplayFormat = rangeDisplayFormat;
    }
    
    /**
     * Gets the range display format
     * @return the range display format
     */
    public String getRangeDisplayFormat()
    {
        return rangeDisplayFormat;
    }

    /**
     * Sets the dynamic gauge preferences
     * @param dynamicPrefs - instance of dynamic gauge preferences
     */
    public void setDynamicGaugePreferences(DynamicGaugePreferences dynamicPrefs)
    {
        // The instance is stored by reference, so later changes to it are seen here.
        this.dynamicGaugePrefs = dynamicPrefs;
    }
    
    /**
     * Gets the dynamic gauge preferences
     * @return the dynamic gauge preferences
     */
    public DynamicGaugePreferences getDynamicGaugePreferences()
    {
        return dynamicGaugePrefs;
    }
}
