package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.range.GaugeInfo;

import java.util.List;

/**
 * This interface defines the basics of a data point.  A data point is simply a collection of data or values.
 * 
 * 
 */
public interface DataPoint {

	/**
	 * gets the id of the data point.  The id is made up of the group ID of the model, concatenated to the name of the label.
	 * e.g. a column with label "Customer Name" in a group with id = "0" will have an id of "0Customer Name".
	 * 
	 * @return the id of the data point
	 */
	public String getId();

	/**
	 * retrieves the id of the data group, if the model has multiple data groups, such as a list of  
	 * columns from two different query results, this will uniquely identify each group of data.
	 * 
	 * @return the id of the data group
	 */
	public String getGroup();

	/**
	 * retrieves the label for the name of the value of this data point.  This can be used
	 * to label the data point visually.
	 * 
	 * @return the label of the data point
	 */
	public String getNameLabel();

	/**
	 * retrieves the label for the value of this data point.
	 * 
	 * @return the label of the data point
	 */
	public String getValueLabel();

	/**
	 * retrieves the value of this data point in the form of a DataValue object.
	 * 
	 * @return the value of this data point
	 */
	public TypedValue getValue();

	/**
	 * retrieves the underlying value of this getValue's value object as a string.
	 * @return the string valueof the value.  Useful for numbers
	 */
	public String getValueAsString();
	
	/**
	 * provides the ability to compare this data point value with another object.
	 * 
	 * @param other is the other object to compare to
	 * @return result of comparison, 1 = this > other, 0 = equal, -1 = less than, -2 could not be compared
	 * @throws CompareNotPossibleException if the data point value cannot be compared by it's natural order to the input object
	 */
	public int compareTo(Object other) throws CompareNotPossibleException;

	/**
	 * gets the hyperlink to execute when this data point is selected visually, associated with the label.
	 * 
	 * @param target the name or id of the link target mechanism, normally a frame 'target' attribute value
	 * @return the hyperlink associated with the data point
	 */
	public String getHyperlinkUrl(String target);
	
	/**
	 * gets the hyperlink target association for this datapoint, which may be propagated from the source
	 * modeled data columns.
	 * 
	 * @return the hyperlink target 
	 */
	public String getHyperlinkTarget();

	/**
	 * gets the url (relative or absolute) to an image associated as an image for this datapoint
	 * 
	 * @return the url of the image
	 */
	public String getImageUrl();

	/**
	 * retrieves all underlying keys of properties for this data point.
	 * 
	 * @return the list of keys for properties associated with this data point.
	 */
	public List<String> getPropertyIds();
	
	/**
	 *  gets all the property Ids, correctly mapped to continuous ids, so that all indicators and features
	 *  will display regardless of views.
	 * 
	 * @return the continuous list of keys for properties associated with this data point.
	 */
	public List<String> getMappedPropertyIds();

	/**
	 * retrieves a TypedValue from this data point, referenced by it's property id key.
	 * 
	 * @param propId is the property id of the value to return to the outside world
	 * @return the property value referenced by key
	 */
	public TypedValue getProperty(String propId);
	
	/**
	 * gets a string representation of the value of a property id key.
	 * 
	 * @param propId is the property id of the value to return to the outside world
	 * @return the string value of the data point properly formatted as a string
	 */
	public String getPropertyValueLabel(String propId);

	/**
	 * Compares the property (referenced by 'id' to propValue using
	 * natural ordering (like the Comparable.compareTo method);
	 * 
	 * @param propId the property reference by this data point
	 * @param propOtherValue the value to compare
	 * @return result of comparison, 1 = this > other, 0 = equal, -1 = less than, -2 could not be compared
	 * @throws CompareNotPossibleException if the property cannot be compared by it's natural order to the input object
	 */
	public int comparePropertyTo(String propId, Object propOtherValue) throws CompareNotPossibleException;
	
	/**
	 * This handles all the reorientation of the gauge ranges, targets, and thresholds
	 * 
	 * @param gaugeInfo is the gauge object to modify with retrieved data from this data point
	 * @return the modified version of the input object
	 */
	public GaugeInfo modifyGaugeInfo(GaugeInfo gaugeInfo);

	
	/**
	 * gets the size in bytes in memory of this data point, simulated to estimate.  This is
	 * useful when considering how much memory is used in the data point within the dashboard... like wrappers.
	 * 
	 * @return the memory size in bytes of this data point
	 */
	public long getDataPointSize();

	/**
	 * Implementations are compared by the cache refresh thread through the owning model's equals,
	 * so this must reflect the data and not object identity.
	 */
	boolean equals(Object other);
}
