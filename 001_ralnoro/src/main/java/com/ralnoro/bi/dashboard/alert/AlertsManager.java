/*
 * Registers indicator alerts with an external alerts service. updateAlerts first deletes the
 * alerts stored under the indicator's alert set id. It then registers one Alert per subscriber of
 * each AlertConfig, which registerAlert builds from fixed conditions, numbered gauge conditions, a
 * delivery type, a name and a hold interval. The static helpers build and split the ids that tie
 * registered alerts back to an indicator. setAlertService must be called before updateAlerts,
 * which uses the shared alertService field.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.svcs.alerts.client.Alert;
import com.ralnoro.svcs.alerts.client.AlertCondition;
import com.ralnoro.svcs.alerts.client.AlertsServiceInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class AlertsManager {
    /**
     * Event, alert and application names passed to every registered Alert; a non-empty subject
     * replaces the alert name.
     */
    public static final String EVENT_NAME = "SAS.Dashboard.IndicatorChanged";
    public static final String ALERT_NAME = "SAS BI Dashboard Alert";
    public static final String APP_NAME = "SAS BI Dashboard";

    private AlertsServiceInterface alertService;

    public AlertsManager() { }
    public void setAlertService(AlertsServiceInterface asi) {
        alertService = asi;
    }

    /*
     * Builds the alert indicator id in the form: "_" + indicator.store + "_" + indicator.id
     */
    static public String makeAlertIndicatorId(IndicatorConfig config) {
        // Example: store "s" and id "42" give "_s_42".
        if (config == null) {
            return null;
        }
        String id = config.getId();
        String store = config.getStore();
        return "_" + store + "_" +id;
    }
    /*
     * This method generates the key for the alertSetId
     * indicator.id_
     * indicator.id_indicator.store
     * indicator.id_user_indicator.userName
     */
    static public String makeAlertSetId(IndicatorConfig indicatorConfig) {
    	// A null id yields the empty string. With id "42", a null store gives "42_", and store
    	// "user" with user name "u1" gives "42_user_u1".
    	String alertSetId = "";
    	String id = indicatorConfig.getId();
    	if (id != null){
    		alertSetId = id + "_";
    		String store = indicatorConfig.getStore();
    		if (store != null) {
    			alertSetId = alertSetId + store;
    			if (store.equals("user")) {
    				String userName = indicatorConfig.getUserName();
    				alertSetId = alertSetId + "_" +userName;
    			}
    		}
    		
    	}
    	
    	return alertSetId;
    }
    /**
     * Returns the text after the second underscore, so "_s_42" gives "42", reversing
     * makeAlertIndicatorId. Input that does not start with an underscore, or that ends right after
     * the second underscore, comes back unchanged.
     */
    static public String extractIndicatorId(String id) {
        if (id == null || id.length() == 0) {
            return id;
        }
        if (!id.startsWith("_")) {
            return id;
        }
        // With no second underscore indexOf gives -1, so i+1 is 0 and the whole string is
        // returned.
        int i = id.indexOf("_",1);
        if (i+1 >= id.length()) {
            return id;
        }
        return id.substring(i+1);
    }
    static public String extractAlertLevel(String id) {
        if (id == null || id.length() == 0) {
            return null;
        }
        if (!id.startsWith("_")) {
            return null;
        }
        int i = id.indexOf("_",1);
        if (i+1 >= id.length()) {
            return null;
        }
        // Returns the text between the first and second underscores, so "_s_42" gives "s".
        return id.substring(1, i);
    }

    public void updateAlerts(IndicatorConfig indicator) {
        String indicatorId = makeAlertIndicatorId(indicator);
        // Both ids come from the same IndicatorConfig, so the delete and the registrations below
        // refer to the same alert set.
        String alertSetId = makeAlertSetId(indicator);
        
        // First delete all current alerts for this indicator
        try {
            // Deletes by alertSetId, which identifies the alerts of this indicator in its store
            alertService.deleteAlertsWithObjectValue("AlertSetId", alertSetId);
        } catch(Exception e) {
            // A failed delete is only printed, and registration still goes ahead.
            e.printStackTrace();
        }

        ArrayList alerts = indicator.getAlertConfigs();
        if (alerts == null) {
            // With no alert configs the indicator is left with no alerts, since the old ones were
            // deleted above.
            return;
        }
        // register alerts for each subscriber
        Iterator i = alerts.iterator();
        while(i.hasNext()) {
            AlertConfig alert = (AlertConfig)i.next();
            if (alert.getSubscribers() != null) {
                Iterator j = alert.getSubscribers().iterator();
                while(j.hasNext()) {
                    Subscriber subscriber = (Subscriber)j.next();
                    try {
                        // Each subscriber gets its own Alert; an exception here is logged and the
                        // loop moves on to the next subscriber.
                        registerAlert(indicatorId,
                            alertSetId,
                            alert.getGaugeAlertConditions(),
                            alert.getNotificationConfig(),
                            subscriber);
                    } catch (Exception e) {
                        Logger.error(this, "Error in registering alert " + indicatorId + " (" + e.getClass().toString() + ": " + e.getMessage() + ").", e);
                    }
                }
            }
        }
    }

    /**
     * Builds one Alert for one subscriber from the given conditions and notification settings and
     * registers it with alertService.
     */
    private void registerAlert(String indicatorId,
        String alertSetId,
        ArrayList gaugeAlertConditions,
        NotificationConfig notificationConfig,
        Subscriber subscriber) {
        // create the event name
        String eventName = EVENT_NAME;
        String alertName = ALERT_NAME;
        String targetDirective = "";
        String targetParams = "";
        String targetUrl = "";

        // create the conditions for the alert - the standard conditions for all alerts
        int conditionIndex = 0;
        ArrayList conditions = new ArrayList();
        // These three conditions are added for every alert, before any gauge conditions.
        conditions.add(new AlertCondition(GaugeAlertCondition.INDICATOR_ID, 4, indicatorId));
        conditions.add(new AlertCondition(GaugeAlertCondition.ALERT_SET_ID, 4, alertSetId));
        conditions.add(new AlertCondition(GaugeAlertCondition.SUBSCRIBER, 4, subscriber.getName()));

        // add the unique conditions for this gauge
        Iterator k = gaugeAlertConditions.iterator();
        while(k.hasNext()) {
            GaugeAlertCondition condition = (GaugeAlertCondition)k.next();
        	// Condition names take the loop index as a suffix, so two gauge conditions give
        	// GaugeDefId0, IntervalIndex0 and PercentGaugesInInterval0, then the same names ending
        	// in 1.
        	conditions.add(new AlertCondition(GaugeAlertCondition.GAUGE_DEF_ID+conditionIndex, 4, condition.getGaugeDefId()));
        	conditions.add(new AlertCondition(GaugeAlertCondition.INTERVAL_INDEX+conditionIndex, 4, condition.getIntervalIndex()));
        	conditions.add(new AlertCondition(GaugeAlertCondition.PERCENT_GAUGES_IN_INTERVAL+conditionIndex, 2, condition.getPercentGaugesInIntervalLowerBound()));
            conditionIndex++;
        }

        // create the delivery type
        short deliveryType = 5;
        // deliveryType stays 5 for the email setting and for any value other than the two matched
        // here.
        if(notificationConfig.getDeliveryType().equals(NotificationConfig.DELIVERY_TYPE_PORTLET)) {
            deliveryType = 4;
        } else if(notificationConfig.getDeliveryType().equals(NotificationConfig.DELIVERY_TYPE_EMAIL_AND_PORTLET)) {
            deliveryType = 6;
        }

        // use the subject of the alert as the alert name when one is set
        String subject = notificationConfig.getSubject();
        if (subject != null && !subject.equals("")){
            alertName = subject;
        }
        // *************************************************
        // create the alert object
        // *************************************************
        Alert myAlert = new Alert(eventName, subscriber.getName(), deliveryType, alertName, targetDirective, targetParams, conditions);
        myAlert.setApplication(APP_NAME);
        myAlert.setTargetUrl(targetUrl);
        if(subscriber.isGroup()) myAlert.setSubscriberType((short) 1);
        else myAlert.setSubscriberType((short) 0);
        // Set the hold interval
        float holdValue = Float.parseFloat(notificationConfig.getHoldValue());
        // A hold value of zero or less leaves the hold interval unset on the Alert.
        if (holdValue > 0){
	        long holdInterval = 3600000;  //1 hour
	        // Example: 1.5 hours gives 5400000 ms. Larger units are computed as long and the
	        // result is capped at the int range.
	        holdInterval = Math.round(holdInterval*(double)holdValue);
	        String holdUnit = notificationConfig.getHoldUnit();
	        // The hours unit, and any unit not matched here, keeps the hour-based value; 2 days
	        // gives 7200000 * 24 = 172800000 ms.
	        if (holdUnit.equals(NotificationConfig.HOLD_UNIT_DAYS)){
	        	holdInterval = holdInterval*24;
	        }
	        else if (holdUnit.equals(NotificationConfig.HOLD_UNIT_WEEKS)){
	        	holdInterval = holdInterval*24*7;
	        }
	        else if (holdUnit.equals(NotificationConfig.HOLD_UNIT_MONTHS)){
	        	// A month is counted as 30 days here.
	        	holdInterval = holdInterval*24*30;
	        }
	        // One month is 2592000000 ms, above Integer.MAX_VALUE of 2147483647, so the cap is
	        // what gets sent.
	        myAlert.setNotificationHoldInterval((int)Math.min(holdInterval, Integer.MAX_VALUE));
        }
        alertService.register(myAlert);
    }
}
