/*
 * Ordered list of DashboardParam entries, starting empty.
 */
package com.ralnoro.bi.dashboard.param;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

import java.util.ArrayList;
import java.util.List;

public class DashboardParamSet extends DashboardFrameworkEntity
{
	private static final long serialVersionUID = 1L;
	
	private List<DashboardParam> params = new ArrayList<DashboardParam>();
	
	public void setParams(List<DashboardParam> params)
	{
		this.params = params;
	}
	
	public List<DashboardParam> getParams()
	{
		return this.params;
	}

	public void ensureParamSetSize(int size)
	{
		// ensure we have the appropriate number of params
		if (this.params.size() > 0)
		{
			// A non-empty list is replaced, not cleared, so a list given to setParams is left as
			// it was; e.g. 2 old entries and size 3 give 3 blank params.
			this.params = new ArrayList<DashboardParam>();
		}

		for (int i = 0; i < size; i++)
		{
			this.params.add(new DashboardParam());
		}
	}

}
