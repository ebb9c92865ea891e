package com.ralnoro.bi.dashboard.pdv;

/**
 * This object describes a range of a classification set, with its bounds, a
 * label and the color used for bar charting. Applications should use the
 * association of color and label when composing a chart classification and
 * should not use the color to determine a classification or value range.
 * 
 */
public class PdvRange {
	private Double lowerBound, upperBound;
	private String color;
	private String classCode;
	private int intervalIndx;
	private String label;

	/**
	 * This method identifies a range for a classification set.
	 * @param intervalIndx a 0 based index interval type
	 * @param classCode the classification id
	 * @param label the legend label for this range
	 * @param lowerBound a lower bounds of the range
	 * @param upperBound a upper bounds of the range
	 * @param color an color hex value for the range
	 */
	public PdvRange(int intervalIndx, String classCode, String label, Double lowerBound, Double upperBound,
			String color) {
		this.intervalIndx = intervalIndx;
		this.classCode = classCode;
		this.label = label;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.color = color;
	}

	/**
	 * This index should represent the ordinal position for an interval type
	 */
	public int getIndex() {
		return intervalIndx;
	}

	/**
	 * This label should represent the label shown on a classed bar chart and is
	 * intended so stakeholders can apply business knowledge to the custom
	 * classifications each application can create.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Compares this PdvRange to another. Checks only the upper bound, lower
	 * bound and color properties.
	 */
	public boolean equals(Object o) {
		if ((o == null) || (!(o instanceof PdvRange))) {
			return false;
		}
		PdvRange otherRange = (PdvRange) o;
		if (upperBound != null) {
			boolean b = upperBound.equals(otherRange.upperBound);
			if (b == false) {
				return false;
			}
		}
		else {
			// Two null bounds count as equal, and likewise two null colors.
			if (otherRange.upperBound != null) {
				return false;
			}
		}
		if (color != null) {
			boolean b = color.equals(otherRange.color);
			if (b == false) {
				return false;
			}
		}
		else {
			if (otherRange.color != null) {
				return false;
			}
		}
		if (lowerBound != null) {
			// Uses Double.equals, so NaN equals NaN, while 0.0 and -0.0 differ.
			boolean b = lowerBound.equals(otherRange.lowerBound);
			if (b == false) {
				return false;
			}
		}
		else {
			if (otherRange.lowerBound != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the lower bound of the range for a classification set.
	 * @return the lower bound
	 */
	public Double getLowerBound() {
		return lowerBound;
	}

	/**
	 * Returns the upper bound of the range for a classification set.
	 * @return the upper bound
	 */
	public Double getUpperBound() {
		return upperBound;
	}

	/**
	 * This method gives an hex value to identify the color associated with the range for a classification set.
	 * @return an color hex value for the range
	 */
	public String getColor() {
		return color;
	}

	/**
	 * This method returns the classification code for this range.
	 * @return the classification code for this range
	 */
	public String getClassificationCode() {
		return classCode;
	}

}
