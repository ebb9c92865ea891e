/*
 * Keeps an untyped list of DashboardParam objects for a dashboard entity and can reset it to a
 * chosen number of blank parameters.
 */
package com.ralnoro.bi.dashboard.param;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

import java.util.ArrayList;

public class DashboardParamSet extends DashboardFrameworkEntity
{
    private ArrayList params = new ArrayList();

// *********************************
// *** Getters and setters
// *********************************

    public void setParams(ArrayList newVal)
    {
        this.params = newVal;
    }

    public ArrayList getParams()
    {
        return params;
    }

// *********************************
// *** Helper methods
// *********************************

    public void ensureParamSetSize(int size)
    {
        // A non-empty list is replaced, not cleared, so a list passed to setParams keeps its
        // entries. Either way the result has exactly size blank params: size 3 gives three, and 0
        // or a negative size gives none.
        params = (params.size() > 0) ? new ArrayList() : params;

        for (int i = 0; i < size; i++)
        {
            params.add(new DashboardParam());
        }
    }
}
