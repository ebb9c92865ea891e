package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * This implies that the role represents a property which can be plot on gauge.
 */
public class GraphGaugeRole extends DashboardFrameworkEntity
{
	private static final long serialVersionUID = 1L;

	/** The gauge id. */
	private String gaugeId;

	/** The alias property. */
	private String aliasProperty;
	
	/** The requires gauge appearance def. */
	private boolean requiresGaugeAppearanceDef = false;
	
	/** The requires primary prop for range. */
	private boolean requiresPrimaryPropForRange = true;
	
	/** The requires secondary prop for range. */
	private boolean requiresSecondaryPropForRange = false;

	/**
	 * Sets the gauge id.
	 * 
	 * @param gaugeId the new gauge id
	 */
	public void setGaugeId(String gaugeId)
	{
		// The gauge id is a plain string and is not checked against any gauge view here.
		this.gaugeId = gaugeId;
	}

	/**
	 * Gets the gauge id.
	 * 
	 * @return the gauge id
	 */
	public String getGaugeId()
	{
		return gaugeId;
	}

	/**
	 * Sets the alias property.
	 * 
	 * @param aliasProperty the new alias property
	 */
	public void setAliasProperty(String aliasProperty)
	{
		this.aliasProperty = aliasProperty;
	}

	/**
	 * Gets the alias property.
	 * 
	 * @return the alias property
	 */
	public String getAliasProperty()
	{
		return aliasProperty;	
	}
	
	/**
	 * Sets the requires gauge appearance def.
	 * 
	 * @param b the new requires gauge appearance def
	 */
	public void setRequiresGaugeAppearanceDef(boolean b)
	{
		this.requiresGaugeAppearanceDef = b;
	}
	
	/**
	 * Gets the requires gauge appearance def.
	 * 
	 * @return the requires gauge appearance def
	 */
	public boolean getRequiresGaugeAppearanceDef()
	{
		return this.requiresGaugeAppearanceDef;
	}
	
	/**
	 * Sets the requires primary prop for range.
	 * 
	 * @param b the new requires primary prop for range
	 */
	public void setRequiresPrimaryPropForRange(boolean b)
	{
		this.requiresPrimaryPropForRange = b;
	}
	
	/**
	 * Gets the requires primary prop for range.
	 * 
	 * @return the requires primary prop for range
	 */
	public boolean getRequiresPrimaryPropForRange()
	{
		return this.requiresPrimaryPropForRange;
	}
	
	/**
	 * Sets the requires secondary prop for range.
	 * 
	 * @param b the new requires secondary prop for range
	 */
	public void setRequiresSecondaryPropForRange(boolean b)
	{
		this.requiresSecondaryPropForRange = b;
	}
	
	/**
	 * Gets the requires secondary prop for range.
	 * 
	 * @return the requires secondary prop for range
	 */
	public boolean getRequiresSecondaryPropForRange()
	{
		return this.requiresSecondaryPropForRange;
	}
}
