/*
 * Serializable snapshot of an AlertConfig, with its lists turned into typed arrays of info
 * objects. copyFromConfig fills it in a fixed order: gauge conditions, then notification settings,
 * then subscribers, and each item converts itself through its own copyFromConfig.
 */
package com.ralnoro.bi.dashboard.alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class AlertConfigInfo implements Serializable {
    private GaugeAlertConditionInfo[] gaugeAlertConditionInfos = null;
    private SubscriberInfo[] subscribers = null;
    private NotificationConfigInfo notificationConfigInfo = null;
    private String name = null;

    public AlertConfigInfo() { }

    public void setName(String n) {
        name = n;
    }
    public String getName() {
        return name;
    }

    public void setGaugeAlertConditionInfo(GaugeAlertConditionInfo[] gaugeAlertConditionInfos) {
        this.gaugeAlertConditionInfos = gaugeAlertConditionInfos;
    }
    public GaugeAlertConditionInfo[] getGaugeAlertConditionInfo() {
        return gaugeAlertConditionInfos;
    }
    /**
     * Writes into the existing array, so an array long enough must already have been set or
     * copied; a null array or an out-of-range index throws.
     */
    public void setGaugeAlertConditionInfo(int i, GaugeAlertConditionInfo gACI) {
    	this.gaugeAlertConditionInfos[i] = gACI;
    }
    public GaugeAlertConditionInfo getGaugeAlertConditionInfo(int i) {
    	return gaugeAlertConditionInfos[i];
    }
    
    public NotificationConfigInfo getNotificationConfigInfo() {
        return notificationConfigInfo;
    }
    public void setNotificationConfigInfo(NotificationConfigInfo notificationConfigInfo) {
        this.notificationConfigInfo = notificationConfigInfo;
    }

    public SubscriberInfo[] getSubscribers() {
        return subscribers;
    }
    public void setSubscribers(SubscriberInfo[] subscribers) {
        this.subscribers = subscribers;
    }

    /**
     * A null config leaves every field as it was.
     */
    public void copyFromConfig(AlertConfig config) {
    	if (config == null){
    		return;
    	}

    	ArrayList gACs = config.getGaugeAlertConditions();
    	if (gACs == null){
    		// Returning here also skips the notification and subscriber copies, so those keep
    		// their earlier values.
    		return;
    	}
    	// The array is sized from the list, so with three conditions indx runs from 0 to 2 and
    	// fills every slot.
    	gaugeAlertConditionInfos = new GaugeAlertConditionInfo[gACs.size()];
    	int indx = 0;
        Iterator i = config.getGaugeAlertConditions().iterator();
        while(i.hasNext()) {
            GaugeAlertCondition condition = (GaugeAlertCondition)i.next();
            GaugeAlertConditionInfo myCondition = new GaugeAlertConditionInfo();
            myCondition.copyFromConfig(condition);
            gaugeAlertConditionInfos[indx] = myCondition;
            indx++;
        }

        // A new NotificationConfigInfo is made on each copy and replaces any earlier one.
        notificationConfigInfo = new NotificationConfigInfo();
        notificationConfigInfo.copyFromConfig(config.getNotificationConfig());

        ArrayList subs = config.getSubscribers();
    	// With a null subscriber list the conditions and notification info have already been
    	// replaced, but subscribers keeps its old value.
    	if (subs == null){
    		return;
    	}
    	indx = 0;
        subscribers = new SubscriberInfo[subs.size()];
        i = config.getSubscribers().iterator();
        while(i.hasNext()) {
        	SubscriberInfo subInfo = new SubscriberInfo();
        	subInfo.copyFromConfig((Subscriber)i.next());
        	subscribers[indx] = subInfo;
            indx++;
        }
        
    }
}
