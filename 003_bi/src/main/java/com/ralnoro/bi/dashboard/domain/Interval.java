package com.ralnoro.bi.dashboard.domain;

/**
 * Bin in a desktop discrete fact classification
 * 
 */

public class Interval extends DomainEntityObject {

	private static final long serialVersionUID = 1L;
	
	//Represents a constant bin code
	private String classCode = null;

	//Represents a constant Lower Bound
	private String lowerBound = null;

	/**
	 * The defaults make the interval half-open, excluding the lower bound and including the upper:
	 * lower 10 and upper 20 give 10 < v <= 20.
	 */
	private boolean lowerBoundInclusive = false;

	//Represents a constant Upper Bound
	private String upperBound = null;

	/**
	 * Defaults to true, unlike lowerBoundInclusive; change both together to keep the default
	 * intervals adjacent without overlap.
	 */
	private boolean upperBoundInclusive = true;

	//Represents an indicator value property with a lower bound value
	private String lowerBoundField = null;

	//Represents an indicator value property with an upper bound value
	private String upperBoundField = null;

	//Represents a color to associate with the classification
	private String color = null;

	//Message to be displayed during tool tip
	private String msg = null;
	
	/**
	 * Returns classification code as specified in indicator definition
	 *
	 */
	
	public String getClassificationCode()
	{
		return classCode;
	}
	
	/**
	 * Sets classification code
	 * @param classificationCode
	 */
	
	public void setClassificationCode(String classificationCode)
	{
		classCode = classificationCode;
	}
	
	/**
	 * Gets a constant lower bound value
	 * @return lowerBound 
	 */
	
	public String getLowerBound() {
		// Bounds are kept as strings; any comparison against a value has to convert them.
		return lowerBound;
	}
	
	/**
	 * Sets a constant lower bound value
	 * @param lowerBound
	 */
	
	public void setLowerBound(String lowerBound) {
		this.lowerBound = lowerBound;
	}

	/**
	 * Returns true if lower bound is inclusive
	 *
	 */
	
	public boolean getLowerBoundInclusive() {
		return lowerBoundInclusive;
	}
	
	/**
	 * Sets lower Bound inclusive boolean
	 * @param lowerBoundInclusive
	 */
	
	public void setLowerBoundInclusive(boolean lowerBoundInclusive) {
		this.lowerBoundInclusive = lowerBoundInclusive;
	}
	
	/**
	 * Returns constant upper bound
	 * @return upperBound 
	 */
	
	public String getUpperBound() {
		return upperBound;
	}
	
	/**
	 * Sets a constant upper bound value
	 * @param upperBound
	 */
	
	public void setUpperBound(String upperBound) {
		this.upperBound = upperBound;
	}
	
	/**
	 * Returns true if upperBound is inclusive
	 *
	 */
	
	public boolean getUpperBoundInclusive() {
		return upperBoundInclusive;
	}

	/**
	 * Sets upper bound inclusive
	 * @param upperBoundInclusive
	 */
	
	public void setUpperBoundInclusive(boolean upperBoundInclusive) {
		this.upperBoundInclusive = upperBoundInclusive;
	}
	
	/**
	 * Returns the actual value of the lower bound or the name of the property that contains a lower bound 
	 * 
	 */
	
	public String getLowerBoundField() {
		// Read next to the constant lowerBound field; when each one applies is decided where
		// intervals are evaluated.
		return lowerBoundField;
	}

	/**
	 * Sets the actual value of the lower bound or the name of the property that contains a lower bound.
	 * @param lowerBound
	 */
	
	public void setLowerBoundField(String lowerBound) {
		// The parameter is named lowerBound but sets lowerBoundField, not the constant lowerBound.
		this.lowerBoundField=lowerBound;
	}

	/**
	 * Returns the actual value of the upper bound or the name of the property that contains a upper bound 
	 *  
	 */
	
	public String getUpperBoundField() {
		return upperBoundField;
	}

	/**
	 * Sets the actual value of the upper bound or the name of the property that contains a upper bound.
	 * @param upperBound
	 */
	
	public void setUpperBoundField(String upperBound) {
		// The parameter is named upperBound but sets upperBoundField, not the constant upperBound.
		this.upperBoundField=upperBound;
	}

	/**
	 * Returns the color for the classification, the name of the presentation property that gives access to the bin color
	 */
	
	public String getColor() {
		return color;
	}

	/**
	 * Sets the color for the classification
	 * @param color
	 */
	public void setColor(String color) {
		this.color=color;
	}

	/**
	 * Returns localized description of bin
	 *
	 */
	
	public String getMessage() {
		return msg;
	}

	/**
	 * Sets the localized description of bin
	 * @param message
	 */
	public void setMessage(String message) {
		this.msg=message;
	}
	
}
