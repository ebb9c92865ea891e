/*
 * Bean for one dashboard parameter with four string fields that start null and setters that do no
 * checks. MapParamResolver and MultiValMapParamResolver use sourceLookup as the key into their
 * maps, and TypedMapParamResolver also uses it to look up the parameter's type.
 */
package com.ralnoro.bi.dashboard.param;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;

public class DashboardParam implements BaseFrameworkEntity
{
	private static final long serialVersionUID = 1L;
	
	private String targetName = null;
	private String defaultValue = null;
	private String sourceType = null;
	private String sourceLookup = null;
	
	public void setTargetName(String targetName)
	{
		this.targetName = targetName;
	}
	public String getTargetName()
	{
		return this.targetName;
	}
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}
	public String getDefaultValue()
	{
		return this.defaultValue;
	}
	public void setSourceLookup(String sourceLookup)
	{
		this.sourceLookup = sourceLookup;
	}
	public String getSourceLookup()
	{
		return this.sourceLookup;
	}
	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
	}
	public String getSourceType()
	{
		return this.sourceType;
	}
}
