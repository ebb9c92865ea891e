package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * A group by config as the name defines.
 */
public class GroupByConfig extends DashboardFrameworkEntity
{
	private static final long serialVersionUID = 1L;
	
	/** The Group By Config is fulfilled by this "property". */
	private String prop = null;
	
	/** The this is an optional role to fulfill. */
	private boolean isOptional = true;

	/**
	 * Set the mapped property.
	 * 
	 * @param property the group by property
	 */
	public void setGroupByProperty(String property)
	{
		this.prop = property;
	}

	/**
	 * Get the mapped property.
	 * 
	 * @return the mapped property
	 */
	public String getGroupByProperty()
	{
		// May be null when no property has been set.
		return this.prop;
	}

	/**
	 * Sets the optional.
	 * 
	 * @param isOptional the group by is optional
	 */
	public void setIsOptional(boolean isOptional)
	{
		this.isOptional = isOptional;
	}

	/**
	 * Gets the optional.
	 * 
	 * @return true, if is optional
	 */
	public boolean getIsOptional()
	{
		return this.isOptional;
	}
}
