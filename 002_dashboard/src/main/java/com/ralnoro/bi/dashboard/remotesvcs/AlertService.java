package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.AlertsManager;
import com.ralnoro.bi.dashboard.alert.IndicatorDTOAlerts;
import com.ralnoro.bi.dashboard.alert.Subscriber;
import com.ralnoro.bi.dashboard.common.DashboardEntityRequestRef;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.BasicImageIndicator;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remote entry points for alert processing: resolve subscribed alert indicators into DTOs and list
 * indicator configs whose alerts may need evaluation.
 */
public class AlertService {
	
	private static Logger logger = Logger.getLogger(AlertService.class);

		
	/** 
	 * This method accepts an array of IDs, and an array of Object Location Strings, and a Principal (user or group id).
	 * 	Each ID is an AlertIndicator ID embedding the thresholdlevel_id for a certain
	 *  Indicator Config and Threshold pair that this subscriber is subscribed to. 
	 *  The location path is resolved, via the IndicatorManager cache, into an 
	 *  UserIndicator. The Id is parsed into threshold_level_id and then the  
	 *  IndicatorDTO is created and returned to the caller.
	 *
	 * @param principal String Identity String for the user or group to which the 
	 * 			IDs are subscribed.
	 * @param ids An array of xsd:Strings representing AlertIndicator Id's
	 * @param locs An array of ObjectLocations representing the bi_object locations
	 * 		  of the Controller Indicator that the threshold_level_id resolves to. 
	 * @return IndicatorDTOAlerts array of Indicator objects, or an empty IndicatorDTOAlerts object in
     *         case indicator couldn't be retrieved
	 */ 
	public IndicatorDTOAlerts[] getAlertIndicators( 
			String[] ids,
			ObjectLocation[] locs, 
			String principal){

		// ids and locs are parallel arrays; locs must hold at least ids.length entries. A null ids
		// array throws before the try and is not caught.
		DashboardContext ctx = null;
		logger.debug("getAlertIndicators start");
		if (logger.isDebugEnabled()) {
			for (int i=0; i < ids.length; i++) {
				logger.debug("input id="+ids[i]);
			}
		}
		try{	
			IndicatorManager indicatorManager = IndicatorManager.getInstance();
			ctx = DashboardUtil.getUserDashboardContextForService();
			
			
			// Do we have a context we can work with?
			if (ctx == null) {return null;}
			
			ArrayList indicators = new ArrayList();
			int i;
			// resolve each indicator in the passed in list
			for (i=0; i < ids.length; i++){
			  Indicator indicator =  null;
			  String alertLevel = null;
				try{										 
					// A failed lookup still adds null in the finally block, so list positions stay
					// aligned with ids.
					indicator = indicatorManager.getUserIndicator(locs[i], ctx);	
				}catch(Throwable t){
					logger.warn("Error retrieving UserIndicator for "
								+ locs[i].getPath()
								+ " - "
								+ t.toString());
					logger.debug("", t);
				}finally {
				  indicators.add(indicator);
				}
			}
			IndicatorDTOAlerts[] dtos = new IndicatorDTOAlerts[ids.length];
			Iterator itor = indicators.iterator();
			// now map them to an array of indicator dtos
			for (i=0; i < dtos.length; i++){
				IndicatorDTOAlerts dto = null;
				// The cast assumes every resolved indicator is a BasicImageIndicator; a
				// ClassCastException leaves the loop and the whole call returns null.
				BasicImageIndicator indicator = (BasicImageIndicator) itor.next(); 
				if (indicator != null) {
					try{
						indicator.load(ctx, true);		
						// The alert level is taken from the id at the same index as the indicator.
						String alertLevel = AlertsManager.extractAlertLevel(ids[i]);
						dto = new IndicatorDTOAlerts(indicatorManager.makeIndicatorDTO(
														indicator, 
														alertLevel, 
														ctx,
														null));
					} catch(Throwable t){
						logger.warn("Error making IndicatorDTO for "
								 	+ indicator.getName()
								 	+ " - "
								 	+ t.getMessage());
						logger.debug("", t);
					}
				}
				// A failed or unresolved entry yields an empty DTO, so the result always has
				// ids.length elements in input order.
				if (dto == null) {dto = new IndicatorDTOAlerts();}
				dtos[i] = dto;
			}
			 	
			logger.debug("getAlertIndicators end");
			return dtos;
		}catch(Throwable t){
			logger.warn("Error getting Alert Indicators - "
					+ t.toString());
			logger.debug("", t);
			logger.debug("getAlertIndicators end");
			return null;
		}
	}
	
	/**
	 * This method accepts a Date/time stamp as a long, which is a POSIX time.
	 * All possibly changed IndicatorConfigs with alerts and their subscribed
	 * users and groups are returned in an array of DashboardEntityRequestRef objects. 
	 * 	 	
	 * @param sinceTimestamp The POSIX time since when to request for changes.
	 * @return A DashboardEntityRequestRef[] array containing a list
	 * of all IndicatorAlerts which are candidates for processing for each subscriber,
	 * or null if the IndicatorManager is not initialized or an error occurred.
	 */
	public DashboardEntityRequestRef[] getCandidateIndicatorList(long sinceTimestamp ){
		
		DashboardContext ctx = null;
		logger.debug("getCandidateIndicatorList start");
		try{	
			IndicatorManager indicatorManager = IndicatorManager.getInstance();
			ctx = DashboardUtil.getUserDashboardContextForService();
			
			// The manager must have finished initializing; until then callers get null.
			if (!indicatorManager.isInitComplete()) {return null;}
			
			List<IndicatorConfig> configs = 
				indicatorManager.getPossiblyChangedIndicatorConfigsWithAlerts(
						ctx, 
						sinceTimestamp);
			
			ArrayList<DashboardEntityRequestRef> requestRefs = new ArrayList<DashboardEntityRequestRef>();
			if (configs != null && configs.size() > 0) {
			
				for (IndicatorConfig config : configs) {
					// Every reference is typed as an indicator, whatever the alert config.
					String type = "sas.bid.indicator";
					List<AlertConfig> alertConfigs = config.getAlertConfigs();
					if (alertConfigs != null) {
						for (AlertConfig alertConfig : alertConfigs){
							List<Subscriber> subscribers = alertConfig.getSubscribers();
							if (subscribers != null) {
								for (Subscriber subscriber : subscribers) {
									String name = subscriber.getName();
									Boolean isGroupB = subscriber.isGroup();
									// Reference comparison: only the canonical Boolean.TRUE
									// instance counts as a group. A null, or a Boolean created by
									// the constructor, is treated as a user.
									boolean isGroup = isGroupB == Boolean.TRUE;
									DashboardEntityRequestRef requestRef = 
										makeRequestRef( config, type, name, isGroup);
									// Configs with no alert indicator id are skipped, so the
									// result may be shorter than the subscriber count.
									if (requestRef != null) {requestRefs.add(requestRef);}
								}
							}
						}
					}
				}

				DashboardEntityRequestRef[] requestRefsArray = 
						new DashboardEntityRequestRef[requestRefs.size()]; 
				for (int requestRefIndx = 0; requestRefIndx < requestRefs.size(); requestRefIndx++) {
					requestRefsArray[requestRefIndx] = requestRefs.get(requestRefIndx);
				}
				logger.debug("getCandidateIndicatorList end");
				return requestRefsArray;
			}else{
				logger.debug("getCandidateIndicatorList end");
				// With no changed configs this returns an empty array; null means an error or an
				// uninitialized manager.
				return new DashboardEntityRequestRef[0];	
			}
		}catch(Throwable t){
			logger.warn("Error getting Candidate Indicators - "
					+ t.toString());
			logger.debug("", t);
			logger.debug("getCandidateIndicatorList end");
			return null;	
		}
	}
	
	/**
	 * Returns null when no alert indicator id can be made for the config.
	 */
	private DashboardEntityRequestRef makeRequestRef(
			IndicatorConfig config,
			String type,
			String principal, 
			boolean isGroup) {
		DashboardEntityRequestRef requestRef = new DashboardEntityRequestRef(); 
		String id = AlertsManager.makeAlertIndicatorId(config);
		if (id == null) {
			logger.debug("Unable to create DashboardEntityRequestRef for "
					 	 + config.getLocationPath()
					 	 + " - AlertIndicatorId is null");
			return null;
		}
		requestRef.setId(id);
		requestRef.setType(type);
		requestRef.setRequestingPrincipal(principal);
		String reqPrincipalType = (isGroup? "group"  : "user");
		requestRef.setRequestingPrincipalType(reqPrincipalType);
		requestRef.setLocation(config.getIndicatorDefinitionLocation());
		return requestRef;
	}

}
