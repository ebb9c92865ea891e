/*
 * Removes one row from the dashboard parameter list of the indicator held in the form. The row is
 * chosen by the zero-based index in the _delRow parameter, and the change is made on the list
 * object returned by the indicator definition.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DelDataPointLookupTableAction extends Action {
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        DashboardServices svcs = DashboardServices.getInstance();
        svcs.getDashboardContext(request);
        DynaActionForm indicatorForm = (DynaActionForm)form;
        IndicatorConfig indicatorConfig = (IndicatorConfig)indicatorForm.get("indicatorConfig");
        IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
        String curRow = request.getParameter("_delRow");
        List list;

        list = indicatorDef.getDashboardParamSet().getParams();
        // The int overload of List.remove deletes by position. A missing or non-numeric _delRow
        // throws NumberFormatException, and an index outside the list throws
        // IndexOutOfBoundsException.
        list.remove(Integer.parseInt(curRow));
        // Returning null tells Struts that no forward follows this action.
        return null;
    }
}
