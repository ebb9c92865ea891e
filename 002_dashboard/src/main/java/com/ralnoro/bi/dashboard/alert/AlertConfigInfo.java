package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Transfer object holding an alert configuration for a given indicator.
 *
 */
public class AlertConfigInfo
	implements DTOObject
{

	private static final long serialVersionUID = 1L;
	
	//
	// Name of this alert
	//
	private String name = null;
	
	//
	// Array of gauge alert conditions each describing condition under which
	// the indicator alert will be triggered.
	//
	private GaugeAlertConditionInfo [] gaugeAlertConditionInfos = null;

	//
	// The notification configuration object represents information
	// regarding the subject, delivery type and hold interval for the 
	// indicator alert. 
	//
	private NotificationConfigInfo notificationConfigInfo = null;

	// 
	// Array of subscribers for the alert
	//
	private SubscriberInfo[] subscribers = null;
	
	/**
	 * Set name of this alert.
	 * 
	 * @param name - Name of this alert
	 */
	public void
	setName(
			String name) 
	{
		this.name = name;
	}

	/**
	 * Return name of this alert.
	 * 
	 * @return String name - Name of this alert
	 */
	public String
	getName() 
	{
		return name;
	}
	
	
	/**
	 * Set array of gauge alert conditions for this indicator alert.
	 * 
	 * @param gaugeAlertConditions - Array of gauge alert conditions for this indicator alert
	 */
	public void
	setGaugeAlertConditionInfo(
			GaugeAlertConditionInfo [] gaugeAlertConditions) 
	{
		// The array is stored as given, so the indexed accessors below only work after it has been
		// set with enough room.
		this.gaugeAlertConditionInfos = gaugeAlertConditions;
	}

	/**
	 * Return array of gauge alert conditions for this indicator alert.
	 * 
	 * @return GaugeAlertConditionInfo [] - Array of gauge alert conditions for this indicator alert
	 */
	public GaugeAlertConditionInfo []
	getGaugeAlertConditionInfo() 
	{
		return gaugeAlertConditionInfos;
	}

	/**
	 * Return indicator alert notification configuration object.
	 * 
	 * @return  NotificationConfigInfo object representing the 
	 * 			indicator alert notification configuration.
	 */
	public NotificationConfigInfo 
	getNotificationConfigInfo() 
	{
		return notificationConfigInfo;
	}

	/**
	 * Set indicator alert notification configuration.
	 * 
	 * @param notificationConfigInfo - NotificationConfigInfo object representing
	 * 							   indicator alert notification configuration.
	 */
	public void 
	setNotificationConfigInfo(NotificationConfigInfo notificationConfigInfo) 
	{
		this.notificationConfigInfo = notificationConfigInfo;
	}

	/**
	 * Set subscribers to be notified of an "alert" condition.
	 * 
	 * @param subscribers - Array of subscribers to be notified of an "alert" condition.
	 */
	public void 
	setSubscribers(SubscriberInfo [] subscribers) 
	{
		this.subscribers = subscribers;
	}

	/**
	 * Return array of subscribers to be notified of an "alert"
	 * condition.
	 * 
	 * @return SubscriberInfo [] subscribers
	 */
	public SubscriberInfo [] 
	getSubscribers() 
	{
		return subscribers;
	}

	

	/**
	 * Set the gauge alert condition at the given index.
	 * 
	 * @param i - Index into the gauge alert condition array
	 * @param gACI - Gauge alert condition to store
	 */
	public void 
	setGaugeAlertConditionInfo(
			int i, 
			GaugeAlertConditionInfo gACI) 
	{
		// Throws when no array has been set or i is outside its bounds. The array never grows.
		gaugeAlertConditionInfos[i] = gACI;
	}
	
	/**
	 * Return the gauge alert condition at the given index.
	 * 
	 * @param i - Index into the gauge alert condition array
	 * @return GaugeAlertConditionInfo at that index
	 */
	public GaugeAlertConditionInfo 
	getGaugeAlertConditionInfo(int i)
	{
		// Fails the same way as the setter when the array is unset or i is out of range.
		return gaugeAlertConditionInfos[i];
	}
	
}
