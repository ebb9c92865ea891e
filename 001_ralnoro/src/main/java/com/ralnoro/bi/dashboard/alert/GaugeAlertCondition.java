package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * One gauge condition of an alert, held as strings. The constants are the condition names sent to
 * the alert service.
 */
public class GaugeAlertCondition extends DashboardFrameworkEntity {

	public static final String INDICATOR_ID = "IndicatorId";
	public static final String GAUGE_DEF_ID = "GaugeDefId";
    public static final String INTERVAL_INDEX = "IntervalIndex";
    public static final String PERCENT_GAUGES_IN_INTERVAL = "PercentGaugesInInterval";
    public static final String SUBSCRIBER = "Subscriber";
    /**
     * Listed with the condition names, but not used in the code shown.
     */
    public static final String SUBSCRIBER_GROUP = "GROUP";
    public static final String ALERT_SET_ID = "AlertSetId";
    
    // the gauge definition the condition applies to
	private String gaugeDefId = null;
    // the type of object the alert is on
    private String objectType = "Indicator";
	// the interval index of the gauge id
    private String intervalIndex;
    // lower bound of the percentage of gauges in the interval
    private String percentGaugesInIntervalLowerBound = "0";
    // The key or ID of the alertSet that this condition belongs to
    private String alertSetId = null;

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


    public String getIntervalIndex() {
        return intervalIndex;
    }
    public void setIntervalIndex(String intervalIndex) {
        this.intervalIndex = intervalIndex;
    }
    public String getPercentGaugesInIntervalLowerBound() {
		return percentGaugesInIntervalLowerBound;
	}
	public void setPercentGaugesInIntervalLowerBound(
			String percentGaugesInIntervalLowerBound) {
		this.percentGaugesInIntervalLowerBound = percentGaugesInIntervalLowerBound;
	}
	
	public String getAlertSetId() {
		return alertSetId;
	}
	public void setAlertSetId(String alertSetId) {
		this.alertSetId = alertSetId;
	}

}
