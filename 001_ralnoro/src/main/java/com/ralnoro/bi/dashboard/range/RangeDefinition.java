/*
 * Holds the ordered interval list of a range and looks intervals up by classification code,
 * keeping each interval's index in step with its list position.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class RangeDefinition extends DashboardFrameworkEntity {

	private ArrayList intervals;
	private Boolean deriveIntervalBoundsFromDataModel = Boolean.FALSE;

	/**
	 * Renumbers every interval with its list position on each call, so indexes follow the current
	 * order; the stored list itself is returned, not a copy.
	 */
	public ArrayList getIntervals() {

		if (intervals == null) {
			return null;
		}

		for (int i = 0; i < intervals.size(); i++) {
			((Interval) intervals.get(i)).setIntervalIndex(i);
		}

		return intervals;
	}

	public void setIntervals(ArrayList intervals) {
		this.intervals = intervals;
	}

	/**
	 * With overwrite false, each new interval whose code matches an existing one is replaced by
	 * the existing object in the caller's list, before that list is stored.
	 */
	public void setIntervals(ArrayList newIntervals, boolean overwrite) {

		if (!overwrite) {
			for (int i = 0; newIntervals != null && i < newIntervals.size(); i++) {
				Interval someNewRange = (Interval) newIntervals.get(i);
				String someCode = someNewRange.getClassificationCode();

				// keep the existing interval when one with the same
				// classification code is already defined
				Interval someOldRange = getInterval(someCode);

				if (someOldRange != null) {
					newIntervals.set(i, someOldRange);
				}
			}
		}

		this.intervals = newIntervals;
	}

	/**
	 * Stored codes are trimmed and compared ignoring case, but the argument is not trimmed.
	 */
	public Interval getInterval(String code) {
		if (intervals == null) {
			return null;
		}

		Iterator itor = getIntervals().iterator();

		while (itor.hasNext()) {
			Interval interval = (Interval) itor.next();
			if (interval.getClassificationCode().trim()
					.equalsIgnoreCase(code)) {
				return interval;
			}
		}

		return null;
	}

	public void setDeriveIntervalBoundsFromDataModel(Boolean b) {
		deriveIntervalBoundsFromDataModel = b;
	}

	public Boolean getDeriveIntervalBoundsFromDataModel() {
		return deriveIntervalBoundsFromDataModel;
	}

}
