package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * A role represents a division of responsibility. This logical division maps to
 * a physical property, allowing the presentation of the work (ex a graph) to be
 * abstracted away from the underlying domain knowledge.
 * 
 */
public class GraphDataSeriesRole extends DashboardFrameworkEntity
{
	private static final long serialVersionUID = 1L;

	/** The Graph role is fulfilled by this "property". */
	private String dataSeriesProperty;

	/** The this is an optional role to fulfill. */
	private boolean isOptional = false;

	/** The what if this is the X-Axis of the graph. */
	private boolean isXAxis = false;

	/** The what if this the Y-Axis of the graph. */
	private boolean isYAxis = false;

	/**
	 * Set the mapped property.
	 * 
	 * @param property the graph series property
	 */
	public void setDataSeriesProperty(String property)
	{
		dataSeriesProperty = property;
	}

	/**
	 * Get the mapped property.
	 * 
	 * @return the mapped property
	 */
	public String getDataSeriesProperty()
	{
		// May be null when no property has been mapped.
		return dataSeriesProperty;
	}

	/**
	 * Sets the optional.
	 * 
	 * @param isOptional the graph series is optional
	 */
	public void setOptional(boolean isOptional)
	{
		this.isOptional = isOptional;
	}

	/**
	 * Gets the optional.
	 * 
	 * @return true, if is optional
	 */
	public boolean getOptional()
	{
		return isOptional;
	}

	/**
	 * Sets the checks if is x axis.
	 * 
	 * @param isXAxis the new checks if is x axis
	 */
	public void setIsXAxis(boolean isXAxis)
	{
		this.isXAxis = isXAxis;
	}

	/**
	 * Gets the checks if is x axis.
	 * 
	 * @return true, if is x axis
	 */
	public boolean getIsXAxis()
	{
		return isXAxis;
	}

	/**
	 * Sets the checks if is y axis.
	 * 
	 * @param isYAxis the new checks if is y axis
	 */
	public void setIsYAxis(boolean isYAxis)
	{
		this.isYAxis = isYAxis;
	}

	/**
	 * Gets the checks if is y axis.
	 * 
	 * @return true, if is y axis
	 */
	public boolean getIsYAxis()
	{
		return isYAxis;
	}

}
