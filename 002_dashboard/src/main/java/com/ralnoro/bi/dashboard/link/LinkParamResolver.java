/*
 * Resolves a link parameter to a string value, given either a DashboardParam or a bare name.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.param.DashboardParam;

/**
 * LinkParamResolver resolves individual link parameters.
 *
 */
public interface LinkParamResolver {

	public String resolveParameter( DashboardParam param);

	public String resolveParameter( String paramName);

}
