package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardEntityRequestRef;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Iterator;
import java.util.List;

/**
 * Web service returning the dashboards readable by the service user.
 * 
 */
public class DashboardListService {
	/**
	 * Returns request refs for all dashboards readable by the service user.
	 * 
	 * @return an array of DashboardEntityRequestRefs for dashboards, or null
	 *         on failure.
	 */
	public DashboardEntityRequestRef[] getDashboardList() {
		try {
			DashboardManager mgr = DashboardManager.getInstance();
			DashboardServices svcs = DashboardServices.getInstance();
			DashboardContext ctx = null;
			// The context is the configured service user's, not the remote caller's, so
			// readability is judged for that user.
			ctx = DashboardUtil.getUserDashboardContextForService();
			List dashboards = mgr.getDashboardConfigs(ctx);
			if (dashboards == null) {
				return null;
			}
			// Sized from the list so the loop can take exactly one element per slot from the
			// iterator.
			DashboardEntityRequestRef[] refs = new DashboardEntityRequestRef[dashboards.size()];
			Iterator itor = dashboards.iterator();
			for (int i = 0; i < refs.length; i++) {
				DashboardConfig dboardConfig = (DashboardConfig) itor.next();
				refs[i] = new DashboardEntityRequestRef();
				refs[i].setId(dboardConfig.getId());
				refs[i].setName(dboardConfig.getName());
				refs[i].setType("sas.dashboard.DashboardConfig");
			}
			return refs;
		} catch (Exception e) {
			// Any failure, including a null context, is reported as null without logging.
			return null;
		}
	}

}
