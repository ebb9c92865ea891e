/*
 * Serializable, typed copy of a GaugeAlertCondition. copyFromConfig copies the ids and object type
 * and parses the string interval index and lower bound into an int and a float.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.Serializable;

public class GaugeAlertConditionInfo implements Serializable {

	/**
	 * Kept until copyFromConfig or setGaugeDefId replaces it; copyFromConfig stores whatever the
	 * source holds, null included.
	 */
	private String gaugeDefId = "VALUE";
	// the type of object the alert is on
	private String objectType = "Indicator";
	private int intervalIndex;
	// lower bound of the percentage of gauges in the interval
	private float percentGaugesInIntervalLowerBound = 0;
	/**
	 * percentGaugesInInterval, propertyId and groupId are not touched by copyFromConfig and change
	 * only through their setters.
	 */
	private float percentGaugesInInterval;
	private String propertyId;
	private String groupId;
	// The key or ID of the alertSet that this condition belongs to
	private String alertSetId = null;

	public GaugeAlertConditionInfo(){}

	public void setGaugeDefId(String id) {
		this.gaugeDefId = id;
	}
	public String getGaugeDefId() {
		return this.gaugeDefId;
	}
	
	public void setObjectType(String type) {
		this.objectType = type;
	}
	public String getObjectType() {
		return this.objectType;
	}

	public int getIntervalIndex() {
		return intervalIndex;
	}
	public void setIntervalIndex(int intervalIndex) {
		this.intervalIndex = intervalIndex;
	}
	public float getPercentGaugesInIntervalLowerBound() {
		return percentGaugesInIntervalLowerBound;
	}
	public void setPercentGaugesInIntervalLowerBound(
			float percentGaugesInIntervalLowerBound) {
		this.percentGaugesInIntervalLowerBound = percentGaugesInIntervalLowerBound;
	}

	public float getPercentGaugesInInterval() {
		return percentGaugesInInterval;
	}
	public void setPercentGaugesInInterval(
			float percentGaugesInInterval) {
		this.percentGaugesInInterval = percentGaugesInInterval;
	}
	
	/**
	 * Fields are assigned in order, so a failed index parse leaves the ids and object type already
	 * copied.
	 */
	public void copyFromConfig(GaugeAlertCondition config){
    	gaugeDefId = config.getGaugeDefId();
    	objectType = config.getObjectType();
    	alertSetId = config.getAlertSetId();
    	// Integer.parseInt throws NumberFormatException for a null or non-numeric index, and that
    	// ends the copy before the lower bound is read.
    	intervalIndex = Integer.parseInt(config.getIntervalIndex());
    	String pctGauges = config.getPercentGaugesInIntervalLowerBound(); 
    	// A non-numeric lower bound such as "abc" is logged at debug level, and the field keeps
    	// its previous value, which is 0 for a new object.
    	try{
    		percentGaugesInIntervalLowerBound = Float.parseFloat(pctGauges);
    		
    	}catch(NumberFormatException e){
            Logger.debug(this, e.getMessage());
    	}
		
	}

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getPropertyId() {
		return propertyId;
	}
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	public String getAlertSetId() {
		return alertSetId;
	}
	public void setAlertSetId(String alertSetId) {
		this.alertSetId = alertSetId;
	}
    
}
