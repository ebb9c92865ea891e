package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.svcs.alerts.client.Alert;
import com.ralnoro.svcs.alerts.client.AlertCondition;
import com.ralnoro.svcs.alerts.client.AlertsServiceInterface;
import com.ralnoro.svcs.notifications.client.AlertNotification;
import com.ralnoro.svcs.notifications.client.AlertNotificationRetrievalServiceInterface;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Manager class for handling indicator alerts.
 *
 */
public class AlertsManager {

	private static Logger logger = Logger.getLogger(AlertsManager.class); 
	
	public static final String EVENT_NAME = "SAS.Dashboard.IndicatorChanged";
	public static final String ALERT_NAME = "SAS BI Dashboard Alert";
	public static final String APP_NAME = "SAS BI Dashboard";
	
	public static final String ALERT_DASHBOARD_CUSTOM_LOCATION  = "_MOBILE_BI_ALERT_DASHBOARD";
	public static final String ALERT_DASHBOARD_TEMPLATE = "alert.dtx";
	
	public static final String INDICATOR_KEY = "indicatorKey";

	private AlertsServiceInterface alertService;
	private AlertNotificationRetrievalServiceInterface alertNotificationService;

	public
	void setAlertService(AlertsServiceInterface asi)
	{
		alertService = asi;
	}

	public 
	void setAlertNotificationService(
			AlertNotificationRetrievalServiceInterface anrsi)
	{
		alertNotificationService = anrsi;
	}

	//
	// Constructs a string that can be used as the id for an 
	// indicator when it is used with the alert service.
	//
	public static
	String makeAlertIndicatorId(IndicatorConfig config)
	{
		if (config == null)
		{
			return null;
		}		
		if (config.getIndicatorDefinition() == null)
		{
			// Without an indicator definition no alert indicator id can be built.
			logger.warn("Unable to makeAlertIndicatorId because Indicator Definition is null - " + config.getLocationPath());
			return null;
		}		
		// Format is "_" + store + "_" + definition id, for example "_USER_abc" when the store text
		// is "USER" and the id is "abc". extractIndicatorId and extractAlertLevel split on the
		// same layout.
		return "_" + config.getStore().getText() +  "_" +config.getIndicatorDefinition().getId();
	}
	
	//
	// Constructs a string that can be used as an AlertSetId for an 
	// indicator when it is used with the alert service.
	//
	public static 
	String makeAlertSetId(IndicatorConfig indicatorConfig)
	{
		String alertSetId = "";
		// Unlike makeAlertIndicatorId there is no null check here, so a config without an
		// indicator definition throws.
		String id = indicatorConfig.getIndicatorDefinition().getId();
		if (id != null) 
		{
			alertSetId = id + "_";
			IndicatorConfig.STORE store = indicatorConfig.getStore();
			if (store != null)
			{
				alertSetId += store.getText();
				if (store == IndicatorConfig.STORE.USER)
				{
					String userName = indicatorConfig.getUserName();
					// User store ids carry the user name, so each user's set of the same indicator
					// is kept apart. For example "abc_USER_jdoe".
					alertSetId += "_" + userName;
				}
			}
		}
		return alertSetId;
	}

	//
	// Returns the indicator ID given an alert indicator id (without the store prefix).
	//
	public static
	String extractIndicatorId(String id)
	{
		if (id == null || id.length() == 0 || !id.startsWith("_"))
		{
			return id;
		}
		int i = id.indexOf("_", 1);
		// Cuts at the second underscore: "_USER_abc" gives "abc". With no second underscore, i is
		// -1 and the substring starts at 0, so the id comes back whole. An id ending just after
		// that underscore also comes back unchanged.
		return ((i+1 >= id.length()) ? id : id.substring(i+1));
		
	}
	
	//
	// Returns the alert level (store) given the alert indicator id (should have store prefix).
	//
	public static
	String extractAlertLevel(String id)
	{
		if (id == null || id.length() == 0 || !id.startsWith("_"))
		{
			return null;
		}
		int i = id.indexOf("_", 1);
		// "_USER_abc" gives "USER". With no second underscore, i+1 is 0, so substring(1,-1)
		// throws.
		return ((i+1 >= id.length()) ? null : id.substring(1,i));
		
	}

	//
	// Updates the dashboard alerts for a given indicator.
	//
	public 
	void updateAlerts(DashboardContext ctxt, IndicatorConfig indicator)
	{
		//
		// First unregister currently defined alerts if any.
		//
		String alertSetId = makeAlertSetId(indicator);
		try
		{
			// Deleting the whole set first means that alerts removed from the config do not stay
			// registered. A failed delete is only logged, and registration goes on anyway.
			alertService.deleteAlertsWithObjectValue("AlertSetId", alertSetId);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
		//
		// Then register new alert set. An alert set is identified by the
		// indicator id, the store and, for user indicators, the user.
		//
		List<AlertConfig> alerts = indicator.getAlertConfigs();
		if (alerts == null)
		{
			// With no alert configs the earlier delete leaves the indicator with no alerts at all.
			return;
		}
		
		//
		// register alerts;
		// Each alert may have multiple subscribers
		//
		for( AlertConfig alert : alerts) 
		{
			
			if(alert.getSubscribers() != null) 
			{
				for( Subscriber subscriber  : alert.getSubscribers()) 
				{
					try
					{
					    // One service alert is registered for each subscriber of each alert
					    // config, all under the same alert set id.
					    registerAlert(ctxt, indicator, alertSetId, alert.getGaugeAlertConditions(), 
							          alert.getNotificationConfig(), subscriber);
					    
					    logger.debug("Registered alert - alertSet: " + alertSetId 
						    			 	     + ", indicator: " + makeAlertIndicatorId(indicator) 
			         					         + ", subscriber: " + subscriber.getName());
					}
					catch (Exception e)
					{
						// Note that an error in registering a particular alert is not re-thrown,
						// so the other alerts get a chance at registration and the alert set
						// was already deleted above.
						logger.error("Error in registering alert " + makeAlertIndicatorId(indicator) 
								+ " (" + e.getClass().toString() + ": " + e.getMessage() + ").", e); 
					}
				}
				
			}
		}

	}

	//
	// Creates an alert.
	//
	private 
	void registerAlert(
			DashboardContext ctxt,
			IndicatorConfig indicator, 
			String alertSetId,
			List<GaugeAlertCondition> gaugeAlertConditions, 
			NotificationConfig notificationConfig, 
			Subscriber subscriber
		)
	{

        String alertName = ALERT_NAME;
        String targetDirective = "DisplayIndicator";
        String targetUrl = "";		
        // These parameters are parsed back by getIndicatorIdsBySubscriptionId, which looks for
        // "indicator=" and INDICATOR_KEY, so the two must change together.
        String targetParams = "indicator=" + DashboardUtil.urlEncodeUtf8(indicator.getIndicatorDefinitionLocation().getPath()) + "&" +
							  INDICATOR_KEY + "=" +indicator.getIndicatorDefinition().getLocationKey(); 

		//
		// Construct alert conditions
		//
	    List<AlertCondition> conditions = new ArrayList<AlertCondition>();
	    
	    //
	    // First the indicator id condition, which acts as a kind of 
	    // filter/key. An indicator may have multiple alerts with
	    // possibly different subscribers.
	    //
	    conditions.add(new AlertCondition("IndicatorId", 4, makeAlertIndicatorId(indicator)));

	    //
	    // Next an identifier for the group of alerts (alert set);
	    // this allows deleting all alert definitions of the set at once.
	    //
	    conditions.add(new AlertCondition("AlertSetId", 4, alertSetId));
	    
	    //
	    // Next, the subscriber condition, which acts as a kind of key. 
	    //
	    conditions.add(new AlertCondition("Subscriber", 4, subscriber.getName()));

	    //
	    // Add gauge alert conditions. Each gauge alert condition consists of
	    // three specialized conditions:
	    // - GaugeDefId is the id of the gauge on which a condition holds for
	    //   an indicator alert.
	    // - IntervalIndex is the interval for the above gauge.
	    // - PercentGaugesInInterval is the lower bound of the percentage of
	    //   gauges in the above interval.
	    //
	    int conditionIndex = 0;
	    // A null condition list throws here, and the caller logs that per subscriber. The numeric
	    // suffix keeps the three conditions of each gauge condition together and apart from the
	    // next one.
	    for(GaugeAlertCondition condition : gaugeAlertConditions) 
	    {
	    	conditions.add(new AlertCondition("GaugeDefId" + conditionIndex,
	    			4, condition.getGaugeDefId()));
	    	conditions.add(new AlertCondition("IntervalIndex" + conditionIndex,
	    			4, condition.getIntervalIndex()));
	    	conditions.add(new AlertCondition("PercentGaugesInInterval"+ conditionIndex,
	    			2, condition.getPercentGaugesInIntervalLowerBound()));
	    	conditionIndex++;
	    }
	    
        // 5 = e-mail, 4 = portlet, 6 = e-mail and portlet
        short deliveryType = 5;
        // Any delivery type other than the two tested here falls back to 5.
        if (notificationConfig.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.PORTLET)
        {
        	deliveryType = 4;
        }
        else if (notificationConfig.getDeliveryType() == NotificationConfig.DELIVERY_TYPE.EMAIL_AND_PORTLET)
        {
        	deliveryType = 6;
        }

        // Set the title, if provided in the notification configuration
        String subject = notificationConfig.getSubject();
        if (subject != null && !subject.equals(""))
        {
        	alertName = subject;
        }
        
        Alert myAlert = new Alert(EVENT_NAME, subscriber.getName(), deliveryType,
                alertName, targetDirective, targetParams, conditions);
        myAlert.setApplication(APP_NAME);
        myAlert.setTargetUrl(targetUrl);
        
        if (subscriber.isGroup())
        {	
           // 1 marks a group subscriber and 0 a single person.
           myAlert.setSubscriberType((short) 1);            
        }
        else
        {
        	myAlert.setSubscriberType((short) 0);            
        }

		float holdValue = 0.0f;
		try
		{
		 	// A null hold value throws NullPointerException, which is not caught here and reaches
		 	// the per-subscriber handler in updateAlerts.
		 	holdValue = Float.parseFloat(notificationConfig.getHoldValue());
		}
		catch(NumberFormatException e)
		{
			//
			// If the hold value (as a string) is invalid, i.e. unable to be
			// parsed, then just consider it to be 0 (disabled).
			//
			logger.debug("Error in converting float from string.",e);
		}
					
		// Zero or negative values register no hold interval.
		if (holdValue > 0)
		{
			long holdInterval = 3600000;
			//
			// Convert to hours, days, weeks or months. First assume hours and
			// convert to milliseconds.
			//
			holdInterval = Math.round(holdInterval*holdValue);
			NotificationConfig.HOLD_UNIT holdUnit = notificationConfig.getHoldUnit();
			if (holdUnit == NotificationConfig.HOLD_UNIT.DAYS) 
			{
				holdInterval *= 24;
			}
			else if (holdUnit == NotificationConfig.HOLD_UNIT.WEEKS) 
			{
				holdInterval *= 168;
			}
			else if (holdUnit == NotificationConfig.HOLD_UNIT.MONTHS) 
			{
				// 720 is 24 × 30, so a month here is counted as 30 days of hours. The product is
				// worked out as a long and held at the largest int value, since it may not fit in an int.
				holdInterval = (int) Math.min(holdInterval * 720, Integer.MAX_VALUE);
			}
			
			myAlert.setNotificationHoldInterval((int) Math.min(holdInterval, Integer.MAX_VALUE));
		}
		alertService.register(myAlert);
    }

	/**
	 * List of indicator locations with active alerts for a user and his groups 
	 * 
	 */
	public 
	List<ObjectLocation> getIndicatorsWithActiveAlerts(
			DashboardContext ctxt, 
			long expirationInterval)
	{
		List<ObjectLocation> objectLocs = new ArrayList<ObjectLocation>();
		List<String> groups = new ArrayList<String>();
		// Notifications sent to the user directly are read first, then those for each group. The
		// list holds each location only once.
		getIndicatorIdsBySubscriptionId(objectLocs, ctxt.getUser(), expirationInterval);
		
		try 
		{
			FilterComponent component = new FilterComponent();
			FilterComponent nameComp = new FilterComponent();
			nameComp.setFilter( "Name", 1, ctxt.getUser() );
			component.addComponent(nameComp);
			
			FilterComponent descComp = new FilterComponent();
			descComp.setFilter( "Desc", 1, ctxt.getUser() );
			component.addComponent(descComp);
			// Matches a person whose Name or Desc equals the user. Only the first match is used.
			component.setAggregation(1);
	
			Filter filter = new Filter();
			filter.setFilterComponent(component);
			filter.setType( "Person" );
			
			//get the login user
			List persons = MetadataUtil.find(ctxt.getUserContext(), filter);
			
			if (persons.size() > 0)
			{
				PersonInterface person = (PersonInterface)persons.get(0);

				// get the identityGroups information for this person
				Iterator i = person.getIdentityGroups().iterator();
				while (i.hasNext())
				{
					groups.add(((IdentityGroupInterface)i.next()).getName());
				}
			}
		}
		catch (Exception e)
		{
			// When the group lookup fails, only the user's own notifications are returned.
			logger.warn("Unable to retrieve group alerts", e);
		}
		
		for (String group : groups)
		{
			getIndicatorIdsBySubscriptionId(objectLocs, group, expirationInterval);
		}

		return objectLocs;
	}
	
	private
	void getIndicatorIdsBySubscriptionId(List<ObjectLocation> objectLocs, String subscriptionId, long expirationInterval)
	{
		List <AlertNotification> notifications = alertNotificationService.getNotifications(subscriptionId);

		for (AlertNotification notification : notifications) 
		{
			
			try
			{
				String eventName = notification.getEventName();
				if (eventName != null &&
						eventName.equals(AlertsManager.EVENT_NAME) &&
						!hasExpired(notification, expirationInterval))
				{
					// extract the indicator from the target params
					String targetParams = notification.getTargetParms();
					if (targetParams != null && targetParams.length() > 0)
					{
						String indicatorKey = null;
						String indicatorPath = null;
						String[] params = targetParams.split("&");
						for (int i=0; i < params.length; i++)
						{
							String param = params[i];
							// This check is tried before "indicator=" so that indicatorKey is not
							// read as the path. A plain substring match would also take any
							// parameter that contains these names.
							if (param.indexOf(AlertsManager.INDICATOR_KEY + "=") > -1)
							{
								String[] pair = param.split("=");
								// split("=") drops an empty trailing part, so "indicatorKey="
								// makes pair[1] throw. That exception is caught for each
								// notification in turn.
								indicatorKey = pair[1];
							}
							else if (param.indexOf("indicator=") > -1)
							{
								String[] pair = param.split("=");
								try
								{
									// A decoding failure leaves the path null, and the
									// notification is then skipped.
									indicatorPath = URLDecoder.decode(pair[1], "UTF-8");
								}
								catch (Exception e)
								{
									
								}
							}
						}
						if (indicatorKey != null && indicatorPath != null)
						{
						    ObjectLocation objectLoc = ObjectLocation.fromKeyPath(indicatorKey, indicatorPath);
						    if (!objectLocs.contains(objectLoc))
						    {
							    objectLocs.add(objectLoc);
						    }
						    logger.debug("Adding Alert Notification for: " + subscriptionId
						        + " - " + indicatorKey 
							    + " - " + indicatorPath
								+ " - " + notification.getDescription());
					    }
					}
				}
				
			}
			catch (Exception e)
			{
				logger.warn("Unable to process Alert Notification for subscriber " + subscriptionId + " - " + e.getMessage());
				if (logger.isDebugEnabled())
				{
					logger.debug("Error processing Alert Notification", e);
				}
			}	
		}
	}

	public 
	boolean hasExpired(AlertNotification notification, long expirationInterval)
	{
		if (expirationInterval == 0)
		{ // 0 = never expires
			return false;
		}
		// createdOn must be non-null. Callers pass the interval in milliseconds.
		Date expires = new Date(notification.getCreatedOn().getTime() + expirationInterval);
		Date now = new Date();
		if (now.after(expires))
		{
			return true;
		}
		return false;
	}
	
}
