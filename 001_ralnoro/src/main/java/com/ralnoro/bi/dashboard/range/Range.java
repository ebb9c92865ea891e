/*
 * Ties a target property and a scope to a range definition looked up by id, and classifies data
 * points against that definition's intervals. The RangeDefinition is fetched from the RangeManager
 * singleton the first time intervals or the name are needed, and the lookup is repeated while it
 * yields null. Scope checks decide which data points the range applies to: all of them, a group
 * name, an id written as id: followed by the value, or the primary or secondary points. Validity
 * checks confirm that bounds parse as numbers or that codes are shared with a gauge appearance
 * definition.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.AnalyzeModelException;
import com.ralnoro.bi.dashboard.model.DataPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Convenience class to map a DataPoint to a RangeDef and it's intervals. Handles scope
 * too.
 */
public class Range extends DashboardFrameworkEntity {

	private String id;

	private String target;
	private String secondaryTarget;

	/**
	 * Default scope; it matches every data point in the scope checks.
	 */
	private String scope = "_AllDataPoints";
	private String gaugeDefId = null;
	private String rangeDefId = null;
	private RangeDefinition rangeDef = null;
	private String sortDirection = null;
	private String rangeDisplayFormat = null;

	private DynamicGaugePreferences dynamicGaugePrefs = new DynamicGaugePreferences();

	public Range() {
	}

	/**
	 * Copies identifiers, scope, target, format and name only. secondaryTarget and the resolved
	 * definition are not copied, so the copy looks its definition up again and gets a fresh
	 * DynamicGaugePreferences.
	 */
	public Range(Range rs) {
		this.id = rs.id;
		this.gaugeDefId = rs.gaugeDefId;
		this.rangeDefId = rs.rangeDefId;
		this.rangeDisplayFormat = rs.rangeDisplayFormat;
		this.sortDirection = rs.sortDirection;
		this.scope = rs.scope;
		this.target = rs.target;
		this.setName(rs.getName());
	}

	public void setDynamicGaugePreferences(DynamicGaugePreferences dynamicPrefs) {
		this.dynamicGaugePrefs = dynamicPrefs;
	}

	public DynamicGaugePreferences getDynamicGaugePreferences() {
		return dynamicGaugePrefs;
	}

	public String getGaugeDefId() {
		return gaugeDefId;
	}

	public void setGaugeDefId(String gaugeDefId) {
		this.gaugeDefId = gaugeDefId;
	}

	public String getRangeDefId() {
		return rangeDefId;
	}

	/**
	 * Falls back to the raw rangeDefId when no definition can be resolved.
	 */
	public String getRangeDefName(DashboardContext ctx) {

		if (rangeDef == null) {
			initRangeDef(ctx);
		}

		if (rangeDef != null) {
			return rangeDef.getName(ctx.getLocale());
		} else {
			return rangeDefId;
		}
	}

	public void setRangeDefId(String rangeDefId) {
		this.rangeDefId = rangeDefId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSecondaryTarget() {
		return secondaryTarget;
	}

	public void setSecondaryTarget(String secondaryTarget) {
		this.secondaryTarget = secondaryTarget;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * A null, empty or _AllDataPoints scope matches; any other value is compared with the data
	 * point's group.
	 */
	public boolean isDataPointInScope(DataPoint dp, int pos) {

		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Checking scope for " + dp + ", scope: "
				+ getScope());
		// an empty or "all" scope matches everything, otherwise the scope
		// is treated as a group name
		String scopeStr = getScope();

		if (scopeStr == null || scopeStr.length() == 0
				|| scopeStr.equals("_AllDataPoints")) {
			return true;
		} else if (inScopeByGroup(dp, scopeStr)) {
			return true;
		}

		return false;
	}

	/**
	 * The group is trimmed and compared ignoring case, but the scope is not trimmed; a null data
	 * point or group never matches.
	 */
	private boolean inScopeByGroup(DataPoint dp, String scopeStr) {

		if (dp == null) {
			return false;
		}

		String dpGroup = dp.getGroup();
		if (dpGroup == null) {
			return false;
		}
		dpGroup = dpGroup.trim();

		if (dpGroup.equalsIgnoreCase(scopeStr)) {
			return true;
		}

		return false;
	}

	/**
	 * Only scopes starting with id: are considered, and the rest is matched ignoring case against
	 * the trimmed id, so scope id:Q1 matches the id " q1 ". A bare id: matches nothing.
	 */
	public boolean inScopeById(DataPoint dp) {

		String dpIdStr = dp.getId();
		String scopeStr = getScope();

		if (dpIdStr == null || scopeStr == null) {
			return false;
		}

		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Checking scope by id for " + dpIdStr
				+ ", scope: " + scopeStr);

		if (scopeStr != null && scopeStr.startsWith("id:")) {
			scopeStr = scopeStr.trim();
			if (scopeStr.length() < 4) {
				return false;
			}

			String scopeIdStr = scopeStr.substring(3, scopeStr.length());

			if (scopeIdStr.equalsIgnoreCase(dpIdStr.trim())) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Unlike isDataPointInScope, an empty scope does not match here; null, _AllDataPoints or
	 * PRIMARY do, ignoring case and surrounding spaces.
	 */
	public boolean primaryDataPointInScope() {
		String scope = this.getScope();

		if (scope == null || "_AllDataPoints".equalsIgnoreCase(scope.trim())
				|| "PRIMARY".equalsIgnoreCase(scope.trim())) {
			return true;
		}

		return false;
	}

	/**
	 * Same rule as the primary check, with SECONDARY in place of PRIMARY.
	 */
	public boolean secondaryDataPointsInScope() {

		String scope = this.getScope();

		if (scope == null || "_AllDataPoints".equalsIgnoreCase(scope.trim())
				|| "SECONDARY".equalsIgnoreCase(scope.trim())) {
			return true;
		}

		return false;
	}

	/**
	 * Intervals are tried in list order against the target property, and the first one that
	 * accepts the point is returned. If none accepts it, the loop variable still holds the last
	 * interval tried, so that interval is returned. Null comes back only when there are no
	 * intervals.
	 */
	public Interval analyzeDataPoint(DataPoint dp, DashboardContext ctx)
			throws AnalyzeModelException {
		Interval interval = null;

		ArrayList intervals = this.getIntervals(ctx);

		if (intervals != null) {
			Iterator itor = intervals.iterator();

			while (itor.hasNext()) {
				interval = (Interval) itor.next();

				Logger.debug(
						"processing range: " + interval.getClassificationCode(),
						this.getClass().getName());

				boolean inRange = interval.inRange(dp, getTarget());

				if (inRange) {
					Logger.log(this, Logger.LOG_LEVEL_DEBUG, "setting range to: "
							+ interval.getClassificationCode());
					break;
				}
			}
		}

		return interval;
	}

	/**
	 * Has no effect when no definition can be resolved.
	 */
	public void setIntervals(ArrayList intervals, DashboardContext ctx) {
		if (rangeDef == null) {
			initRangeDef(ctx);
		}

		if (rangeDef != null) {
			rangeDef.setIntervals(intervals);
		}
	}

	/**
	 * Passes the overwrite flag to RangeDefinition.setIntervals, where false keeps existing
	 * intervals that share a classification code.
	 */
	public void setIntervals(ArrayList intervals, boolean overwrite,
			DashboardContext ctx) {
		if (rangeDef == null) {
			initRangeDef(ctx);
		}

		if (rangeDef != null) {
			rangeDef.setIntervals(intervals, overwrite);
		}
	}

	public ArrayList getIntervals(DashboardContext ctx) {
		ArrayList intervals = null;
		if (rangeDef == null) {
			initRangeDef(ctx);
		}

		if (rangeDef != null) {
			intervals = rangeDef.getIntervals();
		}

		return intervals;
	}

	public void setRangeDisplayFormat(String format) {
		this.rangeDisplayFormat = format;
	}

	public String getRangeDisplayFormat() {
		return rangeDisplayFormat;
	}

	/**
	 * True as soon as one interval's upper-cased classification code is a key in the appearance
	 * definition's code map; false with no intervals or no shared codes.
	 */
	public boolean isValidGaugeAppearanceDef(GaugeAppearanceDef gAD,
			DashboardContext ctx) {

		ArrayList intervals = getIntervals(ctx);
		if (intervals == null) {
			return false;
		}

		HashMap gaugeCodesMap = gAD.getClassificationCodesMap();

		Iterator itor = intervals.iterator();

		while (itor.hasNext()) {
			Interval range = (Interval) itor.next();
			if (gaugeCodesMap.get(range.getClassificationCode().toUpperCase()) != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Any interval whose bounds fail to parse makes the whole range invalid. Intervals without
	 * bounds are skipped, and at least one interval with parseable bounds is required.
	 */
	public boolean isRangeValid(DashboardContext ctx) {

		int v;

		ArrayList intervals = getIntervals(ctx);
		if (intervals == null) {
			return false;
		}

		int validRangeCount = 0;

		Iterator itor = intervals.iterator();

		while (itor.hasNext()) {
			Interval interval = (Interval) itor.next();

			v = interval.isValidNumericRange();

			if (v == -1) {
				return false;
			} else if (v == 1) {
				validRangeCount++;
			}
		}

		if (validRangeCount > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Without a rangeDefId nothing is looked up and rangeDef stays null.
	 */
	private void initRangeDef(DashboardContext ctx) {
		if (rangeDefId != null) {
			this.resolveRange(ctx);
		}
	}

	public void resolveRange(DashboardContext ctx) {

		RangeManager rngeMgr = RangeManager.getInstance();
		this.rangeDef = rngeMgr.getRangeDef(rangeDefId, ctx);
	}

}
