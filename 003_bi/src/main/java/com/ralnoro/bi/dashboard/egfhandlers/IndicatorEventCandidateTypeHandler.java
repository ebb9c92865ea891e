package com.ralnoro.bi.dashboard.egfhandlers;

import com.ralnoro.bi.dashboard.alert.AlertConfigInfo;
import com.ralnoro.bi.dashboard.alert.AlertsManager;
import com.ralnoro.bi.dashboard.alert.GaugeAlertConditionInfo;
import com.ralnoro.bi.dashboard.alert.IndicatorDTOAlerts;
import com.ralnoro.bi.dashboard.alert.NotificationConfigInfo;
import com.ralnoro.bi.dashboard.alert.SubscriberInfo;
import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPointDTO;
import com.ralnoro.bi.dashboard.mock.DashboardServicesMock;
import com.ralnoro.bi.dashboard.model.DataValueDTO;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.range.GaugeDTO;
import org.apache.commons.lang.SerializationUtils;
import com.ralnoro.bi.eventgen.EventCandidate;
import com.ralnoro.bi.eventgen.EventCandidateTypeHandler;
import com.ralnoro.bi.eventgen.EventCandidateTypeHandlerConfig;
import com.ralnoro.bi.eventgen.EventGenUtil;
import com.ralnoro.bi.eventgen.HTTPContentStreamer;
import com.ralnoro.bi.eventgen.HttpClientContentAsBytesWrapper;
import com.ralnoro.bi.eventgen.HttpClientWrapper;
import com.ralnoro.bi.eventgen.Impersonator;
import com.ralnoro.bi.eventgen.WorkContent;
import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.events.alerts.SimpleAlertableEvent;
import com.ralnoro.svcs.events.client.messages.NotificationVariable;
import com.ralnoro.svcs.events.client.senders.EventSenderInterface;
import com.ralnoro.util.BASE64;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;

/**
 * This class provides the handler for the EGF to process an indicator event.
 *
 */
public class IndicatorEventCandidateTypeHandler implements EventCandidateTypeHandler {

	private static Logger logger = Logger.getLogger(IndicatorEventCandidateTypeHandler.class);
	
	/**
	 * Constant string used to identify images. This is only valid for use in
	 * the context of EGF e-mail processing when images are used in the HTML
	 * body of an e-mail.
	 */
	public static final String CID_BASE_IDENTIFIER = "sas.bid.indicator.";
	
	/**
	 * An HttpClientWrapper instance that uses the unrestricted user context.
	 * The instance is lazily instantiated, so will be null until getClientWrapper()
	 * needs to fall back to it.
	 */
	private HttpClientWrapper unrestrictedClientWrapper = null;
	
	private EventSenderInterface eventSender;
	private EventCandidateTypeHandlerConfig config = null;
	
	/**
	 * The conditions of events that have already been sent. The keys hold the indicator ID, the subscriber
	 * and the gauge definition IDs and interval indexes; the values additionally hold the percentage of gauges
	 * in each interval.
	 */
	private HashMap<HashMap<String, Object>, HashMap<String, Object>> previousEvents;
	
	private String bidSoftwareComponentName = "SAS BI Dashboard 4.3";
	
	private ConfigurationServiceInterface configSvc = null;
	private boolean suppressRedundantEventGenValve = false; // For site delopyment - set to "true" to suppress the valve.
	
	private boolean suppressContentFetch = false; //For perf. testing - set to "true" to suppress fetching content.
	
	private Cache clientWrapperCache = null;
	
	private ServicesFacadeInterface services = null;
	
	// The first part of the link used for the e-mail.
	// It is used together with other token=value pairs, given as query parameters, to create the full link
	private String baseLink = null; 
	
	// The first part of the link used for the e-mail when using the "Director" servlet.
	// It is used together with other token=value pairs, given as query parameters, to create the full link
	private String directiveLink = null; 
	
	// This is the SSO logoff url. It is passed on to a client wrapper.
	private String logoffUrl = null;
	
	private LocalStore workStore = null;
	
	/**
	 * This hash map tracks the last time an alert was updated.
	 * The key is the conditions map of the sent event.
	 */
	private static HashMap<HashMap<String, Object>, Long> prevEventLastUpdateMap = new HashMap<HashMap<String, Object>, Long>();
	
	/**
	 * A mapping of indicator IDs to indicator names.
	 */
	private static HashMap<String, String> indicatorIdToNameMap = new HashMap<String, String>();
	
	// Need a table that will persist throughout the webapp's lifecycle to maintain track of 
	// "skipped" conditions (i.e., conditions (prev events) that are skipped because of the valve 
	// (redundant event suppression)).
	private static HashMap<HashMap<String, Object>, HashMap<String, Object>> skippedConditionsTable = new HashMap<HashMap<String, Object>, HashMap<String, Object>>();
	
	/**
	 * This is called to inititialize the handler.
	 * @param config The EventCandidateTypeHandlerConfig instance for this handler.
	 */
	@Override
	public void init(ConfigurationServiceInterface configSvc, ServicesFacadeInterface services, EventCandidateTypeHandlerConfig config, LocalStore store)
	{
		this.configSvc = configSvc;
		this.config = config;
		this.services = services;
		
		CacheFactory cacheFactory = (CacheFactory) SpringApplicationContext.getBean("cacheFactory");
		clientWrapperCache = cacheFactory.getCache("httpClientWrapper");
		bidSoftwareComponentName = config.getSoftwareComponentName();
		if ( (config!=null) && (config.getSuppressRedundantEventGenValve() != null) )
			suppressRedundantEventGenValve = config.getSuppressRedundantEventGenValve().booleanValue();
		if ( (config!=null) && (config.getSuppressContentFetch() != null) )
			suppressContentFetch = config.getSuppressContentFetch().booleanValue();
		workStore = store;
		
		// Try to get the prev events hash table from the workstore:
		WorkContent content = null;
		// A failed read is only logged, and the handler starts with an empty history.
		try
		{
			DashboardServicesMock ds = (DashboardServicesMock)DashboardServicesMock.getInstance();
			content = (WorkContent)workStore.getObject(ds.getUnrestrictedDashboardContext(), 
						ObjectLocation.fromPath("previousEvents"), true);
			
			if (content != null)
			{
				// The stored content is Base64 text holding a serialized map, the same form
				// written back in fireAlerts.
				previousEvents = (HashMap<HashMap<String, Object>, HashMap<String, Object>>)SerializationUtils.deserialize(BASE64.decode(content.getContent()));
			}
		}
		catch (Exception soe)
		{
				logger.warn("Failed to read previousEvents.ser", soe);
		}
		if (previousEvents == null)
		{
			previousEvents = new HashMap<HashMap<String, Object>, HashMap<String, Object>>();
		}
		registerSkippedConditionsTable("bid", previousEvents);
		
		// These three endpoints are resolved once at init. baseLink must be a valid URL, because
		// each subscriber wrapper parses it.
		directiveLink = EventGenUtil.resolveSvcEndpoint(configSvc, bidSoftwareComponentName, "/Director?_directive=DisplayIndicator&");
		
		baseLink = EventGenUtil.resolveSvcEndpoint(configSvc, bidSoftwareComponentName, "/displayIndicatorHtml.do?");
		
		logoffUrl = EventGenUtil.resolveSvcEndpoint(configSvc, bidSoftwareComponentName, "/PortletLogoff.do"); //NSO
	}
	
	private static void registerSkippedConditionsTable(String name, HashMap<HashMap<String, Object>, HashMap<String, Object>> prevEvents)
	{
		// This makes the static skipped-conditions table the very same map object as
		// previousEvents, not a copy, so later puts, merges and clears in previousEvents show up
		// through getSkippedConditions(). The name argument is not used.
		skippedConditionsTable = prevEvents;
	}
	
	public static List<HashMap<String, Object>> getSkippedConditions()
	{	
		
		// This returns a snapshot of the stored condition values. Later changes to the table do
		// not affect the returned list.
		return new ArrayList<HashMap<String, Object>>(skippedConditionsTable.values());
	}
	
	@Override
	public String getType() {
		return config != null ? config.getHandlerType() : null;
	}

	@Override
	public void setEventSender(EventSenderInterface s) {
		this.eventSender = s;
	}

	@Override
	public void processEventCandidate(EventCandidate candidate)
	{
		if (candidate == null)
			return; 
		
		if ( !(candidate instanceof IndicatorEventCandidate) )
			return;
		
		String alertIndicatorId = candidate.getEventCandidateRef().getId(); // This is the DN for the event.
		
		ObjectLocation indicatorLocation = candidate.getEventCandidateRef().getLocation();
		String principal = candidate.getEventCandidateRef().getRequestingContext().getPrincipal();
		if (principal == null)
		{
			// A missing principal becomes "" so the case-insensitive comparison below cannot fail
			// on null. It then matches only a subscriber whose name is empty.
			principal = "";
		}
		
		IndicatorEventCandidate iEC = (IndicatorEventCandidate)candidate;
		IndicatorDTOAlerts dto = iEC.getIndicatorDTO();  // The DTOAlerts version of the DTO contains additional alert info.
		if (dto != null)
		{
			logger.debug("Indicator: "+AlertsManager.extractAlertLevel(alertIndicatorId)+" - "+dto.getName());
			fireAlerts(alertIndicatorId, indicatorLocation, dto, principal);
		}
		else
			logger.debug("IndicatorDTO is null");
	}
	

	/**
	 * This is where we attempt to construct and fire off an alert for 
	 * a specific indicator.
	 * @param alertIndicatorId The fully qualified DN used to identify the alert. Indicator key is part of DN.
	 * @param indicatorLocation The ObjectLocation for the indicator in the store.
	 * @param indicator The populated indicator DTO instance with additional alert info.
	 * @param principal The name of the principal that is adding the indicator.
	 */
	private void fireAlerts(String alertIndicatorId, ObjectLocation indicatorLocation, IndicatorDTOAlerts indicator, String principal)
	{
		AlertConfigInfo[] alertInfos = indicator.getAlertConfigInfo();
		
		// The in-memory previous events decide if an event should be generated or not.
		// Refresh them from the workstore first; access to them is guarded by synchronizing on the map.
		
		synchronized(previousEvents)
		{
			// The refresh happens once per indicator before any subscriber is checked, so the
			// first redundancy test already sees events saved by other handlers.
			getLatestPreviousEventsWorkStore();
		}		
		
		if (alertInfos != null)
		{
			for (int i=0; i<alertInfos.length; i++)
			{
				AlertConfigInfo alertInfo = alertInfos[i];
				
				SubscriberInfo[] subscribers = alertInfo.getSubscribers();
				if (subscribers != null)
				{
					boolean foundSubscriber = false;
					
					for (int s=0; s<subscribers.length; s++)
					{
						SubscriberInfo currentSubscriber = subscribers[s];
						
						// Make sure the saved subscriber name matches the principal
						String subscriber = currentSubscriber.getName();
						// Subscriber names match the principal ignoring case, and only matching
						// subscribers get an event.
						if (subscriber.equalsIgnoreCase(principal)) 
						{
							foundSubscriber = true;
							
							String name = indicator.getName();
							// This static map is shared by all handler instances and keeps the
							// last name seen for each alert id.
							indicatorIdToNameMap.put(alertIndicatorId, name);
							
							// We create one alertable event per subscriber. The subscriber may be a user or group to 
							// deliver to.
							
							SimpleAlertableEvent event = new SimpleAlertableEvent("SAS.Dashboard.IndicatorChanged");
							
							HashMap<String, Object> conditions = new HashMap<String, Object>();
							HashMap<String, Object> conditionsKey = new HashMap<String, Object>();
							conditions.put("IndicatorId", alertIndicatorId);
							conditionsKey.put("IndicatorId", alertIndicatorId);
							conditions.put("Subscriber", subscriber);
							conditionsKey.put("Subscriber", subscriber);
							GaugeAlertConditionInfo[] gaugeInfos = alertInfo.getGaugeAlertConditionInfo();
							if (gaugeInfos != null)
							{
								for (int j=0; j<gaugeInfos.length; j++)
								{
									GaugeAlertConditionInfo gaugeInfo = gaugeInfos[j];
									conditions.put("GaugeDefId"+j, gaugeInfo.getGaugeDefId());
									// Interval indexes are stored as Double in both maps, so
									// equality against deserialized maps depends on the same boxed
									// type being used.
									conditions.put("IntervalIndex"+j, new Double(gaugeInfo.getIntervalIndex()));
									conditionsKey.put("GaugeDefId"+j, gaugeInfo.getGaugeDefId());
									conditionsKey.put("IntervalIndex"+j, new Double(gaugeInfo.getIntervalIndex()));
									conditions.put("PercentGaugesInInterval"+j, new Double(gaugeInfo.getPercentGaugesInInterval()));
								}
								// Without gauge infos the event gets no alertable conditions, but
								// conditions still holds the id and subscriber for the redundancy
								// check.
								event.setAlertableConditions(conditions);
							}
									
							// The check compares the full conditions map, including each
							// PercentGaugesInInterval value, against the stored values. An event
							// whose gauges sit in the same intervals but with different
							// percentages therefore counts as new and is sent again. Setting
							// suppressRedundantEventGenValve makes every matching subscriber send
							// regardless.
							if (!previousEvents.containsValue(conditions) || suppressRedundantEventGenValve)
							{
								
								NotificationConfigInfo notificationConfig = alertInfo.getNotificationConfigInfo();
								
								String emailTemplate = notificationConfig.getEmailTemplate();
								if (emailTemplate != null)
								{
									event.setNotificationTemplate(emailTemplate);
								}
								
								String customMessage = notificationConfig.getMessage();
								if (customMessage != null)
								{
									NotificationVariable var = new NotificationVariable("CUSTOM_MESSAGE", customMessage);
									var.setHttpParam(false);
									event.addNotificationVariable(var);
								}

								DashboardHTMLResult htmlResult = getDashboardHTML(currentSubscriber, extractIndicatorId(alertIndicatorId), indicatorLocation, event);

								// Build up the dashboard HTML and text
								String textDashboard = createDashboardAsText(indicator);
								
								if (htmlResult != null)
								{
									String htmlS = "";
									htmlS += htmlResult.content;
									
									NotificationVariable var = new NotificationVariable("DASHBOARD_HTML", htmlS);
									var.setHttpParam(false);
									event.addNotificationVariable(var);
								}
								
								NotificationVariable var = new NotificationVariable("DASHBOARD_TEXT", textDashboard);
								var.setHttpParam(false);
								event.addNotificationVariable(var);
								
								if (htmlResult != null)
								{
									var = new NotificationVariable("URL_LINK", htmlResult.link);
									var.setHttpParam(false);
									event.addNotificationVariable(var);
								}
								
								// All HTML processing is done, so now check the most up-to-date cached previous events list 
								// that may have been refreshed, ensuring that the workstore (i.e., file on disk)
								// displays accurate (up-to-date) event inofrmation. The in-memory event generation 
								// is used here to just suppress the event generation. 
	
								synchronized(previousEvents)
								{
									WorkContent content = getLatestPreviousEventsWorkStore();
									if (content == null)
										content = new WorkContent();
	
									// One more reassuring check to just double-check if the condition met or not,
									// as the workstore may have refreshed by now.
									if (!previousEvents.containsValue(conditions) || suppressRedundantEventGenValve)
									{
										boolean sendOK = false;
										
										try
										{
											logger.debug("Sending event for alert: " + event.getEventName() + " for subscriber: " + subscriber);
											ClientApplicationNameHolder.setName(bidSoftwareComponentName);
											eventSender.send(event);
											ClientApplicationNameHolder.clear();
											sendOK = true;
										}
										catch (Exception e)
										{
											// The exception handling to fire event is somewhat loose in the EventSender,
											// so catch everything here and log it.
											
											logger.error("Error in creating alertable event  (" +
											e.getClass().toString() + ": " + e.getMessage() + ").");
										}
										
										// Successful event send. Go ahead anad put the event condition to 
										// the previous events list, and persist the state into file. 
										// This prevents the event condition from being fired the next time 
										// the indicator value changes.
										try
										{
											// A condition is recorded only after a successful
											// send, so a failed send is retried the next time the
											// indicator changes.
											if (sendOK)
											{	
												DashboardServicesMock ds = (DashboardServicesMock)DashboardServicesMock.getInstance();
																																								
												//Now put the event condition in the map that holds the states
												previousEvents.put(conditionsKey, conditions);
												// The timestamp is keyed by the full conditions,
												// percentages included, and is read back through
												// getPreviousEventLastUpdate.
												prevEventLastUpdateMap.put(conditions, new Long(System.currentTimeMillis())); 
												
												// The whole merged map is written back, so the store
												// always receives the union of its own and this
												// handler's entries.
												byte[] serializedContent = SerializationUtils.serialize(previousEvents);
												
												// Set the serialized content to the workstore which subsequently stores
												// into the file system:
												content.setContent(BASE64.encode(serializedContent));
												workStore.saveObject(ds.getUnrestrictedDashboardContext(), content);
											}
										}
										catch(Exception e)
										{
											logger.debug(e.getLocalizedMessage(), e);
										}
									}
								}
								
							}
						}
					}
					
					if (!foundSubscriber)
					{
						logger.debug("Processing alert for "+indicatorLocation.getPath()+" - Subject: "+alertInfo.getNotificationConfigInfo().getSubject()+" - No subscriber match found for principal: "+principal);
					}
				}
			}
		}
	}
	
	private WorkContent getLatestPreviousEventsWorkStore()
	{
		WorkContent content = null;
		
		try
		{
			DashboardServicesMock ds = (DashboardServicesMock) DashboardServicesMock
					.getInstance();
			content = (WorkContent) workStore.getObject(ds
					.getUnrestrictedDashboardContext(), ObjectLocation
					.fromPath("previousEvents"), true);
		
			// An entry whose content is an empty string is treated like a missing one, meaning a
			// save that never completed. It goes to the else branch instead of failing in
			// deserialize.
			if (content != null && content.getContent().length() != 0) 
			{
				// A least one entry in store, and it is not an aborted save. 
				// Deserialize the events that happened before us:
				HashMap<HashMap<String, Object>, HashMap<String, Object>> currentEvents = 
					(HashMap<HashMap<String, Object>, HashMap<String, Object>>) SerializationUtils
					.deserialize(BASE64.decode(content.getContent()));

				// Now add the other events to its own map:
				previousEvents.putAll(currentEvents);

				// i.e., set to null so the GC can collect it.
				currentEvents = null; 
			}
			else
			{
				// Only when the services say so is the in-memory history dropped for an empty or
				// missing store. Otherwise the in-memory map keeps deciding which events are
				// redundant.
				if (ds.clearEventHistoryOnEmptyWorkStore())
				{
					// The file doesn't exist or is empty as shown above.						
					logger
							.debug("previous events file (previousEvents.ser) not found - Clearing in memory events");
					
					// Remove the in-memory map since on-disk file does not exist.
					previousEvents.clear();
				}
				else
				{
					logger.debug("Unable to read previous events file (previousEvents.ser) - Using in memory event list - History will not be persisted");
				}
			}
		}
		catch (Exception e)
		{
			logger.debug("Error reading previousEvents.ser - "
					+ e.getLocalizedMessage(), e);
		}
		
		// This returns the stored entry even when it was empty, so the caller saves back into the
		// same object. It returns null when nothing was stored or reading failed.
		return content;
	}
	
	private String extractIndicatorId(String id)
	{
		return AlertsManager.extractIndicatorId(id);
	}
	
	private String createDashboardAsText(IndicatorDTOAlerts dto){
		ClassifiedDataPointDTO[] cdps = dto.getClassifiedDataPointDtos();
		// With no classified data points the text is null, and DASHBOARD_TEXT is added with a null
		// value.
		if (cdps == null || cdps.length == 0){
			return null;
		}
		
		StringBuffer buf = new StringBuffer();
		String indicatorName = dto.getName();
		buf = buf.append(indicatorName);
		buf.append("\n\n");
		
		for (int cdpIndx = 0; cdpIndx < cdps.length; cdpIndx++){
			ClassifiedDataPointDTO cdp = cdps[cdpIndx];
			DataValueDTO[] dvs = cdp.getValues();
			GaugeDTO[] gauges = cdp.getGaugeDTOs();
			String[] fields = cdp.getFields();
			HashMap<String, GaugeDTO> gaugeMap = new HashMap<String, GaugeDTO>();
			if (gauges != null){
				for (int i = 0; i < gauges.length; i++) {
					GaugeDTO gDTO = gauges[i];
					gaugeMap.put(gDTO.getPropId(), gDTO);
				}
			}
			
			for (int dvIndx = 0; dvIndx < dvs.length; dvIndx++){
				DataValueDTO dv = dvs[dvIndx];
				String label = dv.getValueLabel();
				String name = dv.getNameLabel();
				String metaNameForVal = dv.getMetaNameForVal();
				String metaNameForName = dv.getMetaNameForName();
				GaugeDTO gDTO = gaugeMap.get(dv.getId());
				String gaugeLabel = "";
				if (gDTO != null){
					String gDtoPropId = gDTO.getPropId();
					// A gauge label is shown only when the gauge property id, trimmed and ignoring
					// case, equals the value id. An exact-key hit alone is not enough.
					if (gDtoPropId != null && gDtoPropId.trim().equalsIgnoreCase(dv.getId())){
						gaugeLabel = gDTO.getIntervalLabel();
					}
				}
				String field = "";
				if (fields != null){
					// Fields are indexed by value position, so fields must be at least as long as
					// the value array.
					field = fields[dvIndx];
				}
				metaNameForName = (metaNameForName == null) ? "" : metaNameForName.trim();
				metaNameForVal = (metaNameForVal == null) ? "" : metaNameForVal.trim();
				name = (name == null) ? "" : name.trim();
				label = (label == null) ? "" : label.trim();
				gaugeLabel = (gaugeLabel == null) ? "" : gaugeLabel.trim();
				
				// Each line reads as field, then the optional meta name and name, then the value
				// label and gauge label. Empty parts are omitted along with their separators.
				buf.append(field);
				buf.append(" ");
				if (metaNameForName != null && metaNameForName.trim().length() > 0){
					buf.append(metaNameForName);
					buf.append(": ");
				}
				if (name != null && name.trim().length() > 0){
					buf.append(name);
					buf.append(", ");
				}
				if (metaNameForVal != null && metaNameForVal.trim().length() > 0){
					buf.append(metaNameForVal);
					buf.append(": ");
				}
				buf.append(label);
				buf.append(" ");
				buf.append(gaugeLabel);
				buf.append("\n");
			}
			
			buf.append("\n");
		}
		
		return buf.toString();
	}
	
	private HttpClientWrapper getClientWrapperForSubscriber(SubscriberInfo currentSubscriber, boolean flushCurrent) 
					throws Exception
	{
		if (currentSubscriber == null) return null;
		
		String subscriberName = currentSubscriber.getName();
		if (subscriberName == null) return null;
		
		HttpClientWrapper wrapper = (HttpClientWrapper)clientWrapperCache.get(subscriberName);
		
		// Flushing removes the cached wrapper so a new one is built, and the flush is passed on to
		// the impersonator to get a fresh user context.
		if (flushCurrent && (wrapper != null) )
		{
			logger.debug("Flushing client wrapper for subscriber "+subscriberName);
			wrapper = null;
			clientWrapperCache.remove(subscriberName);
		}
	
		if (wrapper != null) return wrapper;
	
		HttpClientWrapper clientWrapper = makeClientWrapperForSubscriber(currentSubscriber, flushCurrent);
		// Wrappers are cached by subscriber name, so later alerts for the same subscriber reuse
		// the same client and its cookies.
		clientWrapperCache.put(subscriberName, clientWrapper);
		return clientWrapper;
	}
	
	private HttpClientWrapper makeClientWrapperForSubscriber(SubscriberInfo subscriberInfo, boolean flushCache) 
					throws Exception
	{
		
		Impersonator impersonator = Impersonator.getInstance();
		String subscriberName = subscriberInfo.getName();
		
		if (subscriberName == null) return null;
		
		// User contexts are looked up as users unless the subscriber is a group. Only groups fall
		// back to the unrestricted context when none is found. For a user the context stays null.
		UserContextInterface userCtx = impersonator.getUserContextForPrincipal(subscriberName, !subscriberInfo.isGroup(), flushCache);
		if (userCtx == null)
		{
			if (subscriberInfo.isGroup())
			{
				// If we can't find it, and it is a group, fall back to the unrestricted user context.
				userCtx = impersonator.getUnrestrictedUserContext();
			}
		}
		
		// The HTTP client targets the host, port and protocol of baseLink, so every wrapper talks
		// to the dashboard web application.
		URL baseURL = new URL(baseLink);
		HttpClient httpClient = new HttpClient();
		httpClient.getHostConfiguration().setHost(baseURL.getHost(), baseURL.getPort(), baseURL.getProtocol());
		httpClient.getParams().setCookiePolicy("compatibility");
		
		return new HttpClientWrapper(userCtx, services, httpClient, logoffUrl);
	}
	
	private DashboardHTMLResult getDashboardHTML (SubscriberInfo currentSubscriber, String indicatorId, ObjectLocation indicatorLoc, SimpleAlertableEvent event)
	{

		DashboardHTMLResult result = new DashboardHTMLResult();

		HttpClientWrapper wrapper = null;
		
		try
		{
			String content = "";
			
			HTTPContentStreamer streamer = HTTPContentStreamer.getInstance();
			
			// The fetch link asks for sso=false and is built from baseLink. The e-mail link goes
			// through the Director servlet instead. Both URL-encode the path and key as UTF-8.
			String link = baseLink + "sso=false&indicator="+DashboardUtil.urlEncodeUtf8(indicatorLoc.getPath())+"&indicatorKey="+DashboardUtil.urlEncodeUtf8(indicatorLoc.getKey());
			result.link = directiveLink + "indicator="+DashboardUtil.urlEncodeUtf8(indicatorLoc.getPath())+"&indicatorKey="+DashboardUtil.urlEncodeUtf8(indicatorLoc.getKey());
			
			// In this mode the result carries only the link. Content stays unset and no request is
			// made.
			if (suppressContentFetch)
			{
				//Just want to test sending without fetching content
				return result;
			}
			
			// The substring should be somewhere in the legit content, so we use it to make sure we found the real content not an auth page (will not work with translated/I18N text content
			String moniker = "sas.bidashboard.moniker";

			wrapper = getClientWrapper(currentSubscriber, false);
			
			HttpClient httpClient = wrapper.getHttpClient();
			// A null result means the caller adds neither DASHBOARD_HTML nor URL_LINK.
			if (httpClient == null) return null;
			
			//Get the content of the gauge page (initial request will not include cookie)
			// Fire once for performance and then one more time in case that version requires password
			boolean testNSOproblem = false;
			if (testNSOproblem)
			{
				try
				{
					wrapper.getSessionContextForClient().destroy();
				}
				catch(Exception e)
				{}
			}
			try
			{
				if (!wrapper.needsToAuthenticateNow())
				{
					content = streamer.getContent(httpClient, link);
				}
			}
			catch(Throwable t)
			{
				logger.debug("Exception getting content on first try: "+t.getMessage());
			}
			
			// There are two cases here: either the first fetch was skipped because authentication
			// is due, or the page lacks the moniker (for example a login page). In both, a session
			// is created with credentials and the content is fetched again through the URL it
			// returns.
			if (content == null || !content.contains(moniker))
			{
	            //Second time through with credentials to see if the password was required
	            String[] info = streamer.createSessionInfo(link, wrapper);
	            
	            // If no session info comes back, the cached wrapper is discarded and rebuilt once
	            // with a fresh user context before giving up.
	            if (info == null) 
	            {
	            	// Try flushing the client wrapper. One more shot at creating a session context
	            	logger.debug("Flushing wrapper and trying one more time ...");
	            	wrapper = getClientWrapper(currentSubscriber, true);
        			httpClient = wrapper.getHttpClient();
        			if (httpClient == null) return null;
        			info = streamer.createSessionInfo(link, wrapper);
	            }
	            
	            if (info != null)
	            	content = streamer.getContent(httpClient, info[0]);
			}
			
			// Content without the moniker is not trusted to be the dashboard, so it is emptied.
			// Image resolution then leaves it empty and the mail relies on the link and the text.
			if (content == null || !content.contains(moniker))
			{
				// Something went wrong, so don't return a partial result
				// Use the URL instead
				content = "";
			}
			
			content = resolveImagesToInlineAttachements(new URL(link), event, httpClient, indicatorId, content);
			
			result.content = content;
		}
		catch(Throwable t)
		{
			logger.debug("Exception getting HTML content", t);
		}
		
		return result;
	}

	/**
	 * This method will attempt to get the client wrapper instance for a given indicator
	 * alert notification subscriber by first inspecting the current subscriber info. If there is
	 * a problem, or the subscriber is not found, then use the unrestricted user context instance.
	 * @param currentSubscriber
	 * @return
	 */
	private HttpClientWrapper getClientWrapper(
			SubscriberInfo currentSubscriber, boolean flushCurrentWrapper)
			throws Exception {
		HttpClientWrapper wrapper = getClientWrapperForSubscriber(
				currentSubscriber, flushCurrentWrapper);

		// A null wrapper only comes from a missing subscriber or subscriber name. One unrestricted
		// wrapper is then shared by this handler instance.
		if (wrapper == null) {
			if (unrestrictedClientWrapper == null) {
				// If the HttpClientWrapper instance using the unrestricted UserContext hasn't been created yet,
				// do so here.
				UserContextInterface userCtx = Impersonator.getInstance()
						.getUnrestrictedUserContext();
				// This client is created without the host configuration used for subscriber
				// wrappers.
				unrestrictedClientWrapper = new HttpClientWrapper(userCtx,
						services, new HttpClient(), logoffUrl);
			}
			wrapper = unrestrictedClientWrapper;
		}
		return wrapper;
	}
	
	private NotificationVariable makeNotificationVariableForImage(SimpleAlertableEvent event, String baseIdentifier, int imageCounter, byte[] imageBytes, String mimeType)
	{
		// This builds an id such as baseIdentifier + "-0-" + millis + "-" + ".537". imageCounter
		// is never increased by the caller, so uniqueness rests on the timestamp and the random
		// part.
		String id = baseIdentifier + "-" + imageCounter + "-";
		long timestamp = System.currentTimeMillis();
		id += timestamp + "-";
		double randNum = Math.random();
		String randNumStr = "" + randNum; 
		// This drops the first and last characters of the random number's text. For example,
		// "0.5371" becomes ".537", which leaves the dot and the middle digits as the unique tail
		// of the id.
		randNumStr = randNumStr.length() > 0 ? randNumStr.substring(1, randNumStr.length() - 1) : randNumStr;
		
		id += randNumStr;
		
		NotificationVariable var = new NotificationVariable(id, imageBytes, 1);
		var.setMimeType(mimeType);
		var.setHttpParam(false);
		event.addNotificationVariable(var);
		
		return var;
	}
	
	/**
	 * This method will look for any src="..." attributes in the content. For
	 * each image source found, attempt to retrieve the image, add it to the
	 * AlertableEvent as a NotificationVariable to be sent with the e-mail
	 * message, and replace the attribute with a src="cid:..." reference to that
	 * variable. The variable name starts with CID_BASE_IDENTIFIER and the
	 * indicator id and is made unique with a timestamp and a random part.
	 * @return A String representing the content where all images that were
	 *         successfully retrieved are referenced as notification variables.
	 *         The src attributes of images that could not be retrieved are
	 *         dropped.
	 */
	private String resolveImagesToInlineAttachements(URL contextUrl,
			SimpleAlertableEvent event, HttpClient httpClient,
			String indicatorId, String content) {
		HTTPContentStreamer streamer = HTTPContentStreamer.getInstance();

		StringBuffer sb = new StringBuffer();

		// find each occurance of a match of src="..."
		Pattern p = Pattern.compile("src=\"([^\"]*)\"");
		Matcher m = p.matcher(content);
		int lastEnd = 0;
		int imageCounter = 0;
		
		while (m.find()) {
			// The text between the previous match and this src attribute is copied through
			// unchanged. The attribute itself is written back only when the image was fetched and
			// was non-empty. Otherwise the whole src="..." is dropped, because lastEnd still moves
			// past it.
			sb.append(content.substring(lastEnd, m.start()));
			String urlStr = m.group();
			
			
			//urlStr should be src="<url value>"
			urlStr = urlStr.replaceFirst("src=\"", "");
			urlStr = urlStr.replace("\"", "");
			
			//The problem may be caused by spaces in the url and within
			//the quotes
			urlStr = urlStr.replaceAll(" +", "%20");
			
			try {
				// Relative sources are resolved against the page link, so "images/x.png" is
				// fetched from the same host and path base as the dashboard page.
				URL url = new URL(contextUrl, urlStr);
				HttpClientContentAsBytesWrapper bytesWrapper = streamer
						.getContentAsBytes(httpClient, url.toExternalForm());
				byte[] image = bytesWrapper.getBytes();
				if (image.length > 0) {
					String mimeType = bytesWrapper.getContentMimeType();
					sb.append("src=\"");
					String baseId = CID_BASE_IDENTIFIER + indicatorId + ".";
					NotificationVariable var = makeNotificationVariableForImage(
							event, baseId, imageCounter, image, mimeType);
					sb.append("cid:" + var.getName());
					sb.append("\"");
				}
			} catch (Exception e) {
				logger.warn(e.getLocalizedMessage());
				logger.debug("", e);
			}
			lastEnd = m.end();
		}

		sb.append(content.substring(lastEnd, content.length()));

		return sb.toString();
	}
	
	private class DashboardHTMLResult
	{
		String content;
		String link;
	}
	
	/**
	 * 
	 * @param conditions
	 * @return The value associated for the specified condition object
	 */
	public static Long getPreviousEventLastUpdate(HashMap<String, Object> conditions)
	{
		
		// This returns null for conditions never sent by this handler since the class was loaded,
		// because the map is static and not persisted.
		return prevEventLastUpdateMap.get(conditions);
	}
	
	/**
	 * 
	 * @param id
	 * @return The name of the indicator associated to the list of indicator ids seen and processed by this handler.
	 */
	public static String getIndicatorName(String id)
	{
		return indicatorIdToNameMap.get(id);
	}
}
