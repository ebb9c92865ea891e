package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.persistence.DTOContainer;

import java.util.List;

/**
 * Class that defines an alert configuration for a given indicator 
 * (associated with an indicator config object).
 *
 */
public class AlertConfig
	extends DashboardFrameworkEntity
	implements DTOContainer
{
	
	private static final long serialVersionUID = 1L;

	//
	// List of gauge alert conditions each describing condition under which
	// the indicator alert will be triggered.
	//
	private List<GaugeAlertCondition> gaugeAlertConditions = null;

	//
	// The notification configuration object represents information
	// regarding the subject, delivery type and hold interval for the 
	// indicator alert. 
	//
	private NotificationConfig notificationConfig = null;

	// List of subscribers for the alert
	private List<Subscriber> subscribers = null;
	
	/**
	 * Set list of gauge alert conditions for this indicator alert.
	 * 
	 * @param gaugeAlertConditions - List of gauge alert conditions for this indicator alert
	 */
	public void
	setGaugeAlertConditions(
			List<GaugeAlertCondition> gaugeAlertConditions) 
	{
		this.gaugeAlertConditions = gaugeAlertConditions;
	}

	/**
	 * Return list of gauge alert conditions for this indicator alert.
	 * 
	 * @return List<GaugeAlertCondition> gaugeAlertConditions - List of gauge alert conditions for this indicator alert
	 */
	public List<GaugeAlertCondition>
	getGaugeAlertConditions() 
	{
		return gaugeAlertConditions;
	}

	/**
	 * Return indicator alert notification configuration object.
	 * 
	 * @return  NotificationConfig object representing the 
	 * 			indicator alert notification configuration.
	 */
	public NotificationConfig 
	getNotificationConfig() 
	{
		return notificationConfig;
	}

	/**
	 * Set indicator alert notification configuration.
	 * 
	 * @param notificationConfig - NotificationConfig object representing
	 * 							   indicator alert notification configuration.
	 */
	public void 
	setNotificationConfig(NotificationConfig notificationConfig) 
	{
		this.notificationConfig = notificationConfig;
	}

	/**
	 * Set list of subscribers to be notified of an "alert" condition.
	 * 
	 * @param subscribers - List of subscribers to be notified of an "alert" condition.
	 */
	public void 
	setSubscribers(List<Subscriber> subscribers) 
	{
		this.subscribers = subscribers;
	}

	/**
	 * Return list of subscribers to be notified of an "alert"
	 * condition.
	 * 
	 * @return List<Subscriber> subscribers
	 */
	public List<Subscriber> 
	getSubscribers() 
	{
		return subscribers;
	}

	
	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.persistence.DTOContainer#getDTO()
	 */
	public AlertConfigInfo 
	getDTO()
	{
		AlertConfigInfo aci = new AlertConfigInfo();
		
		List<GaugeAlertCondition> gacList = this.getGaugeAlertConditions();
		if (gacList != null && gacList.size() > 0) {
			// With a null or empty list the DTO field is never set, so the receiver sees null and
			// never an empty array.
			GaugeAlertConditionInfo[] gacArray = new GaugeAlertConditionInfo[gacList.size()];
			int idx = 0;
			for(GaugeAlertCondition gac : gacList) {
				// The order of the list is kept in the array.
				gacArray[idx++] = gac.getDTO();
			}
			aci.setGaugeAlertConditionInfo(gacArray);
		}
		
		// A notification config is required here, since a null one throws before the subscribers
		// are copied.
		aci.setNotificationConfigInfo(this.getNotificationConfig().getDTO());
		
		List<Subscriber> subList = this.getSubscribers();
		if (subList != null && subList.size() > 0) {
			// Subscribers follow the same rule: none gives null and not an empty array.
			SubscriberInfo[] subArray = new SubscriberInfo[subList.size()];
			int idx = 0;
			for (Subscriber sub : subList){
				subArray[idx++] = sub.getDTO();
			}
			aci.setSubscribers(subArray);
		}	
		return aci;
	}

	
}
