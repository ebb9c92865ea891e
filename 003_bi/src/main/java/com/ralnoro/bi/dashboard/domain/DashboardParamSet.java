/*
 * Entity wrapping an ordered list of dashboard parameters. The list starts empty rather than null,
 * although setParams can replace it with any list, including null.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.ArrayList;
import java.util.List;

public class DashboardParamSet extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    private List<DashboardParam> params = new ArrayList<DashboardParam>();
    
    public DashboardParamSet() {
        super();
    }

    public void setParams(List<DashboardParam> params) {
        this.params = params;
    }

    public List<DashboardParam> getParams() {
        return params;
    }
}
