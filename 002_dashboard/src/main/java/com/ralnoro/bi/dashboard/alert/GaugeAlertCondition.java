package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.persistence.DTOContainer;

/**
 * A GaugeAlertCondition object is a conditional object that is based on a a
 * gauge definition and whether an interval of classification exceeds a lower
 * bound.
 */
public class GaugeAlertCondition extends DashboardFrameworkEntity implements
        DTOContainer {
    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger
            .getLogger(GaugeAlertCondition.class);

    /**
     * The labeled property for the indicator identifier.
     */
    public static final String INDICATOR_ID = "IndicatorId";
    /**
     * The labeled property for the gauge definition identifier.
     */
    public static final String GAUGE_DEF_ID = "GaugeDefId";
    /**
     * The labeled property for the gauge interval index.
     */
    public static final String INTERVAL_INDEX = "IntervalIndex";
    /**
     * The labeled property for the percent of gauges in a given interval.
     */
    public static final String PERCENT_GAUGES_IN_INTERVAL = "PercentGaugesInInterval";
    
    /**
     * Property label constants; none of the shown methods of this class read them.
     */
    public static final String SUBSCRIBER = "Subscriber";
    public static final String SUBSCRIBER_GROUP = "GROUP";
    
    /**
     * The label for the alert set parameter.
     */
    public static final String ALERT_SET_ID = "AlertSetId";
   
    private String gaugeDefId;
    
    /**
     * Default copied into the DTO unchanged unless replaced by setObjectType.
     */
    private String objectType = "Indicator";
    /**
     * Stored as text but must hold an integer string before getDTO is called, since getDTO parses
     * it with Integer.parseInt.
     */
    private String intervalIndex;
    /**
     * Kept as text so any input can be stored; it is only converted to a float in getDTO, and
     * defaults to "0" so that conversion succeeds when never set.
     */
    private String percentGaugesInIntervalLowerBound = "0";
   
    private String alertSetId = null;

    /**
     * Creates an empty GaugeAlertCondition instance.
     */
    public GaugeAlertCondition() {
        // Passes true to the entity base constructor, as NotificationConfig also does.
        super(true);
    }

    /**
     * Sets the gauge definition identifier.
     * 
     * @param gaugeDefId
     *            The gauge definition identifier.
     */
    public void setGaugeDefId(String gaugeDefId) {
        this.gaugeDefId = gaugeDefId;
    }

    /**
     * Returns the gauge definition identifier.
     * 
     * @return The gauge definition identifier.
     */
    public String getGaugeDefId() {
        return gaugeDefId;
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
    public void setIntervalIndex(String intervalIndex) {
        this.intervalIndex = intervalIndex;
    }

    /**
     * Returns the interval index.
     * 
     * @return The interval index.
     */
    public String getIntervalIndex() {
        return this.intervalIndex;
    }

    /**
     * Sets the lower bound for the percent of gauges in the interval.
     * 
     * @param percentGaugesInIntervalLowerBound
     *            The lower bound for the percent of gauges in the interval.
     */
    public void setPercentGaugesInIntervalLowerBound(
            String percentGaugesInIntervalLowerBound) {
        this.percentGaugesInIntervalLowerBound = percentGaugesInIntervalLowerBound;
    }

    /**
     * Returns the lower bound for the percent of gauges in the interval.
     * 
     * @return The lower bound for the percent of gauges in the interval.
     */
    public String getPercentGaugesInIntervalLowerBound() {
        return percentGaugesInIntervalLowerBound;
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

    /**
     * Gets the alert set identifier.
     * 
     * @return The alert set identifier.
     */
    public String getAlertSetId() {
        return alertSetId;
    }

    
    /**
     * {@inheritDoc}
     */
    public GaugeAlertConditionInfo getDTO() {
        // Field-by-field copy, including the alert set identifier.
        GaugeAlertConditionInfo gaci = new GaugeAlertConditionInfo();
        gaci.setGaugeDefId(this.getGaugeDefId());
        gaci.setAlertSetId(this.getAlertSetId());
        gaci.setObjectType(this.getObjectType());
        // No guard here: a null or non-numeric interval index throws NumberFormatException (or
        // from parseInt on null) out of getDTO, unlike the lower bound below.
        gaci.setIntervalIndex(Integer.parseInt(this.getIntervalIndex()));
        try {
            // A lower bound that fails to parse is only logged at debug level; the DTO then keeps
            // its own default of 0, so "abc" and "0" yield the same DTO.
            gaci.setPercentGaugesInIntervalLowerBound(Float.parseFloat((this
                    .getPercentGaugesInIntervalLowerBound())));
        } catch (NumberFormatException nfe) {
            logger.debug("Error in converting float from string.", nfe);
        }

        return gaci;
    }
}
