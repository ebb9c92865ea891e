/*
 * Turns each indicator configuration that has alerts and may have changed into one request
 * reference per alert subscriber. getCandidateIndicatorList gets the dashboard context from the
 * servlet request in the current Axis2 message context. It asks the indicator manager for the
 * configurations and walks configurations, then alert configs, then subscribers. makeRequestRef
 * builds each reference. The result is null if the manager has not finished initializing, if no
 * configuration list comes back, or if anything is thrown; a throw is also logged as a warning.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.AlertsManager;
import com.ralnoro.bi.dashboard.alert.Subscriber;
import com.ralnoro.bi.dashboard.common.DashboardEntityRequestRef;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

/**
 * Service implementation returns requestRefs for the alert subscribers of
 * indicator configurations that have alerts and possibly changed since a
 * given timestamp.
 * 
 */
public class CandidateIndicatorListService {

	/**
	 * Return requestRefs of candidate indicators.
	 * 
	 * @param sinceTimestamp only indicator configurations possibly changed
	 * 			since this timestamp are considered
	 * @return array of DashboardEntityRequestRef
	 */
	public DashboardEntityRequestRef[] getCandidateIndicatorList(long sinceTimestamp) {
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext ctx = null;
		try {
			MessageContext context = MessageContext.getCurrentMessageContext();			
			HttpServletRequest req = (HttpServletRequest) context.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			// The context comes from the incoming HTTP request, so this method only works inside
			// an Axis2 call over an HTTP servlet transport.
			ctx = svcs.getDashboardContext(req);
			IndicatorManager indMgr = IndicatorManager.getInstance();
			// Until initialization completes, callers get null rather than an empty array.
			if (!indMgr.isInitComplete()) {
				return null;
			}
			List configs = indMgr.getPossiblyChangedIndicatorConfigsWithAlerts(
							ctx, sinceTimestamp);
			ArrayList requestRefs = new ArrayList();
			if (configs == null) {
				return null;
			}
			Iterator itor = configs.iterator();
			int i = 0;
			// Now iterate over each indicator that has a change and build
			// a list of DashboardEntityRequestRef objects for each alert
			// subscriber
			while (itor.hasNext()) {
				IndicatorConfig config = (IndicatorConfig) itor.next();
				String id = config.getId();
				String store = config.getStore().getText();
				String type = "sas.bid.indicator";
				List alertConfigs = config.getAlertConfigs();
				// A config or alert with a null list contributes no references, and the walk
				// carries on.
				if (alertConfigs != null) {
					Iterator aCItor = alertConfigs.iterator();
					while (aCItor.hasNext()) {
						AlertConfig alertConfig = (AlertConfig) aCItor.next();
						List subscribers = alertConfig.getSubscribers();
						if (subscribers != null) {
							Iterator subItor = subscribers.iterator();
							while (subItor.hasNext()) {
								Subscriber subscriber = (Subscriber) subItor.next();
								String name = subscriber.getName();
								Boolean isGroupB = subscriber.isGroup();
								// This is a reference comparison with Boolean.TRUE, so a null
								// result counts as a user.
								boolean isGroup = isGroupB == Boolean.TRUE;
								DashboardEntityRequestRef requestRef = 
									makeRequestRef(config, type, name, isGroup);
								requestRefs.add(requestRef);
							}
						}
					}
				}
				i++;
			}
			// An empty configuration list gives a zero-length array, not null. For example, two
			// configs whose alerts have 3 and 0 subscribers give an array of 3.
			DashboardEntityRequestRef[] requestRefsArray = 
				new DashboardEntityRequestRef[requestRefs.size()];
			for (int requestRefIndx = 0; requestRefIndx < requestRefs.size(); 
				requestRefIndx++) {
				requestRefsArray[requestRefIndx] = (DashboardEntityRequestRef)
					requestRefs.get(requestRefIndx);
			}
			return requestRefsArray;

		} catch (Throwable t) {
			// Any Throwable, including casts on unexpected list elements, is only logged, and
			// control falls through to return null.
			Logger.warn(this, t.getMessage(), t);
		}
		return null;
	}

	private DashboardEntityRequestRef makeRequestRef(IndicatorConfig config, 
					String type, String principal, boolean isGroup) {
		DashboardEntityRequestRef requestRef = new DashboardEntityRequestRef();
		// The reference id comes from AlertsManager.makeAlertIndicatorId, not from the raw config
		// id.
		String id = AlertsManager.makeAlertIndicatorId(config);
		requestRef.setId(id);
		requestRef.setType(type);
		requestRef.setRequestingPrincipal(principal);
		// For example, true gives "group" and false gives "user".
		String reqPrincipalType = isGroup ? "group" : "user";
		requestRef.setRequestingPrincipalType(reqPrincipalType);
		return requestRef;
	}
}
