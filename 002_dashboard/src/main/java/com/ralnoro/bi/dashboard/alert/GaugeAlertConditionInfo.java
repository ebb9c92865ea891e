package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * The GaugeAlertConditionInfo is DTO associated with the GaugeAlertCondition
 * CEO. A GaugeAlertCondition object is a conditional object that is based on a
 * a gauge definition and whether an interval desc exceeds a lower bound.
 */
public class GaugeAlertConditionInfo implements DTOObject {
    private static final long serialVersionUID = 1L;
    /**
     * Default identifier used when a DTO is built without setGaugeDefId; getDTO in
     * GaugeAlertCondition always overwrites it, possibly with null.
     */
    private String gaugeDefId = "VALUE";
    
    private String objectType = "Indicator";
    /**
     * Holds the already-parsed form of the entity's string interval index; 0 until set.
     */
    private int intervalIndex;
    /**
     * Stays 0 when the string form of the lower bound fails to parse during conversion.
     */
    private float percentGaugesInIntervalLowerBound = 0;
    /**
     * Not filled by GaugeAlertCondition.getDTO; it stays 0 unless set separately, so a 0 here
     * cannot tell "not computed" from a measured 0 percent.
     */
    private float percentGaugesInInterval;
    /**
     * propertyId and groupId are likewise never set by GaugeAlertCondition.getDTO and stay null
     * unless assigned elsewhere.
     */
    private String propertyId;
    private String groupId;


    private String alertSetId = null;

    /**
     * Sets the gauge definition identifier.
     * 
     * @param id
     *            The gauge definition identifier.
     */
    public void setGaugeDefId(String id) {
        this.gaugeDefId = id;
    }

    /**
     * Gets the gauge definition identifier
     * 
     * @return The gauge definition identifier
     */
    public String getGaugeDefId() {
        return this.gaugeDefId;
    }

    
    /**
     * Sets the alert object type
     * @param objectType
     */
    public void setObjectType(String objectType) {
    	this.objectType = objectType;
    }
    
    /**
     * Returns the alert object type
     * @return object type
     */
    public String getObjectType() {
    	return objectType;
    }
    
    
    
    /**
     * Sets the interval index.
     * 
     * @param intervalIndex
     *            The interval index.
     */
    public void setIntervalIndex(int intervalIndex) {
        this.intervalIndex = intervalIndex;
    }

    /**
     * Returns the interval index.
     * 
     * @return The interval index.
     */
    public int getIntervalIndex() {
        return this.intervalIndex;
    }

    /**
     * Sets the lower bound for the percent of gauges in the interval.
     * 
     * @param percentGaugesInIntervalLowerBound
     *            The lower bound for the percent of gauges in the interval.
     */
    public void setPercentGaugesInIntervalLowerBound(
            float percentGaugesInIntervalLowerBound) {
        this.percentGaugesInIntervalLowerBound = percentGaugesInIntervalLowerBound;
    }

    /**
     * Returns the lower bound for the percent of gauges in the interval.
     * 
     * @return The lower bound for the percent of gauges in the interval.
     */
    public float getPercentGaugesInIntervalLowerBound() {
        return percentGaugesInIntervalLowerBound;
    }

    /**
     * Sets the percent of gauges in the interval.
     * 
     * @param percentGaugesInInterval
     *            The percent of gauges in the interval.
     */
    public void setPercentGaugesInInterval(float percentGaugesInInterval) {
        this.percentGaugesInInterval = percentGaugesInInterval;
    }

    /**
     * Returns the percent of gauges in the interval.
     * 
     * @return The percent of gauges in the interval.
     */
    public float getPercentGaugesInInterval() {
        return percentGaugesInInterval;
    }

    /**
     * Sets the property identifier.
     * 
     * @param propertyId
     *            The property identifier.
     */
    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Returns the property identifier.
     * 
     * @return The property identifier.
     */
    public String getPropertyId() {
        return this.propertyId;
    }

    /**
     * Sets the group identifier.
     * 
     * @param groupId
     *            The group identifier.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the group identifier.
     * 
     * @return The group identifier.
     */
    public String getGroupId() {
        return this.groupId;
    }

    /**
     * Gets the alert set identifier..
     * 
     * @return The alert set identifier..
     */
    public String getAlertSetId() {
        return alertSetId;
    }

    /**
     * Sets the alert set identifier.
     * 
     * @param alertSetId
     *            The alert set identifier.
     */
    public void setAlertSetId(String alertSetId) {
        this.alertSetId = alertSetId;
    }
}
