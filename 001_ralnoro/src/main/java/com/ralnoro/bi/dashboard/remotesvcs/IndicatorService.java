package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.alert.AlertsManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.BasicImageIndicator;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorDTO;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Service implementation returns IndicatorDTOs of a set of Indicators.
 * 
 */
public class IndicatorService {

	/**
	 * Return an array IndicatorDTOs for the given set of indicators and the
	 * security context. If security context is null or can't be created then
	 * return null.
	 * 
	 * @param ids
	 *            array of alert indicator ids. Should not be null
	 * @param principal
	 * 			  requesting principal (not used)
	 * @return array of IndicatorDTO
	 */
	public IndicatorDTO[] getIndicators(String[] ids, String principal) {
		DashboardContext ctx = null;
		try {
			IndicatorManager mgr = IndicatorManager.getInstance();
			ctx = DashboardUtil.getUserDashboardContextForService();
			// Without a service user context no indicator can be resolved, so the whole call
			// returns null.
			if (ctx == null) {
				return null;
			}
			ArrayList indicators = new ArrayList();
			ArrayList alertLevels = new ArrayList();
			for (int i = 0; i < ids.length; i++) {
				Indicator indicator = null;
				String alertLevel = null;
				// Each id is resolved on its own, so one bad id only leaves its slot null instead
				// of failing the batch.
				try {
					String id = AlertsManager.extractIndicatorId(ids[i]);
					indicator = mgr.getIndicator(ObjectLocation.fromPath(id), ctx);
				} catch (Throwable t) {
					Logger.warn(this, t.getMessage());
					Logger.log(this, t);
				} finally {
					indicators.add(indicator);
					alertLevels.add(alertLevel);
				}
			}
			// The result has one slot per requested id, in the same order; slots whose indicator
			// could not be found, loaded or converted stay null.
			IndicatorDTO[] dtos = new IndicatorDTO[ids.length];
			Iterator itor = indicators.iterator();
			for (int i = 0; i < dtos.length; i++) {
				IndicatorDTO dto = null;
				// Every resolved indicator is assumed to be a BasicImageIndicator; any other type
				// throws here, outside the per-item catch, and the whole call returns null.
				BasicImageIndicator indicator = (BasicImageIndicator) itor.next();
				if (indicator != null) {
					try {
						indicator.load(ctx);
						String alertLevel = 
							AlertsManager.extractAlertLevel(ids[i]);
						dto = 
							mgr.makeIndicatorDTO(indicator, alertLevel, ctx, null);
					} catch (Throwable t) {
						Logger.warn(this, t.getMessage());
						Logger.log(this, t);
					}
				}
				dtos[i] = dto;
			}
			return dtos;
		} catch (Throwable t) {
			Logger.log(this, t);
			return null;
		}
	}

}
