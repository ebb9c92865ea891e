/*
 * Loads one dashboard configuration under the service user's context and copies its id, name,
 * indicator-frame flag and indicator ids into a DashboardDTO. Any exception gives null, and
 * nothing is logged.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDTO;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Iterator;
import java.util.List;

/**
 * Web service returning a single dashboard configuration.
 * 
 */
public class DashboardService {

	/**
	 * Returns the dashboard configuration with the given id.
	 * 
	 * @param id the dashboard id
	 * @return a dashboard configuration, or null on failure
	 */
	public DashboardDTO getDashboard(String id) {
		try {
			DashboardManager mgr = DashboardManager.getInstance();
			DashboardServices svcs = DashboardServices.getInstance();
			DashboardContext ctx = null;
			// The context comes from the service user, not from a caller's request.
			ctx = DashboardUtil.getUserDashboardContextForService();
			// If this returns null, the next line throws a NullPointerException, and the caller
			// gets null.
			DashboardConfig dboardConfig = mgr.getDashboardConfig(id, ctx);
			DashboardDTO dto = new DashboardDTO();
			dto.setId(dboardConfig.getId());
			dto.setName(dboardConfig.getName());
			dto.setIndicatorFrameOn(dboardConfig.getIndicatorFrameOn());
			List ids = dboardConfig.getIndicatorIds();
			Iterator itor = ids.iterator();
			// The array is sized from the list, so three ids give a length-three array. If the
			// iterator runs out early, the remaining slots stay null.
			String[] indicatorIds = new String[ids.size()];
			for (int i = 0; i < indicatorIds.length; i++) {
				if (!itor.hasNext()) {
					break;
				}
				indicatorIds[i] = (String) itor.next();
			}
			dto.setIndicatorIds(indicatorIds);
			return dto;
		} catch (Exception e) {
			return null;
		}
	}

}
