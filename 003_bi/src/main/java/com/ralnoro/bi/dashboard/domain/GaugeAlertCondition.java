/*
 * One alert trigger on a gauge definition, made of the gauge definition id, an interval index and
 * a lower bound on the percentage of gauges in that interval. All three are strings that start
 * null, so no numeric parsing or range check happens here.
 */
package com.ralnoro.bi.dashboard.domain;

public class GaugeAlertCondition extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    private String gaugeDefId;
    private String intervalIndex;
    private String percentGaugesInIntervalLowerBound;
    
    public GaugeAlertCondition() {
        super();
    }
    
    public String getGaugeDefId() {
        return gaugeDefId;
    }

    public void setGaugeDefId(String gaugeDefId) {
        this.gaugeDefId = gaugeDefId;
    }

    public void setIntervalIndex(String intervalIndex) {
        this.intervalIndex = intervalIndex;
    }

    public String getIntervalIndex() {
        return intervalIndex;
    }

    public void setPercentGaugesInIntervalLowerBound(String percentGaugesInIntervalLowerBound){
        this.percentGaugesInIntervalLowerBound = percentGaugesInIntervalLowerBound;
    }
   
    public String getPercentGaugesInIntervalLowerBound() {
        return percentGaugesInIntervalLowerBound;
    }
}
