package com.ralnoro.bi.dashboard.param;

import com.ralnoro.bi.dashboard.model.TypedValue;

/**
 * TypedParamResolver is a ParamResolver that can also resolve
 * parameters as TypedValues.
 */
public interface TypedParamResolver extends ParamResolver
{
	/**
	 * Resolves by the param's sourceLookup and returns null for a null param.
	 */
	public TypedValue resolveParameterAsTypedValue(DashboardParam param);

	public TypedValue resolveParameterAsTypedValue(String paramName);
}
