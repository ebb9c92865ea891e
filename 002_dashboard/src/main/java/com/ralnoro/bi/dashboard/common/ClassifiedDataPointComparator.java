package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.TypedValue;

import java.util.Comparator;

/**
 * Compares two DataPoint objects based on TypedValue property comparison
 */
public class ClassifiedDataPointComparator implements Comparator<DataPoint> {
	private static Logger logger = Logger.getLogger(ClassifiedDataPointComparator.class);
	private String propertyToCompare;
	
	public ClassifiedDataPointComparator(String propertyToCompare) {
		this.propertyToCompare = propertyToCompare;
	}
	
	/**
	 * Compare by broken-out values like category, value, label, color, etc
	 */
	public int compare(DataPoint o1, DataPoint o2) {
		try {
			if (o1 == null) {
				if (o2 == null) {
					return 0;
				}
				else {
					// A null point or null property sorts before any non-null one,
					// whichever argument it is.
					return -2;
				}
			}

			if (o2 == null) {
				return 2;
			}

			TypedValue v1 = o1.getProperty(propertyToCompare);
			TypedValue v2 = o2.getProperty(propertyToCompare);

			if ( (v1 == null) && (v2 == null) ) {
				return 0;
			}

			if (v1 == null) {
				return -2;
			}

			if (v2 == null) {
				return 2;
			}

			return v1.compareTo(v2);
		}
		catch (Exception e) {
			logger.error(e);
		}

		return -2;
	}
}
